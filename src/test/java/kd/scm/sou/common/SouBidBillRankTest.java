/*
 * Checks how SouBidBillUtil ranks suppliers and picks winners when a bid is opened with
 * setbidBill, refreshed with updateSupplierInfo, or confirmed per entry with confirmBidEntryQuote.
 * bid() builds a bill with supplier rows 21..23 and quote rows, and stores it with its
 * quo_bidbill. entryBid() adds two material rows and per-material quotes for quotemode 2. Each
 * test reads the supplier rows back through ranks(), so one string shows a field for all three
 * suppliers. In each test only the latest quote per supplier, or per supplier and material,
 * decides the result.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Jobs 8 and 9: opening a bid (ranks, winner, profit, statuses) and refreshing it after quotes.
 */
public class SouBidBillRankTest extends StandInTest {

    private static DynamicObject sup(long id) {
        return bill("bd_supplier", id);
    }

    /** Suppliers 21..23 in supquoentry; quotes {supplier, amount, date} in quoentry; saved with its quo_bidbill. */
    private static DynamicObject bid(Object[] head, long... quotes) {
        // The defaults give tax type 1, quotemode 1 and a budget of 10000. The head pairs override
        // or add fields through with().
        DynamicObject bid = with(bill("sou_bidbill", 1001L, "taxtype", "1", "quotemode", "1",
                "sumtaxamount", new BigDecimal("10000")), head);
        for (long id = 21; id <= 23; id++) {
            row(bid, "supquoentry", "entrysupplier", sup(id));
        }
        // Quotes come in triples of supplier id, amount and date in ms.
        for (int i = 0; i < quotes.length; i += 3) {
            row(bid, "quoentry", "quotesupplier", sup(quotes[i]), "quoteamount", BigDecimal.valueOf(quotes[i + 1]),
                    "quotedate", new Date(quotes[i + 2]));
        }
        save(bill("quo_bidbill", 1001L), bid);
        return bid;
    }

    private static String ranks(DynamicObject bid, String field) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : bid.getDynamicObjectCollection("supquoentry")) {
            // Produces one supplierId=value pair per supplier row, space separated. An unset field
            // prints as null.
            sb.append(row.getLong("entrysupplier_id")).append('=').append(row.get(field)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void job08OpenBidRanksLatestQuotesAndPicksLowest() {
        // supplier 21's latest quote is 9600, not its older 9000
        DynamicObject bid = bid(new Object[] {"open3", true, "open4", true}, 21, 9000, 1, 22, 9500, 2, 23, 9800, 3, 21, 9600, 4);

        // The latest amounts are 9600, 9500 and 9800, so the ascending ranks are 22=1, 21=2 and
        // 23=3. Supplier 22 gets status E and the others get F. The profit is the 10000 budget
        // minus 9500. Because open3 and open4 are set, the winner and amount are copied to
        // quo_bidbill as supplier1 and amount1.
        SouBidBillUtil.setbidBill(bid);

        assertEquals("21=2 22=1 23=3", ranks(bid, "ranking"));
        assertEquals("21=9600 22=9500 23=9800", ranks(bid, "supamount"));
        assertEquals("21=F 22=E 23=F", ranks(bid, "supentrystatus"));
        assertEquals("22", bid.getString("supplier"));
        assertEquals(new BigDecimal("9500"), bid.getBigDecimal("bidamount"));
        assertEquals(new BigDecimal("500"), bid.getBigDecimal("bidprofit"));
        assertEquals(3, bid.getInt("bidnum"));
        DynamicObject quoBid = BusinessDataServiceHelper.loadSingle(1001L, "quo_bidbill");
        assertEquals("22", quoBid.getString("supplier1"));
        assertEquals(new BigDecimal("9500"), quoBid.getBigDecimal("amount1"));
    }

    @Test
    public void highestFirstWithTrend3AndNoCopyWithoutOpenFlags() {
        // Trend 3 ranks the highest first: 10500, 9800 and 9000 give 22=1, 23=2 and 21=3. The
        // profit is 10500 minus the 10000 budget.
        DynamicObject bid = bid(new Object[] {"quotationtrend", "3"}, 21, 9000, 1, 22, 10500, 2, 23, 9800, 3);

        SouBidBillUtil.setbidBill(bid);

        assertEquals("21=3 22=1 23=2", ranks(bid, "ranking"));
        assertEquals(new BigDecimal("500"), bid.getBigDecimal("bidprofit"));
        // Without the open flags, nothing is copied to quo_bidbill.
        assertNull(BusinessDataServiceHelper.loadSingle(1001L, "quo_bidbill").get("supplier1"));
    }

    /** Materials 71 (qty 10) and 72 (qty 3); quotes per material with price and tax price. */
    private static DynamicObject entryBid(boolean totalQuote, String taxType) {
        // The budget is 40 and the tax type is as given. totalQuote chooses between one winner for
        // the whole bill and one per material.
        DynamicObject bid = bid(new Object[] {"quotemode", "2", "totalquote", totalQuote, "taxtype", taxType,
                "sumtaxamount", new BigDecimal("40")});
        row(bid, "materialentry", "id", 71L, "qty", BigDecimal.TEN);
        row(bid, "materialentry", "id", 72L, "qty", new BigDecimal("3"));
        // Amount precision 2 is why the expected amounts carry two decimals, such as 21.60.
        DynamicObject curr = bill("bd_currency", 1L, "amtprecision", 2);
        // {supplier, material, price, tax price, date}
        String[][] quotes = {{"21", "71", "1.00", "1.13", "1"}, {"22", "71", "0.90", "1.00", "2"},
            {"21", "72", "4.00", "5.00", "3"}, {"22", "72", "4.20", "6.50", "4"}, {"21", "71", "1.10", "1.20", "5"}};
        for (String[] q : quotes) {
            BigDecimal taxPrice = new BigDecimal(q[3]);
            // quoteamount is the tax price times the material's quantity. For example, supplier
            // 21's latest quote on material 71 gives 1.20 x 10 = 12.00.
            row(bid, "quoentry", "quotesupplier", sup(Long.parseLong(q[0])), "materialrowid", Long.parseLong(q[1]),
                    "quoteprice", new BigDecimal(q[2]), "quotetaxprice", taxPrice, "quocurrency", curr,
                    "quoteamount", taxPrice.multiply("71".equals(q[1]) ? BigDecimal.TEN : new BigDecimal("3")),
                    "quotedate", new Date(Long.parseLong(q[4])));
        }
        return bid;
    }

    @Test
    public void totalQuoteSumsLatestPerMaterialAmountsTaxExcludedWithTaxType2() {
        // tax included: 21 = 12.00 + 15.00, 22 = 10.00 + 19.50; tax excluded: 21 = 11.00 + 12.00, 22 = 9.00 + 12.60
        DynamicObject bid = entryBid(true, "2");
        SouBidBillUtil.setbidBill(bid);
        // Tax type 2 ranks on tax-excluded totals, so 22's 21.60 beats 21's 23.00. Supplier 23
        // quoted nothing and stays null.
        assertEquals("21=2 22=1 23=null", ranks(bid, "ranking"));
        assertEquals(new BigDecimal("21.60"), bid.getBigDecimal("bidamount"));
        assertEquals("21=23.00 22=21.60 23=null", ranks(bid, "supamountextax"));

        bid = entryBid(true, "1");
        // Tax type 1 ranks on tax-included totals: 27.00 for supplier 21 against 29.50 for
        // supplier 22, so 21 wins.
        SouBidBillUtil.setbidBill(bid);
        assertEquals("21", bid.getString("supplier"));
        assertEquals(new BigDecimal("27.00"), bid.getBigDecimal("bidamount"));
    }

    @Test
    public void job09PerEntryRefreshSetsRowWinnersWithoutProfitOrStatus() {
        DynamicObject bid = entryBid(false, "1");

        // On material 71, 22's 10.00 beats 21's latest 12.00. On material 72, 21's 15.00 beats
        // 19.50, and winprice is the tax-excluded 4.00. Each supplier's supamount is the sum of
        // its won rows. bidnum counts the two suppliers that quoted.
        SouBidBillUtil.updateSupplierInfo(bid);

        DynamicObjectCollection materials = bid.getDynamicObjectCollection("materialentry");
        assertEquals(22L, materials.get(0).getLong("winsupplier"));
        assertEquals(new BigDecimal("10.00"), materials.get(0).getBigDecimal("winamount"));
        assertEquals(21L, materials.get(1).getLong("winsupplier"));
        assertEquals(new BigDecimal("4.00"), materials.get(1).getBigDecimal("winprice"));
        assertEquals("21=15.00 22=10.00 23=null", ranks(bid, "supamount"));
        assertEquals("21=null 22=null 23=null", ranks(bid, "supentrystatus"));
        assertNull(bid.get("bidprofit"));
        assertEquals(2, bid.getInt("bidnum"));

        // a supplier that wins both rows gets the sum of them: 0.95 * 10 + 5.00 * 3
        row(bid, "quoentry", "quotesupplier", sup(21), "materialrowid", 71L, "quoteprice", new BigDecimal("0.90"),
                "quotetaxprice", new BigDecimal("0.95"), "quoteamount", new BigDecimal("9.50"), "quotedate", new Date(6));
        // Supplier 21's new 9.50 beats 22's 10.00 on material 71. Supplier 21 now holds both rows
        // (9.50 + 15.00 = 24.50), and 22 no longer has an amount.
        SouBidBillUtil.updateSupplierInfo(bid);
        assertEquals("21=24.50 22=null 23=null", ranks(bid, "supamount"));
    }

    @Test
    public void perEntryConfirmMarksWinnersLosersAndNotBidding() {
        DynamicObject bid = entryBid(false, "1");
        row(bid, "quoentry", "quotesupplier", sup(21), "materialrowid", 71L, "quoteprice", new BigDecimal("0.90"),
                "quotetaxprice", new BigDecimal("0.95"), "quoteamount", new BigDecimal("9.50"), "quotedate", new Date(6));

        // Supplier 21 wins both rows and gets E. Supplier 22 quoted but won nothing and gets F.
        // Supplier 23 never quoted and gets D. The profit is the 40 budget minus 24.50.
        SouBidBillUtil.confirmBidEntryQuote(bid, true);

        assertEquals("21=E 22=F 23=D", ranks(bid, "supentrystatus"));
        assertEquals(new BigDecimal("15.50"), bid.getBigDecimal("bidprofit"));
    }

    @Test
    public void wholeBillRefreshRanksAndCountsOnly() {
        // Supplier 22's latest quote is 9200, not its earlier 8500, so 21's 9000 ranks first. The
        // refresh sets ranks and bidnum but no winner and no statuses.
        DynamicObject bid = bid(new Object[0], 21, 9000, 1, 22, 8500, 2, 22, 9200, 3);

        SouBidBillUtil.updateSupplierInfo(bid);

        assertEquals("21=1 22=2 23=null", ranks(bid, "ranking"));
        assertEquals(2, bid.getInt("bidnum"));
        assertNull(bid.get("supplier"));
        assertEquals("21=null 22=null 23=null", ranks(bid, "supentrystatus"));
    }
}
