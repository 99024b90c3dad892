/*
 * Holds one supplier's quoted prices, amounts, quantity, tax and date for one subject matter, plus
 * an optional copy converted to a target currency. Instances are assembled through the nested
 * Builder. The converted copy is attached later through its setter, as the calculation helper
 * does.
 */
package kd.scm.soucore.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 标的价格信息（一个供应商对一个标的的报价）
 */
public class SubjectMatterPriceInfo {
    private BigDecimal price;//不含税单价
    private BigDecimal taxPrice;//含税单价
    private BigDecimal taxAmount;//价税合计
    private BigDecimal amount;//金额
    /**
     * Primitive, so it is 0 when never set.
     */
    private long currId;//币别
    private Date quoteDate;//报价日期
    private BigDecimal qty;//数量
    private String taxType;//计税类型
    private Long subjectMatterId;//标的（询价单明细）id
    private Long supplierId;//供应商id
    private BigDecimal taxRate;//税率
    /**
     * Null until set. The converted copy built by the helper carries only amount, tax amount,
     * quote date and supplier id.
     */
    private SubjectMatterPriceInfo targetCurrPriceInfo;//折算为目标币别后的价格信息

    /**
     * Each call starts a new, empty instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getQuoteDate() {
        return quoteDate;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public SubjectMatterPriceInfo getTargetCurrPriceInfo() {
        return targetCurrPriceInfo;
    }

    public void setTargetCurrPriceInfo(SubjectMatterPriceInfo targetCurrPriceInfo) {
        this.targetCurrPriceInfo = targetCurrPriceInfo;
    }

    /**
     * 标的价格信息构造器
     */
    public static class Builder {
        /**
         * The builder writes straight into this one instance, and build returns it without
         * copying. Calling builder methods after build therefore changes the built object, and a
         * second build returns the same object.
         */
        private final SubjectMatterPriceInfo info = new SubjectMatterPriceInfo();

        public Builder price(BigDecimal price) {
            info.price = price;
            return this;
        }

        public Builder taxPrice(BigDecimal taxPrice) {
            info.taxPrice = taxPrice;
            return this;
        }

        public Builder taxAmount(BigDecimal taxAmount) {
            info.taxAmount = taxAmount;
            return this;
        }

        public Builder amount(BigDecimal amount) {
            info.amount = amount;
            return this;
        }

        public Builder currId(long currId) {
            info.currId = currId;
            return this;
        }

        public Builder quoteDate(Date quoteDate) {
            info.quoteDate = quoteDate;
            return this;
        }

        public Builder qty(BigDecimal qty) {
            info.qty = qty;
            return this;
        }

        public Builder taxType(String taxType) {
            info.taxType = taxType;
            return this;
        }

        public Builder subjectMatterId(Long subjectMatterId) {
            info.subjectMatterId = subjectMatterId;
            return this;
        }

        public Builder supplierId(Long supplierId) {
            info.supplierId = supplierId;
            return this;
        }

        public Builder taxRate(BigDecimal taxRate) {
            info.taxRate = taxRate;
            return this;
        }

        public SubjectMatterPriceInfo build() {
            return info;
        }
    }
}
