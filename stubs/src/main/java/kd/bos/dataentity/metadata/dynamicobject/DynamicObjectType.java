package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the host platform's entity type. It knows the properties its objects were given:
 * a reference also brings its {@code _id} property, an entry its row type.
 */
public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private LocaleString displayName;

    public DynamicObjectType(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DynamicProperty registerProperty(String propertyName, Object value) {
        DynamicProperty property = (DynamicProperty) properties.get(propertyName);
        if (property == null) {
            property = new DynamicProperty(propertyName);
            properties.add(property);
        }
        if (value instanceof DynamicObject && property.getBaseEntityId() == null) {
            property.setBaseEntityId(((DynamicObject) value).getDynamicObjectType().getName());
            registerProperty(propertyName + "_id", null);
        }
        if (value instanceof DynamicObjectCollection && property.getItemType() == null) {
            property.setItemType(((DynamicObjectCollection) value).getDynamicObjectType());
        }
        return property;
    }

    /** The row type of the entry of that name, made on first use. */
    public DynamicObjectType getEntryType(String entryKey) {
        DynamicProperty property = registerProperty(entryKey, null);
        if (property.getItemType() == null) {
            property.setItemType(new DynamicObjectType(entryKey));
        }
        return property.getItemType();
    }
}
