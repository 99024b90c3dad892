/*
 * Checks that the ignore-rights save stores compare bills with no rights granted to the user, and
 * that order sync is switched on only by an enabled API record with one exact number.
 */
package kd.scm.sou.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.sou.common.StandInTest;

/**
 * Jobs 29 and 30: save without rights, order sync switch.
 */
public class SaveAndSyncHelperTest extends StandInTest {

    @Test
    public void job29SaveWithoutRights() {
        DynamicObject[] bills = {bill("sou_compare", 1L, "billno", "C-1"), bill("sou_compare", 2L, "billno", "C-2")};
        // Rights were reset and nothing was granted, so this save passing shows rights are not
        // checked.
        OperationResult result = OperateExecuteHelper.triggerSaveBackendIgnoreRights("sou_compare", bills);

        assertTrue(result.isSuccess());
        // Success ids come back in the order the bills were passed.
        assertEquals(Arrays.asList(1L, 2L), result.getSuccessPkIds());
        assertEquals("C-2", BusinessDataServiceHelper.loadSingle(2L, "sou_compare").getString("billno"));
    }

    @Test
    public void job30OrderSyncOnlyWithEnabledApiRecord() {
        String number = "KD_SRM_ORDER-XK-_ASYN_PUR-XKQJ-XKQY-API";
        assertFalse(SouERPOrderSyncHelper.syncOrderByISCAPI());
        // The record with the sync number is disabled and the enabled one has another number, so
        // sync stays off.
        save(bill("isc_apic_by_sf", 1L, "number", number, "enable", false),
                bill("isc_apic_by_sf", 2L, "number", "OTHER-API", "enable", true));
        assertFalse(SouERPOrderSyncHelper.syncOrderByISCAPI());
        // Saving id 1 again as enabled turns sync on.
        save(bill("isc_apic_by_sf", 1L, "number", number, "enable", true));
        assertTrue(SouERPOrderSyncHelper.syncOrderByISCAPI());
    }
}
