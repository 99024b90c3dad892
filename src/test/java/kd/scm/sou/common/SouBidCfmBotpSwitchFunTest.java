/*
 * Pushes rows of confirmation 601 down to purchase orders with SouBidCfmBotpSwitchFun.doPush and
 * expects one order per winning supplier. seed() stores requisition 501, the confirmation, and
 * suppliers S21 and S22. push() selects rows of bill 601 by entry id and returns the list of
 * conversion results. Orders are read back from the store to check suppliers, line counts, prices
 * and the source links written on each line.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Job 7: a bid confirmation pushed down to purchase orders, once per winning supplier.
 */
public class SouBidCfmBotpSwitchFunTest extends StandInTest {

    /** Requisition 501 (rows 5011..5013); confirmation 601 whose rows 6011..6013 carry {prentryid, winner}. */
    private void seed(Object... rows) {
        DynamicObject apply = bill("pm_purapplybill", 501L, "billno", "PR-1");
        for (long i = 5011; i <= 5013; i++) {
            row(apply, "billentry", "id", i, "qty", BigDecimal.TEN);
        }
        DynamicObject cfm = bill("sou_bidbillcfm", 601L, "billno", "CFM-1");
        // rows is read in triples of requisition id, requisition entry id and winner id. i / 3
        // numbers the rows 6011, 6012 and 6013.
        for (int i = 0; i < rows.length; i += 3) {
            row(cfm, "entryentity", "id", 6011L + i / 3, "prbillid", rows[i], "prentryid", rows[i + 1],
                    "winsupplier", bill("bd_supplier", (Long) rows[i + 2]),
                    "winprice", new BigDecimal(10 + i), "wintaxprice", new BigDecimal(11 + i));
        }
        save(apply, cfm, bill("bd_supplier", 21L, "number", "S21"), bill("bd_supplier", 22L, "number", "S22"));
    }

    private static List<ConvertOperationResult> push(long... entryIds) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber("sou_bidbillcfm");
        args.setTargetEntityNumber("pm_purorderbill");
        for (long entryId : entryIds) {
            // Each selected row points at bill 601 and names the confirmation entry by its id.
            ListSelectedRow row = new ListSelectedRow(601L);
            row.setEntryPrimaryKeyValue(entryId);
            args.getSelectedRows().add(row);
        }
        return new SouBidCfmBotpSwitchFun().doPush(new PlainFormView(), args);
    }

    @Test
    public void job07PushOncePerWinningSupplier() {
        // Rows 6011 and 6013 are won by supplier 21, and row 6012 by supplier 22.
        seed("501", "5011", 21L, "501", "5012", 22L, "501", "5013", 21L);

        List<ConvertOperationResult> results = push(6011L, 6012L, 6013L);

        // Two winning suppliers give two results and two stored orders.
        assertEquals(2, results.size());
        DynamicObject[] orders = BusinessDataServiceHelper.load("pm_purorderbill", "id", null);
        assertEquals(2, orders.length);
        DynamicObject first = orders[0];
        assertEquals(21L, first.getLong("supplier"));
        assertEquals(2, first.getDynamicObjectCollection("billentry").size());
        // The second line of supplier 21's order comes from row 6013, so it carries price 16, tax
        // price 17 and that entry id. Reading orders[0] as supplier 21's order relies on load
        // returning orders in storage order.
        DynamicObject row = first.getDynamicObjectCollection("billentry").get(1);
        assertEquals(new BigDecimal("16"), row.getBigDecimal("price"));
        assertEquals(new BigDecimal("17"), row.getBigDecimal("taxprice"));
        assertEquals(6013L, row.getLong("soubillentryid"));
        assertEquals("sou_bidbillcfm", row.getString("soubillentity"));
        assertEquals(22L, orders[1].getLong("supplier"));
        // Supplier 22's single line comes from row 6012, with price 13.
        assertEquals(new BigDecimal("13"), orders[1].getDynamicObjectCollection("billentry").get(0).getBigDecimal("price"));
    }

    @Test
    public void rowsNotFromRequisitionLeaveThePushToTheHost() {
        // Row 6012 has no requisition id and entry id 0.
        seed("501", "5011", 21L, "", "0", 22L);
        // With row 6012 selected, doPush returns null. Row 6011 alone is pushed and gives one
        // result.
        assertNull(push(6011L, 6012L));
        assertEquals(1, push(6011L).size());
    }

    @Test
    public void successesHideFailuresWhichShowWhenAllFail() {
        // requisition 999 is not in the store: supplier 22's push fails
        seed("501", "5011", 21L, "999", "9991", 22L);

        // When one supplier's push succeeds and the other fails, only the success is returned.
        List<ConvertOperationResult> results = push(6011L, 6012L);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());

        // When the only push fails, its failed result is returned.
        results = push(6012L);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
    }
}
