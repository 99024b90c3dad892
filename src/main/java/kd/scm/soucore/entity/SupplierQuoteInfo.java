/*
 * Summarizes one supplier's quote. The supplier id is fixed at construction; the quote date,
 * amount total and tax-inclusive total stay null until set.
 */
package kd.scm.soucore.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 供应商报价汇总信息
 */
public class SupplierQuoteInfo {
    /**
     * Final, so a summary cannot be moved to another supplier.
     */
    private final Long supplierId;//供应商id
    private Date quoteDate;//报价日期
    private BigDecimal amount;//金额合计
    private BigDecimal taxAmount;//价税合计

    public SupplierQuoteInfo(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public Date getQuoteDate() {
        return quoteDate;
    }

    public void setQuoteDate(Date quoteDate) {
        this.quoteDate = quoteDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
