/*
 * Mutable holder for one inquiry entry's write-back data: the inquiry id, the entry id, a compare
 * number and a business status string. Every field starts as null, and the setters store whatever
 * they are given without any checks.
 */
package kd.scm.sou.common.entity;

public class CompareWriteBackInquiryEntryInfo {
    /**
     * Free-form status text; neither the setters nor the constructor check its value.
     */
    private String entrybizstatus;
    private String compareNo;
    private Long inquiryId;//询价单pk
    private Long inquiryEntryId;//询价单单据体分录主键

    public String getCompareNo() {
        return compareNo;
    }

    public void setCompareNo(String compareNo) {
        this.compareNo = compareNo;
    }

    public String getEntrybizstatus() {
        return entrybizstatus;
    }

    public void setEntrybizstatus(String entrybizstatus) {
        this.entrybizstatus = entrybizstatus;
    }

    public Long getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(Long inquiryId) {
        this.inquiryId = inquiryId;
    }

    public Long getInquiryEntryId() {
        return inquiryEntryId;
    }

    public void setInquiryEntryId(Long inquiryEntryId) {
        this.inquiryEntryId = inquiryEntryId;
    }
}
