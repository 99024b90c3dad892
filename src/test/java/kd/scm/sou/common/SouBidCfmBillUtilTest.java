/*
 * Covers the check and the ERP push of a bid confirmation through SouBidCfmBillUtil.
 * verifyEASOrder returns a map whose succed value is the string true or false, with a message on
 * refusal and the conversion rule under botp. toOrder then sends the rows to ErpGatewayService
 * grouped by winning supplier, and writes the order numbers and status F back. Tests inspect the
 * orders the gateway recorded, the bill reloaded by stored(), and the messages in the
 * PlainFormView.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import outside.erp.ErpGatewayService;

/**
 * Job 13: a bid confirmation checked and sent to the ERP as purchase orders, one per winning supplier.
 */
public class SouBidCfmBillUtilTest extends StandInTest {

    /** Confirmation 601 in that status; rows 6011..6013 won by S21, S22, S21, from requisition 501 when sourced. */
    private static DynamicObject[] cfm(String status, boolean sourced) {
        DynamicObject cfm = bill("sou_bidbillcfm", 601L, "billno", "CFM-1", "bidstatus", status,
                "curr", bill("bd_currency", 1L, "number", "CNY"));
        String[] winners = {"S21", "S22", "S21"};
        for (int i = 0; i < 3; i++) {
            // 21L + i % 2 gives suppliers 21, 22 and 21 for rows 6011..6013, matching winners S21,
            // S22 and S21. Unsourced rows get empty source ids.
            row(cfm, "entryentity", "id", 6011L + i, "winsupplier", bill("bd_supplier", 21L + i % 2, "number", winners[i]),
                    "winprice", BigDecimal.TEN, "srcbillid", sourced ? "501" : "", "srcentryid", sourced ? "501" + (i + 1) : "");
        }
        return save(cfm);
    }

    private static DynamicObject stored() {
        return BusinessDataServiceHelper.loadSingle(601L, "sou_bidbillcfm");
    }

    @Test
    public void job13ConfirmationToOneErpOrderPerWinner() {
        ErpGatewayService.addRule("order", Collections.singletonMap("number", "CFM_ORDER"));
        DynamicObject[] cfms = cfm("E", true);
        PlainFormView view = new PlainFormView();

        Map<String, Object> check = SouBidCfmBillUtil.verifyEASOrder(cfms);
        assertEquals("true", check.get("succed"));
        // The one registered rule comes back as a one-element botp list.
        assertEquals(1, ((List<?>) check.get("botp")).size());
        SouBidCfmBillUtil.toOrder(cfms, "entryentity", "CFM_ORDER", view);

        // Counts order lines per head supplier. The TreeMap sorts the keys, so the string
        // comparison does not depend on hash order.
        Map<Object, Object> linesBySupplier = new HashMap<>();
        for (Map<String, Object> order : ErpGatewayService.getOrders()) {
            linesBySupplier.put(((Map<?, ?>) order.get("head")).get("supplier"), ((List<?>) order.get("lines")).size());
        }
        // Rows 6011 and 6013 share supplier S21 and so form one order of two lines; S22 gets its
        // own order.
        assertEquals("{S21=2, S22=1}", new TreeMap<>(linesBySupplier).toString());
        DynamicObject saved = stored();
        assertEquals("F", saved.getString("bidstatus"));
        List<DynamicObject> rows = saved.getDynamicObjectCollection("entryentity");
        assertTrue(rows.get(0).getString("pobillno").startsWith("PO"));
        // The two S21 rows share one order number, and the S22 row has a different one.
        assertEquals(rows.get(0).get("pobillno"), rows.get(2).get("pobillno"));
        assertNotEquals(rows.get(0).get("pobillno"), rows.get(1).get("pobillno"));
        assertEquals("生成成功。", view.getMessages().get(0)[0]);
    }

    @Test
    public void verifyRefusesUnconfirmedUnsourcedUnderXkAndRuleless() {
        // Status D is refused, and the message names the bill number.
        Map<String, Object> check = SouBidCfmBillUtil.verifyEASOrder(cfm("D", true));
        assertEquals("false", check.get("succed"));
        assertTrue(check.get("message").toString().contains("CFM-1"));

        // With status E and sourced rows but no rule registered, the check is refused with a
        // message mentioning the conversion rule.
        check = SouBidCfmBillUtil.verifyEASOrder(cfm("E", true));
        assertEquals("false", check.get("succed"));
        assertTrue(check.get("message").toString().contains("转换规则"));

        // An unsourced bill in status F needs no rule, so botp is empty. Once an enabled XK api
        // config is stored, the same bill fails the check.
        check = SouBidCfmBillUtil.verifyEASOrder(cfm("F", false));
        assertEquals("true", check.get("succed"));
        assertEquals("", check.get("botp"));
        save(bill("pbd_apiconfig", 1L, "type", "XK", "enable", "1"));
        check = SouBidCfmBillUtil.verifyEASOrder(cfm("F", false));
        assertEquals("false", check.get("succed"));
        assertTrue(check.get("message").toString().contains("星空"));
    }

    @Test
    public void iscSyncLeavesTheBillUnsavedAndAllFailedShowsTheFailure() {
        // With this enabled ISC record stored, toOrder sets status F on the passed bill while the
        // stored copy keeps E.
        save(bill("isc_apic_by_sf", 1L, "number", "KD_SRM_ORDER-XK-_ASYN_PUR-XKQJ-XKQY-API", "enable", true));
        DynamicObject[] cfms = cfm("E", true);
        SouBidCfmBillUtil.toOrder(cfms, "entryentity", "CFM_ORDER", new PlainFormView());
        assertEquals("F", cfms[0].getString("bidstatus"));
        assertEquals("E", stored().getString("bidstatus"));

        // Unsourced rows all fail. The failure message carries row id 6011, and the passed bill
        // stays in E.
        cfms = cfm("E", false);
        PlainFormView view = new PlainFormView();
        SouBidCfmBillUtil.toOrder(cfms, "entryentity", "CFM_ORDER", view);
        assertEquals("单据生成失败。", view.getMessages().get(0)[0]);
        assertTrue(view.getMessages().get(0)[1].contains("6011"));
        assertEquals("E", cfms[0].getString("bidstatus"));
    }
}
