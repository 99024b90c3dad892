package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's form data model.
 */
public interface IDataModel {

    void setValue(String name, Object value);

    Object getValue(String name);

    DynamicObject getDataEntity(boolean includeEntry);
}
