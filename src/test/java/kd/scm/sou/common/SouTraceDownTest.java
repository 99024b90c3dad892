/*
 * Seeds sourcing bills, a requisition, purchase orders and tracker links, then checks that tracing
 * a compare or inquiry bill down opens the lookup tracker form with the order ids it can reach. It
 * also checks that a tip is shown when nothing is found or nothing is selected, and that orders
 * the user may not view are dropped. Orders are reached by direct links from the sourcing bill and
 * also through requisitions named in its rows' prbillid values. View rights are granted per org
 * and order entity, and each test grants only what it needs.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Job 23: trace a sourcing bill down to its purchase orders.
 */
public class SouTraceDownTest extends StandInTest {

    private static final String ORDER = "pm_purorderbill";

    /** Compare 100 and inquiry 110 in org 5, both from requisition 200; orders 300 (compare), 301 (requisition), 302 (inquiry). */
    private void seedLinks() {
        DynamicObject compare = bill("sou_compare", 100L, "org", 5L);
        // Only the row with "200" names a saved requisition; "abc" and the blank value sit around
        // it, and the expected results show the trace passes over prbillid values that are not
        // bill ids.
        row(compare, "materialentry", "prbillid", "abc");
        row(compare, "materialentry", "prbillid", "200");
        row(compare, "materialentry", "prbillid", " ");
        DynamicObject inquiry = bill("sou_inquiry", 110L, "org", 5L);
        row(inquiry, "entryentity", "prbillid", "200");
        row(inquiry, "entryentity", "prbillid", "abc");
        DynamicObject order = bill(ORDER, 301L);
        // Order 301 names the compare entity as its sourcing bill, with requisition 200 and entry
        // 201 as source; the existBelowOrders checks below follow these row fields, since inquiry
        // 110 gets false although order 302 is linked to it in the tracker.
        row(order, "billentry", "soubillentity", "sou_compare", "srcbillid", 200L, "srcbillentryid", 201L);
        save(compare, inquiry, order, bill("pm_purapplybill", 200L, "org", 5L));
        BFTrackerServiceHelper.saveLink("sou_compare", 100L, 0L, ORDER, 300L, 0L);
        // A link to a receipt bill, not an order, so 400 must stay out of the traced ids.
        BFTrackerServiceHelper.saveLink("sou_compare", 100L, 0L, "im_purreceivebill", 400L, 0L);
        // Order 301 hangs off the requisition, so it is reached only through the compare's and the
        // inquiry's prbillid rows.
        BFTrackerServiceHelper.saveLink("pm_purapplybill", 200L, 0L, ORDER, 301L, 0L);
        BFTrackerServiceHelper.saveLink("sou_inquiry", 110L, 0L, ORDER, 302L, 0L);
    }

    /**
     * Asserts that the trace opened exactly one form, the lookup tracker, and returns its param,
     * the map from order entity to order ids that the tests compare against.
     */
    private static Object tracked(PlainFormView view) {
        assertEquals(1, view.getShownForms().size());
        FormShowParameter form = view.getShownForms().get(0);
        assertEquals("sou_lookuptracker", form.getFormId());
        return form.getCustomParams().get("param");
    }

    @Test
    public void job23TraceDownToOrdersDirectAndThroughRequisitions() {
        seedLinks();
        PermissionServiceHelper.grant(USER, 5L, ORDER, "view");

        PlainFormView view = new PlainFormView();
        SouCommonUtil.traceDowOrder(new Object[] {100L}, view);
        // 300 comes from the direct link and 301 through requisition 200; receipt 400 is left out.
        assertEquals(Collections.singletonMap(ORDER, new HashSet<>(Arrays.asList(300L, 301L))), tracked(view));
        view = new PlainFormView();
        // The three-argument call names the sourcing entity; the two-argument one traces a compare
        // bill.
        SouCommonUtil.traceDowOrder(new Object[] {110L}, view, "sou_inquiry");
        assertEquals(Collections.singletonMap(ORDER, new HashSet<>(Arrays.asList(302L, 301L))), tracked(view));

        // order 301 was sourced by a compare bill, not by an inquiry
        assertTrue(SouCommonUtil.existBelowOrders(new Object[] {100L}, "sou_compare"));
        assertFalse(SouCommonUtil.existBelowOrders(new Object[] {110L}, "sou_inquiry"));
        // Only entry ids whose bill id and entry id both match an order row come back, keyed by
        // entry id: bill 200 with entry 201 gives true, and "y" gets no key at all.
        assertEquals(Collections.singletonMap("201", true), SouCommonUtil.existBelowOrdersByEntryIds(
                new HashSet<>(Arrays.asList("200", "x")), new HashSet<>(Arrays.asList("201", "y")), "sou_compare"));
        // Bill "x" with entry "201" matches nothing, so the map is empty rather than holding
        // false.
        assertTrue(SouCommonUtil.existBelowOrdersByEntryIds(Collections.singleton("x"), Collections.singleton("201"),
                "sou_compare").isEmpty());
    }

    @Test
    public void nothingLinkedShowsTip() {
        save(bill("sou_compare", 101L, "org", 5L));
        PermissionServiceHelper.grant(USER, 5L, ORDER, "view");
        PlainFormView view = new PlainFormView();
        // Compare 101 has no links and no requisition rows, so only the no-related-data tip is
        // shown.
        SouCommonUtil.traceDowOrder(new Object[] {101L}, view);
        assertEquals(Collections.singletonList("没有关联数据。"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());

        // an empty selection only shows the tip
        view = new PlainFormView();
        // Both overloads check the selection first and add the select-data tip to the same view.
        SouCommonUtil.traceDowOrder(new Object[0], view);
        SouCommonUtil.traceDowOrder(new Object[0], view, "sou_inquiry");
        assertEquals(Arrays.asList("请选择要执行的数据。", "请选择要执行的数据。"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void ordersWithoutViewRightAreLeftOutWithPermissionMessage() {
        seedLinks();
        // This display name is the one the permission message quotes.
        EntityMetadataCache.getDataEntityType(ORDER).setDisplayName(new LocaleString("采购订单"));
        PlainFormView view = new PlainFormView();
        // No view right is granted, so every order is left out and the view reads as if nothing
        // were linked.
        SouCommonUtil.traceDowOrder(new Object[] {100L}, view);
        assertEquals(Collections.singletonList("没有关联数据。"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());

        // the requisition's orders in org 6 may be viewed, the compare bill's in org 5 not
        save(bill("pm_purapplybill", 200L, "org", 6L));
        PermissionServiceHelper.grant(USER, 6L, ORDER, "view");
        view = new PlainFormView();
        SouCommonUtil.traceDowOrder(new Object[] {100L}, view);
        assertEquals(Collections.singletonMap(ORDER, new HashSet<>(Arrays.asList(301L))), tracked(view));
        // When orders are hidden, the form gets a permMsg naming the order entity by its display
        // name.
        assertEquals("搜索到了关联的“采购订单”，但未被授予查看权。",
                view.getShownForms().get(0).getCustomParams().get("permMsg"));
    }
}
