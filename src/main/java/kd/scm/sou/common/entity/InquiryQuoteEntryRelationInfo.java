/*
 * Groups the quote entries that relate to one inquiry entry, along with an adopted flag that
 * starts as false.
 */
package kd.scm.sou.common.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
* @description 询价单与报价单关联单据体分录的信息
*/
public class InquiryQuoteEntryRelationInfo {
    private boolean hasAdopt = false;//是否被采纳
    private List<DynamicObject> quoteEntryList = new ArrayList<>();//对应的全部报价单单据体分录


    /**
     * The list is returned live and has no setter, so callers fill it by adding to the returned
     * list.
     */
    public List<DynamicObject> getQuoteEntryList() {
        return quoteEntryList;
    }

    public boolean isHasAdopt() {
        return hasAdopt;
    }

    public void setHasAdopt(boolean hasAdopt) {
        this.hasAdopt = hasAdopt;
    }
}
