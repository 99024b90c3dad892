package kd.scm.common.util;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/**
 * 表单元数据工具类
 */
public class MetaDataUtil {

    /**
     * 读取表单元数据
     *
     * @param formId 表单标识
     * @return 表单元数据，不存在时为null
     */
    public static FormMetadata getFormMetaData(String formId) {
        return MetadataDao.readMeta(formId);
    }
}
