/*
 * Winning quote values for one supplier. The tax price is converted by the exchange rate at the
 * moment it is set, so setExchangeRate must be called before setWinTaxPrice.
 */
package kd.scm.sou.common.entity;

import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.annotation.SdkDeprecated;

/**
* @description 比价中标信息
**/
@SdkDeprecated
public class QuoteWinInfo {
    private Long supplierId;
    private BigDecimal winPrice;
    private BigDecimal winTaxPrice;
    private BigDecimal taxAmount;
    /**
     * Defaults to one, so a tax price set before any rate is stored unchanged.
     */
    private BigDecimal exchangeRate = BigDecimal.ONE;
    private Date quoteDate;

    public BigDecimal getWinTaxPrice() {
        return winTaxPrice;
    }

    /**
     * Uses the rate held at call time: with rate 7, a price of 10 is stored as 70. Changing the
     * rate afterwards does not restate the stored value, and a null argument throws
     * NullPointerException.
     */
    public void setWinTaxPrice(BigDecimal winTaxPrice) {
        this.winTaxPrice = winTaxPrice.multiply(exchangeRate);
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public BigDecimal getWinPrice() {
        return winPrice;
    }

    /**
     * Multiplying by one keeps the same value; unlike the tax price, the exchange rate is not
     * applied here.
     */
    public void setWinPrice(BigDecimal winPrice) {
        this.winPrice = winPrice.multiply(BigDecimal.ONE);
    }

    public Date getQuoteDate() {
        return quoteDate;
    }

    public void setQuoteDate(Date quoteDate) {
        this.quoteDate = quoteDate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
