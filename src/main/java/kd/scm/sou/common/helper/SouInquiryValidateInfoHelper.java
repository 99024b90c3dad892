/*
 * Checks the rows a user selected against per-entry validation results and writes the outcome back
 * into the SouInquiryValidateInfo it receives. A message already present on that object becomes
 * the error, and the row checks are skipped. Otherwise each selected row's status may add an error
 * line or collect compare numbers. Unless the type is "1", the rows together must resolve to one
 * compare number. Nothing is returned, so callers read success, message and compareNo from the
 * passed object afterwards.
 */
package kd.scm.sou.common.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.scm.sou.common.entity.SouEntryValidateInfo;
import kd.scm.sou.common.entity.SouInquiryValidateInfo;

/**明细数据操作校验类
 */
public class SouInquiryValidateInfoHelper {
    /**
     * 解析寻源单校验信息，明细数据操作校验
     * 
     * @param entryInfos 单据明细行项信息集合
     * @param selectedEntryIds 选中行id集合
     * @param souInquiryValidateInfo 寻源单校验信息对象
     */
    public static void parseSouInquiryValidateInfo(DynamicObjectCollection entryInfos,
                                                      Set<Long> selectedEntryIds,
                                                      SouInquiryValidateInfo souInquiryValidateInfo) {
        // 存储校验结果信息
        StringBuilder errorMessage = new StringBuilder();
        // Collects the distinct compare numbers of the selected rows; its size decides at the end
        // whether the rows may be handled together.
        Set<String> souCompareNos = new HashSet<>();
        // 是否存在校验成功的结果
        boolean containSuccess = false;
        // With a null info or a null selection, the caller's objects are left untouched; the new
        // instance exists only in this method.
        if (souInquiryValidateInfo == null || selectedEntryIds == null) {
            souInquiryValidateInfo = new SouInquiryValidateInfo();
        }
        else {
            String operationName = souInquiryValidateInfo.getOperationName();
            String message = souInquiryValidateInfo.getMessage();
            // A preset message short-circuits the row checks and is carried into the error text.
            if (StringUtils.isNotEmpty(message)) {
                errorMessage.append(message);
            }
            else {
                // 校验result结果信息
                Map<Long, SouEntryValidateInfo> souEntryValidateInfoMap = souInquiryValidateInfo.getSouEntryValidateInfoMap();
                // Proceeds when entry results exist or the info is already marked successful;
                // otherwise the inquiry-level error is added.
                if ((souEntryValidateInfoMap != null && !souEntryValidateInfoMap.isEmpty()) 
                        || souInquiryValidateInfo.getSuccess()) {
                    // A success flag with no entry results passes through with no error and no
                    // change.
                    if (souEntryValidateInfoMap != null && !souEntryValidateInfoMap.isEmpty()) {
                        // Type "4" skips all row checks and marks the result successful.
                        if (!"4".equals(souInquiryValidateInfo.getType())) {
                            // 获取明细行项ID属性名称
                            String entryIdPropertyName = souInquiryValidateInfo.getEntryIdPropertyName();
                            // Without an entry id property name, no rows are read, souCompareNos
                            // stays empty and no error is added.
                            if (StringUtils.isNotEmpty(entryIdPropertyName)) {
                                // 获取定标单号码属性名称
                                String compareNoPropertyName = souInquiryValidateInfo.getCompareNoPropertyName();
                                // 获取物料名称属性名称
                                String materialNamePropertyName = souInquiryValidateInfo.getMaterialNamePropertyName();
                                // i is the row's position in entryInfos, so messages show i + 1 as
                                // a 1-based row number. Unselected rows are skipped but still
                                // counted.
                                for (int i = 0; i < entryInfos.size(); i++) {
                                    DynamicObject entryInfo = entryInfos.get(i);
                                    long entryId = entryInfo.getLong(entryIdPropertyName);
                                    if (selectedEntryIds.contains(entryId)) {
                                        SouEntryValidateInfo souEntryValidateInfo = souEntryValidateInfoMap.get(entryId);
                                        // Status messages need the material name property. Without
                                        // it, only the row's own compare number is collected
                                        // below.
                                        if (souEntryValidateInfo != null && StringUtils.isNotEmpty(materialNamePropertyName)) {
                                            String status = souEntryValidateInfo.getStatus();
                                            if ("A".equals(status)) {
                                                errorMessage.append(ResManager.loadKDString("第{0}行:物料({1})已存在单据状态为“已提交”或“已审核”的定标单(编号:{2})，不允许再{3}。", "SouInquiryValidateInfoHelper_0", "scm-sou-common", new Object[] {
                                                    i + 1, entryInfo.getString(materialNamePropertyName),
                                                    souEntryValidateInfo.getBillNo(), operationName })).append(System.lineSeparator());
                                            } else if ("B".equals(status)) {
                                                errorMessage.append(ResManager.loadKDString("第{0}行:物料({1})的行项目状态不是“已开标”，不允许{2}。", "SouInquiryValidateInfoHelper_1", "scm-sou-common", new Object[] {
                                                    i + 1, entryInfo.getString(materialNamePropertyName), operationName })).append(System.lineSeparator());
                                            } else if ("C".equals(status)
                                                    && StringUtils.isNotEmpty(compareNoPropertyName)) {
                                                // Status C collects the entry's bill number and the
                                                // row's compare number. The row number is left out
                                                // only when it is empty and the bill number is not.
                                                // Example: bill number X1 with row number X2 adds
                                                // both, making the size 2, which raises the error
                                                // below unless the type is "1".
                                                String billNo = souEntryValidateInfo.getBillNo();
                                                String inquiryCompareNo =
                                                        entryInfo.getString(compareNoPropertyName);
                                                if (StringUtils.isNotEmpty(billNo)
                                                        && StringUtils.isEmpty(inquiryCompareNo)) {
                                                    souCompareNos.add(billNo);
                                                }
                                                else {
                                                    souCompareNos.add(inquiryCompareNo);
                                                    souCompareNos.add(billNo);
                                                }
                                            }
                                        }

                                        // The row's own compare number, when it has one, is
                                        // collected for every selected row, whatever its status.
                                        if (StringUtils.isNotEmpty(compareNoPropertyName)
                                                && StringUtils.isNotEmpty(entryInfo.getString(compareNoPropertyName))) {
                                            souCompareNos.add(entryInfo.getString(compareNoPropertyName));
                                        }
                                    }
                                }
                            }

                            // More than one distinct number is an error unless the type is "1".
                            // Exactly one number is stored as the compare number. Zero numbers
                            // leave it unset.
                            if (souCompareNos.size() > 1
                                    && !"1".equals(souInquiryValidateInfo.getType())) {
                                // 只能对定标单号相同的行“进行{0}”。
                                errorMessage.append(ResManager.loadKDString("只能对定标单号相同的行“进行{0}”。", "SouInquiryValidateInfoHelper_3", "scm-sou-common", new Object[] {operationName }));
                            } else if (souCompareNos.size() == 1) {
                                souInquiryValidateInfo.setCompareNo(souCompareNos.iterator().next());
                            }
                        } else {
                            containSuccess = true;
                        }

                    }
                } else {
                    // 询价单（编号：{0}）的项目状态为“报价中”，不允许{1}。
                    errorMessage.append(ResManager.loadKDString("询价单（编号：{0}）的项目状态为“报价中”，不允许{1}。", "SouInquiryValidateInfoHelper_2", "scm-sou-common", new Object[] {
                        souInquiryValidateInfo.getInquiryNo(), operationName }));
                }

            }

            // Errors mark the info failed and replace its message. containSuccess is set only on
            // the type "4" path, which adds no error. With no errors and no type "4", the success
            // flag stays as it was.
            if (StringUtils.isNotEmpty(errorMessage.toString()) && !containSuccess) {
                souInquiryValidateInfo.setSuccess(false);
                souInquiryValidateInfo.setMessage(errorMessage.toString());
            } else if (containSuccess) {
                souInquiryValidateInfo.setSuccess(true);
            }

        }
    }

}
