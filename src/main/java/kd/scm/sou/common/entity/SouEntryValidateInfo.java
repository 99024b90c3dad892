/*
 * Immutable result of validating one inquiry entry: a status code A, B or C and, where relevant, a
 * compare bill number.
 */
package kd.scm.sou.common.entity;

/**
 * 寻源单明细行校验信息
 */
public class SouEntryValidateInfo {
    /**
     * A：已存在已提交或已审核的定标单；B：行项目状态不是已开标；C：可继续操作
     */
    private String status;//校验状态
    /**
     * Null for status B; for status C it holds the number of a saved compare bill, or null if
     * there is none.
     */
    private String billNo;//定标单号

    public SouEntryValidateInfo(String status, String billNo) {
        this.status = status;
        this.billNo = billNo;
    }

    public String getStatus() {
        return status;
    }

    public String getBillNo() {
        return billNo;
    }
}
