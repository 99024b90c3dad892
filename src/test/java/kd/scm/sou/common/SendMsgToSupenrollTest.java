/*
 * Opens a three-supplier bid with setbidBill and checks the win and fail enrolment recipients that
 * follow. openedBid stores one enrolled user per supplier and lets the lowest quote win. The tests
 * then read the recipients for bill 1001 from the two plug-ins.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Job 2: the winning and failed-bidder recipients after a bid is opened.
 */
public class SendMsgToSupenrollTest extends StandInTest {

    /** Suppliers 21..23 of partners 11..13, their enrolled users 31..33; user 33 disabled. */
    private DynamicObject openedBid() {
        DynamicObject bid = bill("sou_bidbill", 1001L, "billno", "BID-1", "taxtype", "1", "quotemode", "1",
                "sumtaxamount", new BigDecimal("10000"));
        // Supplier 22's 9200 is the lowest quote. Its enrolled user 32 is the winner, and 31 and
        // 33 are failed bidders.
        String[] amounts = {"9500", "9200", "9800"};
        for (int i = 0; i < 3; i++) {
            DynamicObject supplier = bill("bd_supplier", 21L + i, "bizpartner", bill("bd_bizpartner", 11L + i));
            // Users 31 and 32 are enabled; user 33 (i = 2) is stored with enable 0.
            save(bill("bos_user", 31L + i, "enable", i < 2 ? "1" : "0"));
            row(bid, "quoentry", "quotesupplier", supplier, "quoteamount", new BigDecimal(amounts[i]),
                    "quotedate", new Date(1000L * i));
            row(bid, "supquoentry", "entrysupplier", supplier, "supenroll", bill("bos_user", 31L + i));
        }
        save(bill("quo_bidbill", 1001L), bid);
        // The bid is opened only after both it and its quo_bidbill are stored. This ranks the
        // suppliers and picks 22 before the recipient plug-ins read the bill.
        SouBidBillUtil.setbidBill(bid);
        return bid;
    }

    @Test
    public void job02WinnerAndFailedBiddersAfterBidOpened() {
        // Partner 13, behind supplier 23, gets enabled admin 34 before the bid is opened.
        save(bill("pur_supuser", 40L, "user", 34L, "bizpartner", 13L, "isadmin", "1", "enable", "1"));
        DynamicObject bid = openedBid();

        String source = source(bid);
        assertEquals(Collections.singletonMap("1001", Collections.singleton(32L)), new SendMsgToWinSupenroll()
                .batchParseSourceToOthers("sou_bidbill", source, "supquoentry.entrysupplier", null));
        // user 33 is disabled: its partner's enabled admin 34 takes its place
        assertEquals(Collections.singletonMap("1001", new HashSet<>(Arrays.asList(31L, 34L))), new SendMsgToFailSupenroll()
                .batchParseSourceToOthers("sou_bidbill", source, "supquoentry.entrysupplier", null));
    }

    @Test
    public void disabledBidderWithoutAdminIsDropped() {
        DynamicObject bid = openedBid();

        // No admin record exists here, so disabled user 33 is dropped and only 31 is left among
        // the failed bidders.
        assertEquals(Collections.singleton(31L), new SendMsgToFailSupenroll()
                .batchParseSourceToOthers("sou_bidbill", source(bid), "supquoentry.entrysupplier", null).get("1001"));
    }
}
