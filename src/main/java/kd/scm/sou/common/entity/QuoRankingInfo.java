/*
 * Ranking data for one supplier's quote: amount, reduction, date, currency, tax rate, prices and
 * newest price, all set through setters after construction. Equality and hashing use only
 * supplierId, so hash-based collections hold at most one entry per supplier, whatever the material
 * or amount. Sorting uses quoteAmount in ascending order, which means ranking and equality depend
 * on different fields.
 */
package kd.scm.sou.common.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * 报价排名信息
 */

public class QuoRankingInfo implements Comparable<QuoRankingInfo>  {

    private Long supplierId; //供应商
    private Long materialId; //物料
    private BigDecimal quoteAmount; //中比价总价
    private BigDecimal reduceamt;
    private Date quoteDate; //中比价报价日期
    private Long curr; //币别
    private BigDecimal taxRate; //税率
    private BigDecimal price; //不含税价
    private BigDecimal taxPrice; //含税价
    private BigDecimal newestQuotePrice;//最新报价


    /**
     * Only the supplier id is set here; every other field stays null until its setter is called.
     */
    public QuoRankingInfo(Long quoSupplierPk) {
        this.supplierId = quoSupplierPk;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public BigDecimal getQuoteAmount() {
        return quoteAmount;
    }

    public void setQuoteAmount(BigDecimal quoteAmount) {
        this.quoteAmount = quoteAmount;
    }

    public Date getQuoteDate() {
        return quoteDate;
    }

    public void setQuoteDate(Date quoteDate) {
        this.quoteDate = quoteDate;
    }

    public Long getCurr() {
        return curr;
    }

    public void setCurr(Long curr) {
        this.curr = curr;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getNewestQuotePrice() {
        return newestQuotePrice;
    }

    public void setNewestQuotePrice(BigDecimal newestQuotePrice) {
        this.newestQuotePrice = newestQuotePrice;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public BigDecimal getReduceamt() {
        return reduceamt;
    }

    public void setReduceamt(BigDecimal reduceamt) {
        this.reduceamt = reduceamt;
    }

    /**
     * Hashes only supplierId, matching equals; two objects for the same supplier but different
     * materials collide and count as equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(supplierId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuoRankingInfo that = (QuoRankingInfo) o;
        return Objects.equals(supplierId, that.supplierId);
    }

    /**
     * Prints only the supplier, amount and date, so a log line shows none of the price or tax
     * fields.
     */
    @Override
    public String toString() {
        return "QuoRankingInfo{" +
                "supplierId='" + supplierId + '\'' +
                ", quoteAmount='" + quoteAmount + '\'' +
                ", quoteDate=" + quoteDate +
                '}';
    }

    /**
     * Orders by quoteAmount in ascending order, so amounts 100 and 120 sort as 100 first. Both
     * objects need a non-null amount, because BigDecimal.compareTo throws NullPointerException on
     * null. Equal amounts return 0 even for different suppliers.
     */
    @Override
    public int compareTo(QuoRankingInfo o) {
        return this.quoteAmount.compareTo(o.quoteAmount);
    }
}
