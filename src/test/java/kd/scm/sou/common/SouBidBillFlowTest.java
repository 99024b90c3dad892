/*
 * Drives SouBidBillUtil through bid-to-order conversion, the scheduled status update, the
 * not-bidding status of supplier rows, and the alert-date and bid-hall dialogs. Conversion tests
 * register a rule with ErpGatewayService, call getBotpRule and then toOrder. They read the outcome
 * from the PlainFormView messages and from the bill reloaded by stored(). Dialog tests grant or
 * withhold the sou_bidhall view permission on org 9. They check the tips, errors, messages and
 * shown forms collected by one view, which keeps growing across calls within a test.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import outside.erp.ErpGatewayService;

/**
 * Jobs 10 to 12: a bid bill to ERP orders, its schedule and statuses, its date change and its hall.
 */
public class SouBidBillFlowTest extends StandInTest {

    /** Bid 1001 with material rows 71, 72 from requisition 501 (row 72's source entry as given). */
    private static DynamicObject[] bid(String srcEntry72) {
        DynamicObject bid = bill("sou_bidbill", 1001L, "billno", "BID-1");
        row(bid, "materialentry", "id", 71L, "srcbillid", "501", "srcentryid", "5011");
        row(bid, "materialentry", "id", 72L, "srcbillid", "501", "srcentryid", srcEntry72);
        return save(bid);
    }

    private static DynamicObject stored() {
        return BusinessDataServiceHelper.loadSingle(1001L, "sou_bidbill");
    }

    @Test
    public void job10BidBillToErpOrder() {
        ErpGatewayService.addRule("order", Collections.singletonMap("number", "BID_ORDER"));
        DynamicObject[] bids = bid("5012");
        PlainFormView view = new PlainFormView();

        // With a rule registered, the rule comes back as a JSON array of its fields.
        assertEquals("[{\"number\":\"BID_ORDER\"}]", SouBidBillUtil.getBotpRule(bids, "order"));
        SouBidBillUtil.toOrder(bids, "BID_ORDER", view);

        // The first part of the first message is the success text. The order data is then written
        // back to the stored bill's second row, which is row 72.
        assertEquals("生成成功。", view.getMessages().get(0)[0]);
        DynamicObject row = stored().getDynamicObjectCollection("materialentry").get(1);
        // Row 72 is expected to hold PO000001, the id of the first order the gateway recorded, and
        // a positive entry id.
        assertEquals("PO000001", row.getString("pobillno"));
        assertEquals(ErpGatewayService.getOrders().get(0).get("id").toString(), row.getString("pobillid"));
        assertTrue(row.getLong("poentryid") > 0);
    }

    @Test
    public void noRuleGivesNullAndAFailedRowShowsErrorsWithoutSaving() {
        // Row 72 has a blank source entry and no rule is registered, so getBotpRule returns null
        // and the push fails.
        DynamicObject[] bids = bid(" ");
        PlainFormView view = new PlainFormView();

        assertNull(SouBidBillUtil.getBotpRule(bids, "order"));
        SouBidBillUtil.toOrder(bids, "BID_ORDER", view);

        // The failure title comes with detail text about a wrongly formatted return. Row 71 has no
        // order number in the store either, so none of the result was written back.
        assertEquals("单据生成失败。", view.getMessages().get(0)[0]);
        assertTrue(view.getMessages().get(0)[1].contains("返回数据格式不对"));
        assertNull(stored().getDynamicObjectCollection("materialentry").get(0).get("pobillno"));
    }

    @Test
    public void job11EnrolmentPastItsDateEndsOrCloses() {
        Date past = new Date(System.currentTimeMillis() - 60000);
        // Bill 1 is open for enrolment, past its date, with nobody enrolled. Bill 2 is the same
        // but with two enrolled. Bill 3's date is an hour after past, about 59 minutes ahead. Bill
        // 4 is already D.
        save(bill("sou_bidbill", 1L, "bidstatus", "A", "enrolldate", past, "enrollnum", 0),
                bill("sou_bidbill", 2L, "bidstatus", "A", "enrolldate", past, "enrollnum", 2),
                bill("sou_bidbill", 3L, "bidstatus", "A", "enrolldate", new Date(past.getTime() + 3600000), "enrollnum", 0),
                bill("sou_bidbill", 4L, "bidstatus", "D", "enrolldate", past, "enrollnum", 0));

        SouBidBillUtil.updateBidStatus();

        StringBuilder statuses = new StringBuilder();
        for (DynamicObject bid : BusinessDataServiceHelper.load("sou_bidbill", "bidstatus", null)) {
            statuses.append(bid.getString("bidstatus"));
        }
        // The statuses are G, B, A, D in id order. The empty enrolment ends as G, the one with
        // enrolments moves to B, and the future bill and the D bill are left alone. The string
        // relies on load returning bills 1 to 4 in that order.
        assertEquals("GBAD", statuses.toString());
    }

    @Test
    public void notBiddingNeedsNoQuoteAndExaminationOrDeposit() {
        String[] expected = {"D D F C", "B D F C"};
        for (int i = 0; i < 2; i++) {
            // i = 0 gives a zero deposit and i = 1 a deposit of 500.
            DynamicObject bid = bill("sou_bidbill", 1001L, "cashdeposit", new BigDecimal(i * 500));
            String[] statuses = {"B", "C", "F", "C"};
            for (int s = 0; s < 4; s++) {
                row(bid, "supquoentry", "entrysupplier", bill("bd_supplier", 21L + s), "supentrystatus", statuses[s]);
            }
            // Only supplier 24 has a quote, so its status C is kept while supplier 22's C becomes
            // D.
            row(bid, "quoentry", "quotesupplier", bill("bd_supplier", 24L));

            SouBidBillUtil.updateSupEntryNotBiddingStatus(bid);

            StringBuilder result = new StringBuilder();
            bid.getDynamicObjectCollection("supquoentry").forEach(r -> result.append(r.getString("supentrystatus")).append(' '));
            // Supplier 21's B becomes D only when there is no deposit. Supplier 23's F is left as
            // it is in both runs.
            assertEquals(expected[i], result.toString().trim());
        }
    }

    @Test
    public void job12AlertDateDialogAndBidHall() {
        Date open = new Date(5000);
        // The open date is 5000 ms after the epoch. Status D lets both the alert dialog and the
        // hall open.
        DynamicObject bid = bill("sou_bidbill", 1001L, "org", bill("bos_org", 9L), "bidstatus", "D",
                "quotemode", "1", "opendate", open);
        save(bid);
        PermissionServiceHelper.grant(USER, 9L, "sou_bidhall", "view");
        PlainFormView view = new PlainFormView();

        SouBidBillUtil.bidAlertDate(view, bid, null);
        SouBidBillUtil.openBidHall("sou_bidbill", view, bid, null);

        // The alert dialog is the first form, opened modal with the bill's opendate and bidstatus
        // as parameters. The hall is the second form and receives the bill id.
        FormShowParameter dialog = view.getShownForms().get(0);
        assertEquals("sou_bidalertdate", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals(open, dialog.getCustomParams().get("opendate"));
        assertEquals("D", dialog.getCustomParams().get("bidstatus"));
        FormShowParameter hall = view.getShownForms().get(1);
        assertEquals("sou_bidhall", hall.getFormId());
        assertEquals(1001L, hall.getCustomParams().get("bidBillId"));
    }

    @Test
    public void alertDateTipAndBidHallRefusals() {
        DynamicObject bid = bill("sou_bidbill", 1001L, "org", bill("bos_org", 9L), "bidstatus", "G", "quotemode", "2");
        save(bid);
        PlainFormView view = new PlainFormView();

        // Status G gets one tip from bidAlertDate. Before the grant, the hall call records one
        // error.
        SouBidBillUtil.bidAlertDate(view, bid, null);
        SouBidBillUtil.openBidHall("sou_bidbill", view, bid, null);
        assertEquals(1, view.getTips().size());
        assertEquals(1, view.getErrors().size());

        PermissionServiceHelper.grant(USER, 9L, "sou_bidhall", "view");
        for (String status : new String[] {"H", "B", "C"}) {
            // autoconfirm is true only for H. Each of these three statuses yields one message and
            // no form.
            SouBidBillUtil.openBidHall("sou_bidbill", view, with(bid, "bidstatus", status, "autoconfirm", "H".equals(status)), null);
        }
        assertEquals(3, view.getMessages().size());
        // The messages speak of automatic award for H, of enrolling or closed enrolment for B, and
        // of completed qualification for C.
        assertTrue(view.getMessages().get(0)[0].startsWith("自动定标"));
        assertTrue(view.getMessages().get(1)[0].contains("报名中或报名截止"));
        assertTrue(view.getMessages().get(2)[0].contains("已资审"));
        assertTrue(view.getShownForms().isEmpty());

        // Status E with quotemode 2 opens the per-entry hall. It is get(0) because the earlier
        // calls showed no form.
        SouBidBillUtil.openBidHall("sou_bidbill", view, with(bid, "bidstatus", "E", "autoconfirm", true), null);
        assertEquals("sou_bidhallbyentry", view.getShownForms().get(0).getFormId());
    }
}
