/*
 * Picks between a custom executor and the platform push. For each setting whose target matches,
 * doPush loads the executor and lets it collect the selected keys. The subclass then reports,
 * through flag and flag1, whether the selection traces back to the source bill, typically by
 * calling dealResultMap row by row. Only a selection with flag set and flag1 unset goes to the
 * executor. Otherwise the next setting is tried, and null results when none applies.
 */
package kd.scm.common.form;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;

/**
 * 下推开关：选中行来源于配置的源单时，由配置的执行类下推；否则交由平台下推
 */
public abstract class PbdBotpSwitchFun {

    /**
     * @return 自定义下推的源单、目标单和执行类
     */
    public abstract List<CustomBotpSourceBill> getSourceBills();

    /**
     * 从数据库里面获取选中行的关键信息
     *
     * @return flag：有选中行来源于源单；flag1：有选中行不是
     */
    protected abstract Map<String, Boolean> getSourceDataFromDb(Set<Object> primaryKeys, Map<String, Character> wholeBill,
            Map<String, Character> entityKeys);

    /**
     * 下推
     *
     * @return 执行类的下推结果；为null时交由平台下推
     */
    public List<ConvertOperationResult> doPush(IFormView sender, PushArgs pushArgs) {
        for (CustomBotpSourceBill sourceBill : getSourceBills()) {
            if (!sourceBill.getTargetBill().equals(pushArgs.getTargetEntityNumber())) {
                continue;
            }
            CustomBotpExcutor excutor;
            try {
                // The class needs an accessible no-argument constructor; any reflection failure is
                // rethrown as KDException carrying the class name.
                excutor = (CustomBotpExcutor) Class.forName(sourceBill.getInvokeClass()).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDException(sourceBill.getInvokeClass(), e);
            }
            Set<Object> primaryKeys = new HashSet<>();
            Map<String, Character> wholeBill = new HashMap<>();
            Map<String, Character> entityKeys = new HashMap<>();
            excutor.fillWholeAndEntityKeys(primaryKeys, wholeBill, entityKeys, pushArgs.getSelectedRows());
            Map<String, Boolean> resultMap = getSourceDataFromDb(primaryKeys, wholeBill, entityKeys);
            // A mixed selection, where one row has a source entry and another does not, sets both
            // flags and is not pushed here.
            if (Boolean.TRUE.equals(resultMap.get("flag")) && !Boolean.TRUE.equals(resultMap.get("flag1"))) {
                return excutor.doPush(sender, pushArgs);
            }
        }
        return null;
    }

    /**
     * 选中的单据或行：来源行id有值时置 flag，否则置 flag1
     */
    protected void dealResultMap(Map<String, Character> keys, DynamicObject row, String idProp, String prEntryIdProp,
            Map<String, Boolean> resultMap) {
        // Rows whose id is not among the selected keys leave the flags untouched.
        if (!keys.containsKey(row.getString(idProp))) {
            return;
        }
        String prEntryId = row.getString(prEntryIdProp);
        // A blank source entry id, or "0" after trimming, counts as having no source.
        if (StringUtils.isBlank(prEntryId) || "0".equals(prEntryId.trim())) {
            resultMap.put("flag1", Boolean.TRUE);
        } else {
            resultMap.put("flag", Boolean.TRUE);
        }
    }
}
