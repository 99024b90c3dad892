/*
 * Covers SouCompareBillUtil's purchase-order generation from compare bills, its source and
 * configuration check, its adopted-amount totals per supplier and its opening of a linked bill.
 * Each test seeds bills through the StandInTest helpers bill, row and save, and calls the utility.
 * It then checks three things: the returned map ("succed", "message", "title", "botp"), the
 * entries reloaded from storage, and the requests recorded by ErpGatewayService. The compare
 * helper also stores inquiry 400 at bizstatus B, so each order test can assert whether generation
 * moved it to D.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import outside.erp.ErpGatewayService;

/**
 * Jobs 14-16: compare bills to ERP purchase orders, adoption totals, opening a linked bill.
 */
public class SouCompareBillUtilTest extends StandInTest {

    /**
     * Compare bill 600 (inquiry INQ-1) whose entries 601/602 come from quote 500 entries 501/502,
     * which come from requisition rows with the given source bill id; entry 602 in a second currency.
     */
    private DynamicObject compare(String requisitionId, String prbillid, boolean twoCurrencies) {
        // The quote rows carry the requisition source (srcbillid, prbillid), and the compare rows
        // reach them through srcbillid "500" and srcentryid "501"/"502".
        DynamicObject quote = bill("sou_quote", 500L);
        DynamicObject compare = bill("sou_compare", 600L, "billno", "CMP-1", "inquiryno", "INQ-1",
                "org", bill("bd_org", 1L, "number", "O1"));
        // Two passes give quote entries 501/502 and compare entries 601/602; with twoCurrencies
        // entry 601 quotes in currency 1 "C1" and 602 in currency 2 "C2", otherwise both use C1.
        for (int i = 1; i <= 2; i++) {
            row(quote, "materialentry", "id", 500L + i, "srcbillid", requisitionId, "srcentryid", "R" + i,
                    "prbillid", prbillid);
            row(compare, "materialentry", "id", 600L + i, "srcbillid", "500", "srcentryid", "50" + i,
                    "prbillid", "PR-1", "prentryid", "PRE-" + i, "qty", BigDecimal.TEN,
                    "quotecurr", bill("bd_currency", twoCurrencies ? i : 1, "number", "C" + (twoCurrencies ? i : 1)));
        }
        // Inquiry INQ-1 matches the compare bill's inquiryno and starts at B, so a later D shows
        // that the utility advanced it.
        save(quote, compare, bill("sou_inquiry", 400L, "billno", "INQ-1", "bizstatus", "B"));
        return compare;
    }

    /**
     * With this configuration enabled, verifyEASOrder demands a prbillid on the source rows, as
     * the test below shows.
     */
    private static void configureXK() {
        save(bill("pbd_apiconfig", 1L, "type", "XK", "enable", Boolean.TRUE));
    }

    /**
     * Reads the saved bill rather than the in-memory one, so assertions see only what the utility
     * stored; row is zero-based, so 1 means entry 602.
     */
    private static DynamicObject entry(long compareId, int row) {
        return BusinessDataServiceHelper.loadSingle(compareId, "sou_compare").getDynamicObjectCollection("materialentry")
                .get(row);
    }

    @Test
    public void job14CompareBillToErpOrder() {
        // A non-numeric requisition id such as "EAS-PR" makes the source count as the ERP.
        DynamicObject[] bills = {compare("EAS-PR", null, false)};
        // Without a registered "order" rule, verifyEASOrder fails with the no-rule message.
        ErpGatewayService.addRule("order", Collections.singletonMap("number", "RULE-1"));

        // Results carry "true"/"false" as strings, not booleans, and "botp" lists the available
        // rules.
        Map<String, Object> check = SouCompareBillUtil.verifyEASOrder(bills);
        assertEquals("true", check.get("succed"));
        assertEquals("RULE-1", ((Map<?, ?>) ((List<?>) check.get("botp")).get(0)).get("number"));

        Map<String, Object> result = SouCompareBillUtil.toOrder(bills, "RULE-1");
        assertEquals("true", result.get("succed"));
        // One line per bill, naming the compare bill number and the generated order number, each
        // ending in a newline.
        assertEquals("比价单（编号：CMP-1），生成采购订单（编号：PO000001）\n", result.get("message").toString());
        DynamicObject saved = entry(600L, 1);
        assertEquals("PO000001", saved.getString("pobillno"));
        assertEquals(7000001L, saved.getLong("pobillid"));
        // Each recorded line carries the compare entry id as a string plus the new line id;
        // subtracting 601 turns "601"/"602" into rows 0/1, whose poentryid must equal that id.
        for (Object line : (List<?>) ErpGatewayService.getOrders().get(0).get("lines")) {
            Map<?, ?> made = (Map<?, ?>) line;
            assertEquals(made.get("id"), entry(600L, Integer.parseInt((String) made.get("entryid")) - 601).getLong("poentryid"));
        }
        // A successful order moves the inquiry from B to D.
        assertEquals("D", BusinessDataServiceHelper.loadSingle(400L, "sou_inquiry").getString("bizstatus"));
    }

    @Test
    public void verifyEASOrderBySourceAndConfiguration() {
        // from the ERP, but no rule for orders
        Map<String, Object> check = SouCompareBillUtil.verifyEASOrder(new DynamicObject[] {compare("EAS-PR", null, false)});
        assertEquals("false", check.get("succed"));
        assertEquals("很抱歉，没有查询到可用的转换规则。", check.get("message"));
        // numeric requisition ids are not from the ERP: without the XK configuration it goes on
        check = SouCompareBillUtil.verifyEASOrder(new DynamicObject[] {compare("900", "", false)});
        assertEquals("true", check.get("succed"));
        assertEquals("", check.get("botp"));
        // with it, a source row without prbillid is not from XK
        configureXK();
        // The same bill fails once XK is enabled, because its source rows have an empty prbillid.
        check = SouCompareBillUtil.verifyEASOrder(new DynamicObject[] {compare("900", "", false)});
        assertEquals("false", check.get("succed"));
        assertEquals("当前单据不是来源于星空，不能生成星空订单。", check.get("message"));
        // and one with prbillid is
        ErpGatewayService.addRule("order", Collections.singletonMap("number", "RULE-1"));
        // A prbillid plus a registered rule passes.
        assertEquals("true", SouCompareBillUtil.verifyEASOrder(new DynamicObject[] {compare("900", "PR-1", false)})
                .get("succed"));
    }

    @Test
    public void toMultOrderSendsOneRequestPerQuoteCurrency() {
        DynamicObject[] bills = {compare("EAS-PR", null, true)};

        // No rule is registered in this test; RULE-1 only travels as the rule number.
        Map<String, Object> result = SouCompareBillUtil.toMultOrder(bills, "RULE-1");

        assertEquals("true", result.get("succed"));
        assertEquals("生成采购订单成功。", result.get("title"));
        List<Map<String, Object>> orders = ErpGatewayService.getOrders();
        // One request per distinct quote currency: 601 in C1 and 602 in C2 give two orders, each
        // settling in its own currency.
        assertEquals(2, orders.size());
        // Compared as sets because the test does not fix the order of the requests.
        assertEquals(new HashSet<>(Arrays.asList("C1", "C2")), new HashSet<>(Arrays.asList(
                ((Map<?, ?>) orders.get(0).get("head")).get("settlecurr"), ((Map<?, ?>) orders.get(1).get("head")).get("settlecurr"))));
        assertEquals(new HashSet<>(Arrays.asList("PO000001", "PO000002")),
                new HashSet<>(Arrays.asList(entry(600L, 0).getString("pobillno"), entry(600L, 1).getString("pobillno"))));
        assertEquals("D", BusinessDataServiceHelper.loadSingle(400L, "sou_inquiry").getString("bizstatus"));
    }

    @Test
    public void mixedAnswerSucceedsPerCurrencyButFailsAsOneRequest() {
        DynamicObject[] bills = {compare("EAS-PR", null, true)};
        // Clearing prbillid on row 1 (entry 602) makes the gateway reject that line with "entry
        // 602 has no source bill".
        bills[0].getDynamicObjectCollection("materialentry").get(1).set("prbillid", "");

        Map<String, Object> result = SouCompareBillUtil.toMultOrder(bills, "RULE-1");
        // Per currency the C1 request still succeeds, so the overall result is true, the failure
        // text is appended and the inquiry still reaches D.
        assertEquals("true", result.get("succed"));
        assertTrue(result.get("message").toString().endsWith("下推失败。entry 602 has no source bill\n"));
        assertEquals("D", BusinessDataServiceHelper.loadSingle(400L, "sou_inquiry").getString("bizstatus"));

        // Sent as one request, the single failing line makes the whole result false, yet entry 601
        // is still written back with its order number.
        result = SouCompareBillUtil.toOrder(bills, "RULE-1");
        assertEquals("false", result.get("succed"));
        assertEquals("下推失败。entry 602 has no source bill\n", result.get("message").toString());
        assertEquals("PO000003", entry(600L, 0).getString("pobillno"));

        // an entry with an error is not written back, and a repeated error is listed once
        result = SouCompareBillUtil.handResult(bills, "{\"600\": {\"601\": {\"error\": \"物料未审核\"}, "
                + "\"602\": {\"error\": \"物料未审核\"}}}");
        assertEquals("false", result.get("succed"));
        assertEquals("下推失败。物料未审核\n", result.get("message").toString());
        assertEquals("PO000003", entry(600L, 0).getString("pobillno"));
    }

    @Test
    public void missingRuleAndEmptyAnswerFail() {
        DynamicObject[] bills = {compare("EAS-PR", null, false)};
        // A null rule fails before anything is sent, with the message prefixed by "下推失败。".
        Map<String, Object> result = SouCompareBillUtil.toOrder(bills, null);
        assertEquals("false", result.get("succed"));
        assertTrue(result.get("message").toString().startsWith("下推失败。no conversion rule"));

        // entries without requisition rows send no lines, and the answer holds nothing for them
        bills[0].getDynamicObjectCollection("materialentry").forEach(e -> e.set("prentryid", null));
        result = SouCompareBillUtil.toMultOrder(bills, "RULE-1");
        assertEquals("false", result.get("succed"));
        assertEquals("生成采购订单失败", result.get("title"));
        assertNull(entry(600L, 0).get("pobillno"));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(400L, "sou_inquiry").getString("bizstatus"));
    }

    @Test
    public void job15AdoptedAmountPerSupplier() {
        // The bill currency's amtprecision of 2 sets the rounding of the adopted amount.
        DynamicObject compare = bill("sou_compare", 600L, "curr", bill("bd_currency", 1L, "amtprecision", 2));
        DynamicObject supplier = bill("bd_supplier", 21L);
        // entryquotation "0" multiplies taxamount by exrate (100 * 7 = 700) and "1" divides by it
        // (10 / 3 = 3.333...); supplier 22's 50 belongs to no adopted quoentry row.
        row(compare, "materialentry", "supplier", supplier, "taxamount", new BigDecimal("100"),
                "exrate", new BigDecimal("7"), "entryquotation", "0");
        row(compare, "materialentry", "supplier", supplier, "taxamount", new BigDecimal("10"),
                "exrate", new BigDecimal("3"), "entryquotation", "1");
        row(compare, "materialentry", "supplier", bill("bd_supplier", 22L), "taxamount", new BigDecimal("50"));
        DynamicObject adopted = row(compare, "quoentry", "entrysupplier", supplier);
        // Supplier 23 has no material rows, so its amount is zero and isadopt is "2" instead of
        // "1"; here the supplier is given as a bare id.
        DynamicObject none = row(compare, "quoentry", "entrysupplier", 23L);

        SouCompareBillUtil.setAdoptInfo(compare.getDynamicObjectCollection("materialentry"),
                compare.getDynamicObjectCollection("quoentry"), compare);

        // 100 * 7 + 10 / 3 at 2 places
        assertEquals(new BigDecimal("703.33"), adopted.getBigDecimal("adoptamount"));
        assertEquals("1", adopted.getString("isadopt"));
        assertEquals(0, BigDecimal.ZERO.compareTo(none.getBigDecimal("adoptamount")));
        assertEquals("2", none.getString("isadopt"));
    }

    @Test
    public void adoptedAmountTakesTheQuoteCurrencyPrecisionWithoutBillCurrency() {
        // With no bill currency and the two-argument overload, precision 1 comes from the row's
        // quotecurr, so 10 / 3 rounds to 3.3.
        DynamicObject compare = bill("sou_compare", 600L);
        row(compare, "materialentry", "supplier", 21L, "taxamount", BigDecimal.TEN, "exrate", new BigDecimal("3"),
                "entryquotation", "1", "quotecurr", bill("bd_currency", 2L, "amtprecision", 1));
        DynamicObject adopted = row(compare, "quoentry", "entrysupplier", 21L);

        SouCompareBillUtil.setAdoptInfo(compare.getDynamicObjectCollection("materialentry"),
                compare.getDynamicObjectCollection("quoentry"));

        assertEquals(new BigDecimal("3.3"), adopted.getBigDecimal("adoptamount"));
    }

    @Test
    public void job16OpensTheBillByIdOrNumber() {
        save(bill("sou_quote", 500L, "billno", "Q-1"));
        // The view records every form it is asked to show, so the count shows which calls opened
        // the bill.
        PlainFormView view = new PlainFormView();

        // Id 500 opens directly, and a null or 0 id falls back to number Q-1. Q-2 finds nothing.
        // Id 501 opens nothing even though Q-1 exists, so a non-zero id is never swapped for a
        // number lookup; three forms in all.
        SouCompareBillUtil.showBillForm("Q-1", "sou_quote", 500L, view);
        SouCompareBillUtil.showBillForm("Q-1", "sou_quote", null, view);
        SouCompareBillUtil.showBillForm("Q-1", "sou_quote", 0L, view);
        SouCompareBillUtil.showBillForm("Q-2", "sou_quote", null, view);
        SouCompareBillUtil.showBillForm("Q-1", "sou_quote", 501L, view);

        assertEquals(3, view.getShownForms().size());
        for (Object shown : view.getShownForms()) {
            assertEquals("sou_quote", ((BillShowParameter) shown).getFormId());
            assertEquals(500L, ((BillShowParameter) shown).getPkId());
            assertEquals(OperationStatus.VIEW, ((BillShowParameter) shown).getStatus());
        }
    }
}
