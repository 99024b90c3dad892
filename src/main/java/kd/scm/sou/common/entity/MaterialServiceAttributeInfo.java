/*
 * Holds one material's id, base unit, data and usage states, name, and the ids of its service
 * attributes.
 */
package kd.scm.sou.common.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * 物料服务属性信息
 */
public class MaterialServiceAttributeInfo {
    private long id;//物料id
    private long baseUnitId;//基本单位id
    private String status;//数据状态
    private String enable;//使用状态
    private String materialName;//物料名称
    /**
     * Each instance creates its own empty set. The getter hands out this same set and no setter
     * exists, so callers add ids to it directly.
     */
    private Set<Long> serviceAttributeInfo = new HashSet<>();//服务属性id

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public Set<Long> getServiceAttributeInfo() {
        return serviceAttributeInfo;
    }
}
