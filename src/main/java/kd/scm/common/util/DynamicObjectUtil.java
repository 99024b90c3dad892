/*
 * Lists property names of entity metadata for building select strings. isEntry treats any property
 * with an item type as an entry collection. isPlainField drops "id" and any "x_id" whose sibling
 * "x" exists. getSelectfields reads the type from the metadata cache and can append the first
 * entry's plain fields, prefixed with the entry name.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 动态对象属性工具类
 */
public class DynamicObjectUtil {

    private static final String ID = "id";

    private static final String ID_SUFFIX = "_id";

    /**
     * 取实体类型上非分录的属性名（含基础资料的 _id 属性）
     *
     * @param type 实体类型
     * @return 属性名集合
     */
    public static List<String> getEntryentityProperties(DynamicObjectType type) {
        List<String> names = new ArrayList<>();
        if (type == null) {
            return names;
        }
        // isPlainField is not applied here, so id and _id names are kept.
        for (IDataEntityProperty property : type.getProperties()) {
            if (!isEntry(property)) {
                names.add(property.getName());
            }
        }
        return names;
    }

    /**
     * 取实体的查询字段
     *
     * @param entity 实体标识
     * @param includeEntry 是否包含第一个分录的字段（分录标识.字段）
     * @return 逗号分隔的字段，不含id、_id属性和分录
     */
    public static String getSelectfields(String entity, boolean includeEntry) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> fields = new ArrayList<>();
        DynamicProperty firstEntry = null;
        for (IDataEntityProperty property : type.getProperties()) {
            if (isEntry(property)) {
                // Only the first entry in property order is used; any later entries are skipped
                // entirely.
                if (firstEntry == null) {
                    firstEntry = (DynamicProperty) property;
                }
            } else if (isPlainField(type.getProperties(), property.getName())) {
                fields.add(property.getName());
            }
        }
        if (includeEntry && firstEntry != null) {
            DataEntityPropertyCollection rowProperties = firstEntry.getItemType().getProperties();
            for (IDataEntityProperty property : rowProperties) {
                // Nested entries inside the entry are left out as well.
                if (!isEntry(property) && isPlainField(rowProperties, property.getName())) {
                    fields.add(firstEntry.getName() + "." + property.getName());
                }
            }
        }
        return String.join(",", fields);
    }

    private static boolean isEntry(IDataEntityProperty property) {
        return property instanceof DynamicProperty && ((DynamicProperty) property).getItemType() != null;
    }

    /**
     * 不是主键，也不是基础资料的 _id 属性
     */
    private static boolean isPlainField(DataEntityPropertyCollection properties, String name) {
        if (ID.equals(name)) {
            return false;
        }
        // With "supplier" present, "supplier_id" is dropped, but "remark_id" without a "remark"
        // property is kept.
        return !(name.endsWith(ID_SUFFIX)
                && properties.containsKey(name.substring(0, name.length() - ID_SUFFIX.length())));
    }
}
