/*
 * Deprecated checks on inquiry and compare bills. verifyCompareResult decides whether compare-bill
 * actions may go ahead from the inquiry's bill and business status, returning a map with a
 * "succed" flag and, on refusal, a localized message. getCompareData and getSavedCompareData load
 * compare bills for one inquiry number, filtered by bill status.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.BizStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public final class SouInquiryUtil {
	
	private static final String CONFIRMCOMPARE_ACTIONID = "confirmCompareActionId";
	private static final String OPENBID_ACTIONID = "openbid";//开标
	private static final String IS_EARLY_OPEN ="is_early_open";

	/**
	 * 校验操作是否满足提交/查看/修改/删除等比价单相关的操作
	 * @param bill
	 */
	public static Map<String, Object> verifyCompareResult(final DynamicObject bill) {
		// Uses the localized display name of the bill's own type as the operation name in any
		// message.
		return verifyCompareResult(bill, bill.getDynamicObjectType().getDisplayName().getLocaleValue());
	}
	
	/**
	 * 校验操作是否满足提交/查看/修改/删除等比价单相关的操作
	 * @param bill
	 * @param operateTypeName
	 */
	public static Map<String, Object> verifyCompareResult(final DynamicObject bill, final String operateTypeName) {
        // The "succed" flag starts as the string "true" and is changed to "false" on either
        // refusal. The "message" key is present only when a check fails.
        final Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("succed", "true");
        final String billStatus = bill.getString("billstatus");
        final String bizStatus = bill.getString("bizstatus");
        // billstatus and bizstatus must not be null, since equals is called on them directly. A
        // bill that is not audited is refused at once, so its business status is never checked.
        if (!billStatus.equals(BillStatusEnum.AUDIT.getVal())) {
            //如果不是审核状态，则"询价单还没有审核，查看不了"
        	returnMap.put("message", String.format(ResManager.loadKDString("询价单还没有审核，查看不了%1$s。",
        			"SouInquiryUtil_0", "scm-sou-common"), operateTypeName));
            returnMap.put("succed", "false");
            return returnMap;
        }
        // An audited inquiry still in enrolment, opened-bid or unknown business status has not
        // been awarded yet and is refused.
        if (bizStatus.equals(BizStatusEnum.ENROLMENT.getVal()) || bizStatus.equals(BizStatusEnum.OPENEDTHEBID.getVal())
        		|| bizStatus.equals(BizStatusEnum.UNKNOW.getVal())) {
            //如果未定标，则"询价单还没有定标，无法查看%1$s。"
        	returnMap.put("message", String.format(ResManager.loadKDString("询价单还没有定标，无法查看%1$s。",
        			"SouInquiryUtil_1", "scm-sou-common"), operateTypeName));
            returnMap.put("succed", "false");
        }
        return returnMap;
    }
	
	/**
	 * 比价单判断是否已经生成
	 * @param inquiryNo
	 */
	public static DynamicObject[] getCompareData(final String inquiryNo) {
		// Only submitted or audited compare bills count as already generated, so a saved draft
		// does not block a new one. A non-empty array means one exists.
		final List<String> status = new ArrayList<>(2);
		status.add(BillStatusEnum.SUBMIT.getVal());
		status.add(BillStatusEnum.AUDIT.getVal());
		final QFilter filter = new QFilter("inquiryno", QCP.equals, inquiryNo).and("billstatus", QCP.in, status);
		return BusinessDataServiceHelper.load("sou_compare", "billno,inquiryno,billstatus", new QFilter[] {filter});
	}
	
	/**
	 * 暂存状态的比价单
	 * @param inquiryNo
	 */
	public static DynamicObject[] getSavedCompareData(final String inquiryNo) {
		// Loads only compare bills in saved status for this inquiry number, which getCompareData
		// leaves out.
		final QFilter filter = new QFilter("inquiryno", QCP.equals, inquiryNo).and("billstatus", QCP.equals, BillStatusEnum.SAVE.getVal());
		return BusinessDataServiceHelper.load("sou_compare", "billno,inquiryno", new QFilter[] {filter});
	}
	

}
