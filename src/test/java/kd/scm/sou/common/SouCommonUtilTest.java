/*
 * Exercises SouCommonUtil's supplier invitation, master data lookups and requisition bid status
 * update against records saved in the test store. job24 adds picked suppliers to an inquiry and
 * checks both the changed select flags and the appended rows. job25 and the tests after it read
 * names, unit precision and rounding, supplier filters, unit conversions and material service
 * attributes. bidRows() stores requisitions, an open bid, an ended bid and a confirmed bill whose
 * rows point at them. bidStatuses() reads requisitions 200..203 back, so updatePmStatus can be
 * checked under enabled and disabled api configs.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.sou.common.entity.MaterialServiceAttributeInfo;

/**
 * Jobs 24, 25 and 28: inviting suppliers, master data lookups, requisition bid status.
 */
public class SouCommonUtilTest extends StandInTest {

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void job24InviteMoreSuppliers() {
        DynamicObject inquiry = bill("sou_inquiry", 1L, "enddate", new Date(5000L));
        // Columns are supplier id, entrycount, supentrystatus and supplierbizstatus. Supplier 21
        // has two rows, with counts 2 and 1.
        Object[][] old = {{21L, 2, "", ""}, {21L, 1, "", ""}, {22L, 3, "C", "A"}, {23L, 1, "C", "B"}, {24L, 1, "", ""}};
        for (Object[] r : old) {
            row(inquiry, "entryentity", "supplier", r[0], "entrycount", r[1], "supentrystatus", r[2],
                    "supplierbizstatus", r[3], "isshowselect", true);
        }
        DynamicObject picked = bill("sou_addsupplier", 2L);
        // Id 0 makes a row with a null supplier, which is skipped and missing from the returned
        // keys.
        for (long supplier : new long[] {21L, 24L, 25L, 0L}) {
            row(picked, "entryentity", "suppliernumber", supplier == 0 ? null : bill("bd_supplier", supplier));
        }
        // Passes turn "2" and a maximum count of 2. The result is keyed by supplier id string.
        Map<String, DynamicObject> chosen = SouCommonUtil.dealQuoteSupplier(inquiry,
                picked.getDynamicObjectCollection("entryentity"), "2", 2);

        assertEquals(new HashSet<>(Arrays.asList("21", "24", "25")), chosen.keySet());
        DynamicObjectCollection rows = inquiry.getDynamicObjectCollection("entryentity");
        List<Object> flags = new ArrayList<>();
        List<Object> added = new ArrayList<>();
        // Supplier 24 is also chosen again and loses the flag. The three appended rows start with
        // the flag set.
        for (DynamicObject row : rows) {
            flags.add(row.get("isshowselect"));
            // Rows past the five old ones are the appended rows.
            if (rows.indexOf(row) >= old.length) {
                added.add(Arrays.asList(row.getLong("supplier_id"), row.get("entryturns"), row.get("entrycount"),
                        row.get("supdeadline"), row.get("supentrystatus")));
            }
        }
        // 21 (chosen again) and 22 (status set, not B) lose the select flag; 23 keeps it
        assertEquals(Arrays.asList(false, false, false, true, false, true, true, true), flags);
        // Appended rows take turn "2", the inquiry's end date as deadline and an empty status.
        // Supplier 24's count is its old 1 plus 1, and supplier 25, being new, starts at 1.
        Date end = new Date(5000L);
        // supplier 21's highest count 2 + 1 is cut to the maximum 2
        assertEquals(Arrays.asList(Arrays.asList(21L, "2", 2, end, ""), Arrays.asList(24L, "2", 2, end, ""),
                Arrays.asList(25L, "2", 1, end, "")), added);
    }

    @Test
    public void job25MasterDataLookups() {
        // Unit 2 has precision 3 and precisionaccount 2, which maps to FLOOR. Line type 010
        // carries service attribute 40.
        save(bill("bd_material", 1L, "name", "Steel"), bill("bd_measureunits", 2L, "name", "kg", "precision", 3,
                "precisionaccount", 2), bill("bd_linetype", 3L, "number", "010", "serviceattribute", 40L));
        for (long[] c : new long[][] {{5, 7}, {8, 5}, {7, 9}}) {
            // Ids 57, 85 and 79 combine the source and target units, so each conversion record
            // gets its own id.
            save(bill("bd_measureunitconv", c[0] * 10 + c[1], "srcmuid", c[0], "desmuid", c[1]));
        }
        for (long[] m : new long[][] {{1, 5}, {1, 7}, {3, 5}}) {
            // Material 1 has units 5 and 7. Material 3's unit 5 must not show up for material 1.
            save(bill("bd_multimeasureunit", m[0] * 10 + m[1], "materialid", m[0], "measureunitid", m[1]));
        }
        for (long s = 1; s <= 3; s++) {
            // Suppliers 21, 22 and 23 get supplier_status 1, 2 and 3.
            save(bill("bd_supplier", 20L + s, "supplier_status", s));
        }

        assertEquals("Steel", SouCommonUtil.getMaterialName(1L));
        // An unknown material gives an empty name rather than null.
        assertEquals("", SouCommonUtil.getMaterialName(9L));
        assertEquals("kg", SouCommonUtil.getUnitName(2L));
        Map<String, Object> unit = new HashMap<>();
        unit.put("name", "kg");
        unit.put("precision", 3);
        unit.put("roundingMode", RoundingMode.FLOOR);
        assertEquals(unit, SouCommonUtil.getUnitInfo(2L));
        Set<Long> valid = new HashSet<>();
        // The filter lets suppliers 21 and 22 through and drops supplier 23, whose status is 3.
        for (DynamicObject s : QueryServiceHelper.query("bd_supplier", "id", SouCommonUtil.validSupFilter().toArray())) {
            valid.add(s.getLong("id"));
        }
        assertEquals(ids(21L, 22L), valid);
        Map<Long, Set<Long>> convs = new HashMap<>();
        convs.put(5L, ids(7L, 8L));
        convs.put(7L, ids(5L));
        convs.put(8L, ids(5L));
        // Conversions between the two id sets are indexed in both directions. The records 5 to 7
        // and 8 to 5 give 5 -> {7, 8}, 7 -> {5} and 8 -> {5}. The record 7 to 9 is left out, since
        // 9 is in neither set.
        assertEquals(convs, SouCommonUtil.cacheUnitConvs(ids(5L), ids(7L, 8L)));
        assertEquals(Collections.singletonMap(1L, ids(5L, 7L)), SouCommonUtil.cacheMaterialUnits(ids(1L)));
        assertEquals(40L, SouCommonUtil.queryLineTypeServiceAttribute(Collections.singleton("010")).get("010")
                .getLong("serviceattribute"));
    }

    @Test
    public void unitRoundingModesAndMissingUnit() {
        RoundingMode[] expected = {RoundingMode.HALF_UP, RoundingMode.HALF_UP, RoundingMode.FLOOR,
            RoundingMode.CEILING};
        // precisionaccount 0 and 1 give HALF_UP, 2 gives FLOOR and 3 gives CEILING. Unit 2 is
        // saved again each round with the new value.
        for (int account = 0; account < expected.length; account++) {
            save(bill("bd_measureunits", 2L, "precisionaccount", account));
            assertEquals(expected[account], SouCommonUtil.getUnitInfo(2L).get("roundingMode"));
        }
        // A missing unit yields an empty map.
        assertTrue(SouCommonUtil.getUnitInfo(9L).isEmpty());
    }

    /** Material 1 numbered M-1 with service attributes 41 and 42 of its own; 43 in its common data. */
    @Test
    public void materialServiceAttributesWithAndWithoutMaterialCommon() {
        DynamicObject material = bill("bd_material", 1L, "number", "M-1", "name", "Steel", "baseunit", 2L,
                "status", "C", "enable", "1");
        row(material, "serviceattribute", "fbasedataid", 41L);
        row(material, "serviceattribute", "fbasedataid", 42L);
        DynamicObject common = bill("bd_materialcommon", 9L, "masterid", 1L);
        row(common, "serviceattribute", "fbasedataid", 43L);
        // Storing only a bd_other entity object leaves isXKGalaxy false, so the material's own
        // attributes are used.
        save(material, common, bill("bos_entityobject", 8L, "number", "bd_other"));

        assertFalse(SouCommonUtil.isXKGalaxy());
        MaterialServiceAttributeInfo info = SouCommonUtil.queryMaterialInfoByNumber(Collections.singleton("M-1"), 5L)
                .get("M-1");
        assertEquals(1L, info.getId());
        assertEquals(ids(41L, 42L), info.getServiceAttributeInfo());

        // Once a bd_materialcommon entity object exists, isXKGalaxy turns true. The attributes
        // then come from the common record linked by masterid.
        save(bill("bos_entityobject", 7L, "number", "bd_materialcommon"));
        assertTrue(SouCommonUtil.isXKGalaxy());
        assertEquals(ids(43L), SouCommonUtil.queryMaterialInfoByNumber(Collections.singleton("M-1"), 5L).get("M-1")
                .getServiceAttributeInfo());
    }

    /** Requisitions 200..202 in status A; 201 is held by an open bid, 202's bid has ended. */
    private DynamicObjectCollection bidRows() {
        // Bid 500 in status D still holds requisition 201; bid 501 in status G has ended for
        // requisition 202.
        DynamicObject open = bill("sou_bidbill", 500L, "bidstatus", "D");
        row(open, "materialentry", "prbillid", "201");
        DynamicObject ended = bill("sou_bidbill", 501L, "bidstatus", "G");
        row(ended, "materialentry", "prbillid", "202");
        save(open, ended);
        DynamicObject confirmed = bill("sou_bidbill", 502L);
        // Requisition 200 appears twice to cover a repeated source. All four of these rows name
        // pm_purapplybill as the source type.
        for (String src : new String[] {"200", "201", "202", "200"}) {
            save(bill("pm_purapplybill", Long.parseLong(src), "bidstatus", "A"));
            row(confirmed, "entryentity", "srcbilltype", "pm_purapplybill", "srcbillid", src);
        }
        // Requisition 203 is stored too, but this row names pm_purorderbill as its source type, so
        // 203 keeps status A.
        row(confirmed, "entryentity", "srcbilltype", "pm_purorderbill", "srcbillid", "203");
        save(bill("pm_purapplybill", 203L, "bidstatus", "A"));
        return confirmed.getDynamicObjectCollection("entryentity");
    }

    private static List<String> bidStatuses() {
        List<String> statuses = new ArrayList<>();
        // Reads the bidstatus of requisitions 200, 201, 202 and 203, in that order.
        for (long id = 200; id <= 203; id++) {
            statuses.add(BusinessDataServiceHelper.loadSingle(id, "pm_purapplybill").getString("bidstatus"));
        }
        return statuses;
    }

    @Test
    public void job28RequisitionsWithoutOpenBidSetToB() {
        // With an enabled CQ config, 200 and 202 move to B. 201 stays A because open bid 500 holds
        // it, and 203 also stays A.
        save(bill("pbd_apiconfig", 1L, "type", "CQ", "enable", "1"));
        SouCommonUtil.updatePmStatus(bidRows());
        assertEquals(Arrays.asList("B", "A", "B", "A"), bidStatuses());
    }

    @Test
    public void noEnabledCqConfigLeavesRequisitions() {
        // CQ is disabled and only XK is enabled, so no requisition changes.
        save(bill("pbd_apiconfig", 1L, "type", "CQ", "enable", "0"), bill("pbd_apiconfig", 2L, "type", "XK",
                "enable", "1"));
        SouCommonUtil.updatePmStatus(bidRows());
        assertEquals(Arrays.asList("A", "A", "A", "A"), bidStatuses());
    }
}
