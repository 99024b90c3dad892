/*
 * Two lookup maps, keyed by strings, that describe how inquiries and quotes relate.
 */
package kd.scm.sou.common.entity;

import java.util.HashMap;
import java.util.Map;

/**
* @description  询报价单关联关系
**/
public class InquiryQuoteRelationInfo {
    /**
     * The maps are final and have only getters, so callers fill them in place; HashMap keeps no
     * order and accepts one null key.
     */
    private final Map<String, InquiryQuoteEntryRelationInfo> inquiryQuoteEntryRelationInfoMap = new HashMap<>();
    private final Map<String, String> quoteEntryIdSourceIdMap = new HashMap<>();

    public Map<String, String> getQuoteEntryIdSourceIdMap() {
        return quoteEntryIdSourceIdMap;
    }

    public  Map<String, InquiryQuoteEntryRelationInfo>  getInquiryQuoteEntryRelationInfoMap() {
        return inquiryQuoteEntryRelationInfoMap;
    }
}
