package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform's main entity type: a bill type. The stand-in records no app it
 * belongs to, so its app id is null.
 */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return null;
    }
}
