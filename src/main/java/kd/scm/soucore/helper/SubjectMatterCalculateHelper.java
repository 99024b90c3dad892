/*
 * Converts a quote's amounts into the target currency using the exchange rate info and attaches
 * the result to the quote.
 */
package kd.scm.soucore.helper;

import java.math.BigDecimal;

import kd.scm.common.util.cal.MultCurrencyCalImpl;
import kd.scm.soucore.entity.ExchangeRateInfo;
import kd.scm.soucore.entity.SubjectMatterPriceInfo;

/**
 * 标的价格计算
 */
public class SubjectMatterCalculateHelper {

    /**
     * 折算标的价格到目标币别，结果写入 targetCurrPriceInfo
     * <p>
     * 金额按金额精度四舍五入；原币与目标币相同或无汇率时按汇率1折算。
     *
     * @param info 原币价格信息
     * @param rate 汇率信息
     */
    public static void calculateToTargetCurrPrice(SubjectMatterPriceInfo info, ExchangeRateInfo rate) {
        BigDecimal exrate = rate.getRate();
        // Example with amount 100, rate 7 and amount precision 2: type "1" gives 14.29, and any
        // other type gives 700.00. When both currencies are the same, the result is 100.00.
        if (rate.getCurrencyId() == rate.getTargetCurrencyId() || exrate == null) {
            exrate = BigDecimal.ONE;
        }
        String quotation = rate.getExchangeRateType();
        int amountPrecision = rate.getAmountPrecision();
        // Only the amount and tax amount are converted; unit prices, quantity and tax rate are not
        // copied. A null amount becomes 0 at the amount precision.
        SubjectMatterPriceInfo target = SubjectMatterPriceInfo.builder()
                .amount(MultCurrencyCalImpl.convertByExrate(info.getAmount(), exrate, amountPrecision, quotation))
                .taxAmount(MultCurrencyCalImpl.convertByExrate(info.getTaxAmount(), exrate, amountPrecision, quotation))
                .quoteDate(info.getQuoteDate())
                .supplierId(info.getSupplierId())
                .build();
        // Replaces any converted copy attached earlier.
        info.setTargetCurrPriceInfo(target);
    }
}
