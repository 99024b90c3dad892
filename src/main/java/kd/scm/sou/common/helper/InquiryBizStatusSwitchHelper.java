/*
 * Applies compare write-back info to inquiry entry statuses, and derives one bill status from a
 * set of entry statuses by fixed precedence.
 */
package kd.scm.sou.common.helper;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.sou.common.entity.CompareWriteBackInquiryEntryInfo;

public class InquiryBizStatusSwitchHelper {

	/**
	 * Updates only entries whose current status equals prevConditionStatus and that have info in
	 * the map. The status comes from the info, and the compare bill number is either copied or set
	 * to a single space when clearCompareNo is true. A null map changes nothing; clearCompareNo is
	 * unboxed, so it must not be null.
	 */
	public static void setInquiryEntryBizStatus(DynamicObject inquiryBill,
			Map<Long, CompareWriteBackInquiryEntryInfo> predicateStatusMap, String prevConditionStatus, Boolean clearCompareNo) {
		DynamicObjectCollection rows = inquiryBill.getDynamicObjectCollection("materialentry");
		for (DynamicObject row : rows) {
			Long entryId = row.getLong("id");
			String entrybizstatus = row.getString("entrybizstatus");
			if(predicateStatusMap == null) {
				continue;
			}
			if(StringUtils.equals(prevConditionStatus, entrybizstatus)) {
				CompareWriteBackInquiryEntryInfo writeBackInquiryEntryInfo = predicateStatusMap.get(entryId);
				if(writeBackInquiryEntryInfo != null) {
					entrybizstatus = writeBackInquiryEntryInfo.getEntrybizstatus(); 
					row.set("entrybizstatus", entrybizstatus);
					if(clearCompareNo) {
						row.set("comparebillno", " ");
					} else {
						row.set("comparebillno", writeBackInquiryEntryInfo.getCompareNo());
					}
				}
			}
		}
	}

	/**
	 * Checks run in priority order, e.g. {"C","D"} gives "C", {"C","E"} gives "G", {"B","D"} gives
	 * "B", and {"D","E"} or an empty set gives null.
	 */
	public static String calculateOverallStatus(Set<String> statusSet) {
		if (statusSet.contains("A"))
			return "A";
		if (statusSet.contains("F"))
			return "F";
		if (statusSet.contains("B") && !statusSet.contains("C"))
			return "B";
		if ((statusSet.contains("C") && (statusSet.size() == 1)) || (statusSet.contains("C") && (statusSet.contains("D") && statusSet.size() == 2)))
			return "C";
		if (statusSet.contains("C"))
			return "G";
		if (statusSet.contains("D") && statusSet.size() == 1)
			return "D";
		if (statusSet.contains("E") && statusSet.size() == 1)
			return "E";
		return null;
	}
}
