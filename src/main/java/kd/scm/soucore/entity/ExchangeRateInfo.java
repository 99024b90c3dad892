/*
 * Carries the rate and precisions for converting amounts from one currency to another. The
 * calculation helper reads the rate, the type, the amount precision and both currency ids.
 */
package kd.scm.soucore.entity;

import java.math.BigDecimal;

/**
 * 汇率信息：原币别折算为目标币别
 */
public class ExchangeRateInfo {
    /**
     * May be null; the helper then converts at a rate of 1.
     */
    private BigDecimal rate;//汇率
    /**
     * Any value other than "1" means the amount is multiplied by the rate.
     */
    private String exchangeRateType;//换算方式，"1" 为间接汇率
    /**
     * Used as the scale of converted amounts, with half-up rounding.
     */
    private int amountPrecision;//金额精度
    private int pricePrecision;//单价精度
    private long targetCurrencyId;//目标币别
    /**
     * When it equals targetCurrencyId, the helper ignores the rate and converts at 1.
     */
    private long currencyId;//原币别

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public String getExchangeRateType() {
        return exchangeRateType;
    }

    public void setExchangeRateType(String exchangeRateType) {
        this.exchangeRateType = exchangeRateType;
    }

    public int getAmountPrecision() {
        return amountPrecision;
    }

    public void setAmountPrecision(int amountPrecision) {
        this.amountPrecision = amountPrecision;
    }

    public void setPricePrecision(int pricePrecision) {
        this.pricePrecision = pricePrecision;
    }

    public long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    public void setTargetCurrencyId(long targetCurrencyId) {
        this.targetCurrencyId = targetCurrencyId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }
}
