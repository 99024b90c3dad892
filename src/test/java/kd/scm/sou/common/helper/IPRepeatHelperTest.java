/*
 * Fills a bid bill's quote rows with supplier ids and IPs, then checks that updateIPCellStyle
 * paints the IP cell red only on rows whose IP another supplier also uses, and that hasRepeatIP
 * reports such a clash.
 */
package kd.scm.sou.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.EntryGrid;
import kd.scm.sou.common.StandInTest;

/**
 * Job 22: the same IP used by different suppliers.
 */
public class IPRepeatHelperTest extends StandInTest {

    @Test
    public void job22RedCellsOnSharedIp() {
        DynamicObject quotes = bill("sou_bidbill", 1L);
        Object[][] rows = {{21L, "10.0.0.1"}, {22L, "10.0.0.2"}, {23L, "10.0.0.1"}, {22L, "10.0.0.2"}};
        for (Object[] r : rows) {
            row(quotes, "quoentry", "supplier", r[0], "ip", r[1]);
        }
        DynamicObjectCollection entries = quotes.getDynamicObjectCollection("quoentry");
        EntryGrid grid = new EntryGrid();
        IPRepeatHelper.updateIPCellStyle(entries, grid, "supplier", "ip");

        Set<Integer> redRows = new HashSet<>();
        for (CellStyle style : grid.getCellStyles()) {
            assertEquals("red", style.getForeColor());
            assertEquals("ip", style.getFieldKey());
            redRows.add(style.getRow());
        }
        // supplier 22 repeating its own IP is no repeat
        assertEquals(new HashSet<>(java.util.Arrays.asList(0, 2)), redRows);
        assertEquals(2, grid.getCellStyles().size());
        assertTrue(IPRepeatHelper.hasRepeatIP(entries, "supplier", "ip"));
        // Rows 1 to 3 hold suppliers 22, 23, 22: each IP has one supplier, so there is no repeat.
        assertFalse(IPRepeatHelper.hasRepeatIP(entries.subList(1, 4), "supplier", "ip"));
    }
}
