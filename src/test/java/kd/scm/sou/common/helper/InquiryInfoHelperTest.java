/*
 * Saves an inquiry and quotes, then checks how quote rows become price infos converted into the
 * settlement currency, how winning suppliers are elected by lowest total with or without tax, and
 * how compare-tool and quote rows are gathered into relation infos. Each election test saves its
 * own quotes and inquiry first, and prices reads quote 500's row ids to build the price list.
 * Currency 1 is the settlement currency with 2 amount decimals, and every row gets exchange rate
 * 7.
 */
package kd.scm.sou.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.sou.common.StandInTest;
import kd.scm.sou.common.entity.InquiryQuoteRelationInfo;
import kd.scm.soucore.entity.SubjectMatterPriceInfo;

/**
 * Job 21: the winner elected by lowest total in the settlement currency, and the relation infos.
 */
public class InquiryInfoHelperTest extends StandInTest {

    /** A quote of INQ-1 in currency 1 (settlement) with one row per {srcentryid, quotecurr, amount, taxamount}. */
    private static void quote(long id, long supplier, long day, String status, Object[]... rows) {
        // auditdate is that many days after the epoch, so a lower day means an earlier audit.
        DynamicObject quote = bill("sou_quote", id, "inquiryno", "INQ-1", "supplier", bill("bd_supplier", supplier),
                "curr", bill("bd_currency", 1L, "amtprecision", 2, "priceprecision", 4), "taxtype", "1", "auditdate", new Date(day * 86400000L));
        for (Object[] r : rows) {
            // A fifth value sets entryquotation; without it the flag is 0.
            row(quote, "materialentry", "srcentryid", r[0], "entrystatus", status, "quotecurr", bill("bd_currency", (long) r[1]),
                    "exrate", new BigDecimal("7"), "entryquotation", r.length > 4 ? r[4] : "0", "price", BigDecimal.ONE,
                    "amount", new BigDecimal((String) r[2]), "taxamount", new BigDecimal((String) r[3]));
        }
        save(quote);
    }

    /** Inquiry INQ-1: row 401, and row 402 carried over from an earlier round's row 301. */
    private static void seed() {
        DynamicObject inquiry = bill("sou_inquiry", 400L, "billno", "INQ-1");
        row(inquiry, "materialentry", "id", 401L);
        // Row 402 carries prentryid 301, so the quote rows with srcentryid 301 belong to it.
        row(inquiry, "materialentry", "id", 402L, "prentryid", "301");
        save(inquiry);
        // supplier 21 quotes in currency 2 at rate 7: 700 / 791; supplier 22 in the settlement currency
        quote(500L, 21, 2, "A", new Object[] {"401", 2L, "100", "113"}, new Object[] {"301", 2L, "10", "11"});
        // Supplier 22 in the settlement currency: 700 + 70 = 770 without tax, 800 + 80 = 880 with
        // tax, audited a day before 21.
        quote(510L, 22, 1, "A", new Object[] {"401", 1L, "700", "800"}, new Object[] {"301", 1L, "70", "80"});
        // Quote 520's row is in status B; supplier 23 is never elected below despite its total of
        // 1.
        quote(520L, 23, 1, "B", new Object[] {"401", 1L, "1", "1"});
    }

    private static List<SubjectMatterPriceInfo> prices() {
        Set<String> quoteEntryIds = new HashSet<>();
        DynamicObject quote = BusinessDataServiceHelper.loadSingle(500L, "sou_quote");
        quote.getDynamicObjectCollection("materialentry").forEach(r -> quoteEntryIds.add(r.getString("id")));
        return InquiryInfoHelper.convertToSubjectMatterPriceInfoByQuoBillEntry("INQ-1", quoteEntryIds);
    }

    @Test
    public void job21WinnerElectedByLowestTotal() {
        seed();
        List<SubjectMatterPriceInfo> prices = prices();

        // supplier 22 is as cheap without tax (770) but quoted earlier; with tax 21 (868) beats 22 (880)
        assertEquals(Collections.singleton(22L), InquiryInfoHelper.obtainElectionSupplierIds("adoptselectamount", prices));
        // With tax, 868 < 880, so 21 wins outright.
        assertEquals(Collections.singleton(21L), InquiryInfoHelper.obtainElectionSupplierIds("adoptselecttaxamount", prices));
        // Both of supplier 21's quote rows, for 401 and for 301, are returned.
        assertEquals(2, InquiryInfoHelper.obtainElectionQuoteEntryIdsBySupplierIds("INQ-1", Collections.singleton(21L)).size());
    }

    @Test
    public void pricesConvertedToTheSettlementCurrency() {
        seed();
        List<SubjectMatterPriceInfo> prices = prices();

        assertEquals(4, prices.size());
        for (SubjectMatterPriceInfo price : prices) {
            SubjectMatterPriceInfo target = price.getTargetCurrPriceInfo();
            boolean foreign = price.getSupplierId() == 21L;
            // Supplier 21 quoted in currency 2, so its target amount is the amount times 7 at the
            // 2 amount decimals, e.g. 100 gives 700.00; the others keep their amount at scale 2.
            assertEquals(price.getAmount().multiply(new BigDecimal(foreign ? 7 : 1)).setScale(2), target.getAmount());
        }
    }

    @Test
    public void electionRules() {
        // indirect quotation divides; equal totals on the same day both win; zero never wins
        quote(500L, 21, 1, "A", new Object[] {"401", 2L, "4900", "4900", "1"});
        quote(510L, 22, 1, "A", new Object[] {"401", 1L, "700", "700"});
        // Supplier 23's total of 0 is the lowest and its audit the earliest, yet it is not
        // elected.
        quote(520L, 23, 0, "A", new Object[] {"401", 1L, "0", "0"});
        DynamicObject inquiry = bill("sou_inquiry", 400L, "billno", "INQ-1");
        row(inquiry, "materialentry", "id", 401L);
        save(inquiry);

        List<SubjectMatterPriceInfo> prices = prices();
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L)), InquiryInfoHelper.obtainElectionSupplierIds("adoptselectamount", prices));
    }

    @Test
    public void quoteEntriesFromTheCompareToolAndRelationInfos() {
        DynamicObject tool = bill("sou_comparetool", 1L);
        DynamicObject inquiryRow = row(tool, "inquiry_entry", "srcentryid1", "401");
        // Result 1 marks the adopted row; 2 marks a row that was not adopted.
        DynamicObject adopted = row(inquiryRow, "quote_entry", "entryid2", 501L, "result2", "1", "supplier2_id", 21L);
        row(inquiryRow, "quote_entry", "entryid2", 511L, "result2", "2", "supplier2_id", 22L);
        row(row(tool, "inquiry_entry", "srcentryid1", "402"), "quote_entry", "entryid2", 512L, "result2", "2");

        // Among inquiry row 401's quote rows, only supplier 21's is returned.
        assertEquals(Collections.singleton(501L), InquiryInfoHelper.obtainElectionQuoteEntryIdsByCompareTools(
                inquiryRow.getDynamicObjectCollection("quote_entry"), Collections.singleton(21L)));
        InquiryQuoteRelationInfo info = InquiryInfoHelper.convertToInquiryQuoteRelationInfo(tool);
        // Quote row ids map, as strings, to their tool row's srcentryid1.
        assertEquals("402", info.getQuoteEntryIdSourceIdMap().get("512"));
        assertEquals("401", info.getQuoteEntryIdSourceIdMap().get("501"));
        // 401 has an adopted row and 402 has not; the adopted row is first in 401's list.
        assertTrue(info.getInquiryQuoteEntryRelationInfoMap().get("401").isHasAdopt());
        assertEquals(false, info.getInquiryQuoteEntryRelationInfoMap().get("402").isHasAdopt());
        assertEquals(adopted, info.getInquiryQuoteEntryRelationInfoMap().get("401").getQuoteEntryList().get(0));

        DynamicObjectCollection quoteRows = inquiryRow.getDynamicObjectCollection("quote_entry");
        // Gives both quote rows the same source so they group under 401.
        quoteRows.forEach(r -> r.set("srcentryid", "401"));
        info = InquiryInfoHelper.convertToInquiryRelationInfoFromQuote(quoteRows);
        assertEquals(2, info.getInquiryQuoteEntryRelationInfoMap().get("401").getQuoteEntryList().size());
        // Built from quote rows, the relation info fills the grouping but leaves the id-to-source
        // map empty.
        assertTrue(info.getQuoteEntryIdSourceIdMap().isEmpty());
    }
}
