/*
 * Checks which supplier users each message recipient plug-in returns for quotes and inquiries,
 * keyed by source bill id. The @Before step stores five pur_supuser links, each tying a user to a
 * partner with admin, enable and status flags. Each test then builds source bills whose suppliers
 * reach those partners through supplier(). batchParseSourceToOthers is expected to map each bill
 * id string to a set of user ids, and parseSourceToOthers to return the union of those sets.
 * Expected values are built with keys() and ids(), so comparisons ignore order.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SendMsgToSupAdmin;

/**
 * Jobs 1, 3, 4 and 5: the message recipients the host asks the plug-ins for.
 */
public class SendMsgRecipientsTest extends StandInTest {

    /**
     * Suppliers 21..23 of partners 11..13. Supplier users: 51 admin of 11, 52 user of 11,
     * 53 disabled admin and 54 admin of 12, 55 unaudited user of 13.
     */
    @Before
    public void suppliersAndUsers() {
        // Columns are user id, partner id, isadmin, enable and status. User 53 has enable 0 and
        // user 55 has status A instead of C; these make the disabled and unaudited cases named in
        // the javadoc.
        Object[][] users = {{51L, 11L, "1", "1", "C"}, {52L, 11L, "0", "1", "C"}, {53L, 12L, "1", "0", "C"},
                {54L, 12L, "1", "1", "C"}, {55L, 13L, "0", "1", "A"}};
        for (Object[] u : users) {
            // Each link record takes the user id minus 10 as its own id, so user 51 is stored as
            // pur_supuser 41.
            save(bill("pur_supuser", (Long) u[0] - 10, "user", user((Long) u[0]), "bizpartner", u[1], "isadmin", u[2],
                    "enable", u[3], "status", u[4]));
        }
    }

    /**
     * Supplier N points at partner N - 10, so supplier 21 reaches partner 11 and its users 51 and
     * 52.
     */
    private static DynamicObject supplier(long id) {
        return bill("bd_supplier", id, "bizpartner", bill("bd_bizpartner", id - 10));
    }

    private static DynamicObject user(long id) {
        return bill("bos_user", id);
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Takes alternating key and id-set arguments. Keys go through toString, so 1001 matches the
     * result key "1001". An odd argument count throws ArrayIndexOutOfBoundsException at keyIds[i +
     * 1].
     */
    private static Map<String, Set<Long>> keys(Object... keyIds) {
        Map<String, Set<Long>> map = new HashMap<>();
        for (int i = 0; i < keyIds.length; i += 2) {
            map.put(keyIds[i].toString(), (Set<Long>) keyIds[i + 1]);
        }
        return map;
    }

    private static DynamicObject quote(long id, Object supplier, long creator, long modifier, long auditor) {
        return bill("quo_quote", id, "supplier", supplier, "creator", user(creator), "modifier", user(modifier),
                "auditor", user(auditor));
    }

    @Test
    public void job01EnabledAdminsOfEachBillsSuppliers() {
        // Bill 1001 has supplier 21, whose partner 11 has only 51 as enabled admin, since 52 is
        // not an admin. Bill 1002 reaches partner 12, where 53 is disabled, which leaves 54.
        String source = source(bill("sou_quote", 1001L, "supplier", supplier(21)),
                bill("sou_quote", 1002L, "supplier", supplier(22)));

        assertEquals(keys(1001, ids(51L), 1002, ids(54L)),
                new SendMsgToSupAdmin().batchParseSourceToOthers("sou_quote", source, "supplier", null));
        assertEquals(ids(51L, 54L), new SendMsgToSupAdmin().parseSourceToOthers("sou_quote", source));
    }

    @Test
    public void job03CreatorModifierAuditorElseAdmins() {
        // In quote 2001, creator 52 is an enabled user in status C and is the answer; 55 is
        // unaudited and 53 is disabled. In quote 2002, none of 55, 53 and 56 qualifies (56 has no
        // link record), so partner 12's enabled admin 54 is used instead.
        String source = source(quote(2001L, supplier(21), 52L, 55L, 53L), quote(2002L, supplier(22), 55L, 53L, 56L));

        assertEquals(keys(2001, ids(52L), 2002, ids(54L)),
                new SendMsgToQuoteSups().batchParseSourceToOthers("quo_quote", source, "supplier", null));
        assertEquals(ids(52L, 54L), new SendMsgToQuoteSups().parseSourceToOthers("quo_quote", source));
    }

    @Test
    public void sharedBusinessKeyMergesAndNoQualifyingUserGivesNobody() {
        // Both quotes carry id 2001 and so share one result key. The first quote has only user 55
        // and the second has creator 52. The quote-users plug-in yields just 52, with no admin
        // fallback for the first quote. The admin plug-in unites 51 and 54 from partners 11 and
        // 12.
        String merged = source(quote(2001L, supplier(21), 55L, 55L, 55L), quote(2001L, supplier(22), 52L, 55L, 55L));
        // Partner 13 has no enabled admin, and none of 55, 53 and 56 qualifies. Both plug-ins
        // still return key 2003, with an empty set, rather than dropping it.
        String nobody = source(quote(2003L, supplier(23), 55L, 53L, 56L));

        assertEquals(keys(2001, ids(52L)),
                new SendMsgToQuoteSups().batchParseSourceToOthers("quo_quote", merged, "supplier", null));
        assertEquals(keys(2001, ids(51L, 54L)),
                new SendMsgToSupAdmin().batchParseSourceToOthers("quo_quote", merged, "supplier", null));
        assertEquals(keys(2003, ids()),
                new SendMsgToQuoteSups().batchParseSourceToOthers("quo_quote", nobody, "supplier", null));
        assertEquals(keys(2003, ids()),
                new SendMsgToSupAdmin().batchParseSourceToOthers("quo_quote", nobody, "supplier", null));
    }

    @Test
    public void job04AuditedQuoteUsersPlusAdmins() {
        DynamicObject[] inquiries = {bill("sou_inquiry", 3001L, "billno", "INQ-1"),
                bill("sou_inquiry", 3002L, "billno", "INQ-2")};
        row(inquiries[0], "entryentity", "supplier", supplier(22));
        row(inquiries[1], "entryentity", "supplier", supplier(21));
        // Columns are inquiry number, quote billstatus, the second row's entrystatus, then
        // creator, modifier and auditor. For INQ-1, the two status C quotes give 52 (creator) and
        // 51 (auditor), and the status B quote adds nothing. For INQ-2, the quote whose rows are
        // both B adds nothing. The last quote gives 54, since 53 is disabled and 55 is unaudited.
        Object[][] quotes = {{"INQ-1", "C", "A", 52L, 56L, 56L}, {"INQ-1", "C", "A", 56L, 56L, 51L},
                {"INQ-1", "B", "A", 54L, 54L, 54L},
                {"INQ-2", "C", "B", 52L, 52L, 52L}, {"INQ-2", "C", "A", 53L, 54L, 55L}};
        for (Object[] q : quotes) {
            DynamicObject quote = bill("quo_quote", 0L, "inquiryno", q[0], "billstatus", q[1], "creator", user((Long) q[3]),
                    "modifier", user((Long) q[4]), "auditor", user((Long) q[5]));
            // Every quote's first material row is B, so the second row's status decides whether a
            // quote counts.
            row(quote, "materialentry", "entrystatus", "B");
            row(quote, "materialentry", "entrystatus", q[2]);
            save(quote);
        }
        String source = source(inquiries);

        assertEquals(keys(3001, ids(51L, 52L), 3002, ids(54L)),
                new SendMsgToQuoteUsers().batchParseSourceToOthers("sou_inquiry", source, "entryentity.supplier", null));
        assertEquals(ids(51L, 52L, 54L), new SendMsgToQuoteUsers().parseSourceToOthers("sou_inquiry", source));
        // These are quote users plus each inquiry's supplier admins. For 3001, supplier 22 adds 54
        // to 51 and 52. For 3002, supplier 21 adds 51 to 54.
        assertEquals(keys(3001, ids(51L, 52L, 54L), 3002, ids(51L, 54L)),
                new SendMsgToSupAdminAndQuo().batchParseSourceToOthers("sou_inquiry", source, "entryentity.supplier", null));
    }

    @Test
    public void job05CurrentRoundSuppliersWithoutStatus() {
        DynamicObject inquiry = bill("sou_inquiry", 5001L, "turns", 2);
        // Only this row qualifies: its round 2 equals the head's turns, canshow is true and no
        // supentrystatus is set. The three supplier 22 rows are left out for, in turn, canshow
        // false, round 1 and status A.
        row(inquiry, "entryentity", "supplier", supplier(21), "entryturns", 2, "canshow", true);
        row(inquiry, "entryentity", "supplier", supplier(22), "entryturns", 2, "canshow", false);
        row(inquiry, "entryentity", "supplier", supplier(22), "entryturns", 1, "canshow", true);
        row(inquiry, "entryentity", "supplier", supplier(22), "entryturns", 2, "canshow", true, "supentrystatus", "A");
        save(inquiry);
        String source = source(inquiry);

        assertEquals(keys(5001, ids(51L)),
                new SendMsgToSpecSupAdmin().batchParseSourceToOthers("sou_inquiry", source, "entryentity.supplier", null));
        assertEquals(ids(51L), new SendMsgToSpecSupAdmin().parseSourceToOthers("sou_inquiry", source));
    }
}
