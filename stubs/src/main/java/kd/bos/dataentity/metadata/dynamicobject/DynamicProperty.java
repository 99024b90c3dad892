package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's property metadata: a plain field, a reference to base data
 * (its base entity is known) or an entry (its row type is known).
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private String baseEntityId;
    private DynamicObjectType itemType;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    /** The entity of the base data this property refers to, or null. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The row type when this property is an entry, else null. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
