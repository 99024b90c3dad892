/*
 * Copies selected fields from the given bizPerson object onto a bill's data model, each written
 * under its own model field name.
 */
package kd.scm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.annotation.SdkDeprecated;

public final class PersonChangeUtil {

    /**
     * 处理供应商-联系人字段变更带出
     * @param dataModel 基本单据模型
     * @param bizPerson 联系人
     */
    @SdkDeprecated
    public static final void personChange(IDataModel dataModel, DynamicObject bizPerson) {

        // A null bizPerson returns at once and leaves the model untouched.
        if (null == bizPerson) {
            return;
        }
        // Only names returned for the object's type by DynamicObjectUtil.getEntryentityProperties
        // are walked, so a field absent from that list is never copied.
        List<String> propertyNames = DynamicObjectUtil.getEntryentityProperties(bizPerson.getDynamicObjectType());
        Object value;
        for (String key : propertyNames) {
            value = bizPerson.get(key);
            // Source keys map to differently named model fields, e.g. settlementcyid_id is written
            // to curr; taxtype keeps its own name and other keys are ignored.
            switch (key) {
                case "bizpartner_id":
                    dataModel.setValue("bizpartner", value);
                    break;
                case "settlementcyid_id":
                    dataModel.setValue("curr", value);
                    break;
                case "paycond_id":
                    dataModel.setValue("paycond", value);
                    break;
                case "settlementtypeid_id":
                    dataModel.setValue("settletype", value);
                    break;
                case "taxtype":
                    dataModel.setValue(key, value);
                    break;
                default:
                    break;
            }
        }
    }
}
