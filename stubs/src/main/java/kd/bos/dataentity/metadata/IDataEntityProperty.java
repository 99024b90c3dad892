package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's entity property.
 */
public interface IDataEntityProperty {

    String getName();

    Object getValue(DynamicObject dataEntity);
}
