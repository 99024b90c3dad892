/*
 * Builds one inquiry with three rows, four quotes from four suppliers and a compare bill adopting
 * two rows of one quote, then checks the compare write-back. It covers quote row results,
 * confirmed values and bill statuses, the mapping from compare and quote rows back to inquiry
 * rows, the inquiry row status switch, the overall status, and the checks before a new compare
 * round. seed must run first in every test that loads these bills, since it saves what the helpers
 * read. Quote row ids are the quote id plus position, and adopted keys compare rows by the quote
 * row they came from.
 */
package kd.scm.sou.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.sou.common.StandInTest;
import kd.scm.sou.common.entity.CompareWriteBackInquiryEntryInfo;
import kd.scm.sou.common.entity.SouEntryValidateInfo;
import kd.scm.sou.common.entity.SouInquiryValidateInfo;

/**
 * Jobs 19 and 20: a compare written back to quotes and inquiry, and the check for a new round.
 */
public class CompareInfoHelperTest extends StandInTest {

    /**
     * Inquiry 400 (INQ-1) rows 401-403 (401, 402 opened); audited quotes 500 (supplier 21: 501-503 from
     * 401-403, 502 without its inquiry entry), 510 (22: 511, 512 from 401, 402), 520 (23: 521 from 401,
     * 522 from 403), a submitted one 530; compare 600 (CMP-1) adopting 501 and 502 as rows 601, 602.
     */
    private static DynamicObject[] seed() {
        // Rows 401 and 402 are opened (B), row 403 is not (A); turns is 1, which ends every status
        // key below.
        DynamicObject inquiry = bill("sou_inquiry", 400L, "billno", "INQ-1", "bizstatus", "B", "turns", "1");
        for (int i = 1; i <= 3; i++) {
            row(inquiry, "materialentry", "id", 400L + i, "entrybizstatus", i < 3 ? "B" : "A", "materialnametext", "M" + i);
        }
        // Each array is quote id, supplier id, then the inquiry rows it quotes; row ids come out
        // as quote id plus 1, 2, 3, e.g. quote 510 gets 511 for 401 and 512 for 402.
        long[][] quotes = {{500, 21, 401, 402, 403}, {510, 22, 401, 402}, {520, 23, 401, 403}, {530, 24, 401}};
        for (long[] q : quotes) {
            // Quote 530 stays submitted (B); the others are audited (C).
            DynamicObject quote = bill("sou_quote", q[0], "supplier", bill("bd_supplier", q[1]), "inquiryno", "INQ-1",
                    "turns", "1", "billstatus", q[0] == 530 ? "B" : "C");
            for (int i = 2; i < q.length; i++) {
                // Row 502 of quote 500 gets inquiry entry id 0, which is why the relation tests
                // need a tracker link to reach row 402 from it.
                row(quote, "materialentry", "id", q[0] + i - 1, "srcentryid", q[i], "inquiryid", 400L,
                        "inquiryentryid", q[0] == 500 && i == 3 ? 0L : q[i]);
            }
            save(quote);
        }
        DynamicObject compare = bill("sou_compare", 600L, "billno", "CMP-1", "inquiryno", "INQ-1", "billstatus", "A");
        // Row 601 carries the values written back to quote row 501; its tax rate comes from the
        // taxrateid bill's rate 13.
        row(compare, "materialentry", "id", 601L, "srcbillid", "500", "srcentryid", "501", "qty", new BigDecimal("5"),
                "price", new BigDecimal("8"), "taxprice", new BigDecimal("9"), "note", "n",
                "taxrateid", bill("bd_taxrate", 1L, "taxrate", new BigDecimal("13")));
        // Row 602 has no taxrateid, only a plain taxrate of 1, which is what reaches quote row
        // 502.
        row(compare, "materialentry", "id", 602L, "srcbillid", "500", "srcentryid", "502", "taxrate", BigDecimal.ONE);
        save(inquiry, compare);
        return new DynamicObject[] {inquiry, compare};
    }

    /**
     * Keys each compare row by its id minus 100, i.e. by the quote row it adopts in this seed: 601
     * to 501, 602 to 502.
     */
    private static Map<Long, DynamicObject> adopted(DynamicObject compare) {
        Map<Long, DynamicObject> map = new HashMap<>();
        compare.getDynamicObjectCollection("materialentry").forEach(row -> map.put(row.getLong("id") - 100, row));
        return map;
    }

    private static DynamicObject quoteRow(long quoteId, int row) {
        // Reloads the quote so assertions see what the helper saved, not the seeded object.
        return BusinessDataServiceHelper.loadSingle(quoteId, "sou_quote").getDynamicObjectCollection("materialentry").get(row);
    }

    private static String status(long quoteId) {
        return BusinessDataServiceHelper.loadSingle(quoteId, "sou_quote").getString("bizstatus");
    }

    @Test
    public void job19CompareWrittenBackToQuotesAndInquiry() {
        DynamicObject[] bills = seed();
        Set<String> sources = new HashSet<>(Arrays.asList("401", "402"));

        // true writes an adoption; the returned map is keyed by supplier id, inquiry number and
        // turns joined, e.g. 21 + INQ-1 + 1 = 21INQ-11.
        Map<String, String> statuses = CompareInfoHelper.updateQuoteBillInfo(sources, adopted(bills[1]), true);

        Map<String, String> expected = new HashMap<>();
        // Supplier 21's quote has adopted rows and gets D; suppliers 22 and 23 quoted the same
        // inquiry rows without adoption and get E; the submitted quote 530 of supplier 24 gets no
        // key.
        expected.put("21INQ-11", "D");
        expected.put("22INQ-11", "E");
        expected.put("23INQ-11", "E");
        assertEquals(expected, statuses);
        DynamicObject row = quoteRow(500L, 0);
        // Adopted row 501 gets result 1 and the compare row's quantity, prices, note and tax rate
        // as confirmed values.
        assertEquals("1", row.getString("result"));
        assertEquals(Arrays.asList(new BigDecimal("5"), new BigDecimal("8"), new BigDecimal("9"), "n", new BigDecimal("13")),
                Arrays.asList(row.get("cfmqty"), row.get("cfmprice"), row.get("cfmtaxprice"), row.get("cfmnote"), row.get("cfmtaxrate")));
        assertEquals(BigDecimal.ONE, quoteRow(500L, 1).get("cfmtaxrate"));
        // Row 511 was quoted for 401 but not adopted, so its result is 2; quote 530 is not audited
        // and is left untouched.
        assertEquals("2", quoteRow(510L, 0).getString("result"));
        assertNull(quoteRow(530L, 0).get("result"));

        // Row 502 has no inquiry entry id, so this link from inquiry row 402 is what lets the
        // relation reach it.
        BFTrackerServiceHelper.saveLink("sou_inquiry", 400L, 402L, "sou_quote", 500L, 502L);
        Map<Long, CompareWriteBackInquiryEntryInfo> relation = CompareInfoHelper.wrapCompareInquiryRelationByCondition(
                new HashSet<>(Arrays.asList(500L)), adopted(bills[1]), "C");
        // Rows in status B move to C and take the compare's number.
        InquiryBizStatusSwitchHelper.setInquiryEntryBizStatus(bills[0], relation, "B", false);

        for (int i = 0; i < 2; i++) {
            DynamicObject inquiryRow = bills[0].getDynamicObjectCollection("materialentry").get(i);
            assertEquals("C", inquiryRow.getString("entrybizstatus"));
            assertEquals("CMP-1", inquiryRow.getString("comparebillno"));
            // Each relation entry also records the inquiry bill id.
            assertEquals(Long.valueOf(400L), relation.get(inquiryRow.getLong("id")).getInquiryId());
        }
    }

    @Test
    public void withdrawnCompareReopensQuotes() {
        DynamicObject[] bills = seed();
        Map<String, String> statuses = CompareInfoHelper.updateQuoteBillInfo(new HashSet<>(Arrays.asList("401", "402")),
                adopted(bills[1]), false);

        assertEquals("B", statuses.get("21INQ-11"));
        assertEquals("B", status(510L));
        DynamicObject row = quoteRow(500L, 0);
        assertNull(row.get("result"));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("cfmqty")));
    }

    @Test
    public void inquiryRelationRulesAndStatusSwitch() {
        DynamicObject[] bills = seed();
        // without the quote bill ids the unrecorded entry 502 is not traced
        assertEquals(new HashSet<>(Arrays.asList(401L)),
                CompareInfoHelper.wrapCompareInquiryRelationByCondition(null, adopted(bills[1]), "C").keySet());

        Map<Long, Long> expected = new HashMap<>();
        expected.put(601L, 401L);
        expected.put(602L, 402L);
        // Unlike the condition lookup, this maps compare row 602 to inquiry row 402 though quote
        // row 502 has no inquiry entry id.
        assertEquals(expected, CompareInfoHelper.getCompareInquiryRelation(new HashSet<>(Arrays.asList(601L, 602L))));

        // only rows in the previous status change; clearing leaves a blank compare number
        bills[0].getDynamicObjectCollection("materialentry").get(0).set("entrybizstatus", "C");
        Map<Long, CompareWriteBackInquiryEntryInfo> relation = new HashMap<>();
        for (long id : new long[] {401L, 402L, 403L}) {
            CompareWriteBackInquiryEntryInfo info = new CompareWriteBackInquiryEntryInfo();
            // Every relation asks for status B, so a row that stays as it was does so because of
            // the previous-status rule.
            info.setEntrybizstatus("B");
            relation.put(id, info);
        }
        // Previous status C with clearing: row 401 (C) goes back to B with a blank compare number,
        // row 402 (B) is not touched and keeps no compare number, and row 403 keeps A.
        InquiryBizStatusSwitchHelper.setInquiryEntryBizStatus(bills[0], relation, "C", true);
        assertEquals(" ", bills[0].getDynamicObjectCollection("materialentry").get(0).getString("comparebillno"));
        assertEquals("B", bills[0].getDynamicObjectCollection("materialentry").get(0).getString("entrybizstatus"));
        assertNull(bills[0].getDynamicObjectCollection("materialentry").get(1).get("comparebillno"));
        assertEquals("A", bills[0].getDynamicObjectCollection("materialentry").get(2).getString("entrybizstatus"));
    }

    @Test
    public void overallInquiryStatusFromEntryStatuses() {
        // Each pair is the expected overall status, then the entry statuses as letters: A with F
        // gives A, B with C gives G, and D with E, or no status at all, gives null.
        String[][] cases = {{"A", "AF"}, {"F", "FC"}, {"B", "BD"}, {"C", "C"}, {"C", "CD"}, {"G", "BC"}, {"G", "CE"},
            {"D", "D"}, {"E", "E"}, {null, "DE"}, {null, ""}};
        for (String[] c : cases) {
            Set<String> set = new HashSet<>();
            // Turns the letters into a set, so repeated letters would collapse.
            c[1].chars().forEach(ch -> set.add(String.valueOf((char) ch)));
            // The letters string is the assertion message, naming the failing case.
            assertEquals(c[1], c[0], InquiryBizStatusSwitchHelper.calculateOverallStatus(set));
        }
    }

    /**
     * Runs the new-round check on INQ-1 for the given inquiry rows; the third argument is the
     * operation name the refusal messages quote.
     */
    private static Map<String, Object> turn(Long... entryIds) {
        return CompareInfoHelper.wrapTurnParam("INQ-1", new HashSet<>(Arrays.asList(entryIds)), "比价");
    }

    @Test
    public void job20NewRoundCheck() {
        seed();
        // a saved compare of row 401 does not stop it
        Map<String, Object> result = turn();
        assertEquals(true, result.get("success"));
        assertEquals(new HashSet<>(Arrays.asList(401L, 402L)), result.get("inquiryEntryIds"));
        // billid is the inquiry's id, 400.
        assertEquals(400L, result.get("billid"));
    }

    @Test
    public void newRoundRefusedOrNarrowed() {
        DynamicObject[] bills = seed();
        // An unknown inquiry number is refused with a not-found message.
        assertEquals("未找到对应的询价单。", CompareInfoHelper.wrapTurnParam("INQ-9", new HashSet<>(), "比价").get("message"));
        Map<String, Object> result = turn(403L);
        assertEquals(false, result.get("success"));
        // Each refused row adds its row number, material name and a line separator to the message.
        assertEquals("第3行:物料(M3)的行项目状态不是“已开标”，不允许比价。" + System.lineSeparator(), result.get("message"));

        // a submitted compare of row 401 drops it, through the quote row's inquiry entry; 402 goes on
        bills[1].set("billstatus", "B");
        // Row 602 now points at quote row 999, which does not exist, so it no longer blocks 402.
        bills[1].getDynamicObjectCollection("materialentry").get(1).set("srcentryid", "999");
        save(bills[1]);
        DynamicObject quote = BusinessDataServiceHelper.loadSingle(500L, "sou_quote");
        // With srcentryid 999, quote row 501 is tied to 401 only by its inquiryentryid, and the
        // submitted compare still drops row 401.
        quote.getDynamicObjectCollection("materialentry").get(0).set("srcentryid", 999L);
        save(quote);
        result = turn(401L, 402L);
        assertEquals(true, result.get("success"));
        assertEquals(new HashSet<>(Arrays.asList(402L)), result.get("inquiryEntryIds"));

        // A turns value of 100 is refused, with the count quoted in the message.
        bills[0].set("turns", "100");
        save(bills[0]);
        assertEquals("该询价单的报价轮次是第100轮，不允许再进行比价。", turn().get("message"));
        // turns is still 100 here, yet the status message comes back, so the bill's status is
        // checked before its turns.
        bills[0].set("bizstatus", "A");
        save(bills[0]);
        result = turn();
        assertEquals(false, result.get("success"));
        assertEquals("询价单项目状态为已开标才能比价。", result.get("message"));
    }

    @Test
    public void savedCompareOfARowWithoutCompareNumberIsOneNumber() {
        DynamicObject inquiry = bill("sou_inquiry", 400L);
        row(inquiry, "materialentry", "id", 401L, "materialnametext", "M1");
        SouInquiryValidateInfo info = new SouInquiryValidateInfo();
        // Type 2 with a saved status C and compare number CMP-1 for row 401, while the inquiry row
        // has no comparebillno.
        info.setType("2");
        info.setSuccess(true);
        info.setEntryIdPropertyName("id");
        info.setMaterialNamePropertyName("materialnametext");
        info.setCompareNoPropertyName("comparebillno");
        info.getSouEntryValidateInfoMap().put(401L, new SouEntryValidateInfo("C", "CMP-1"));

        SouInquiryValidateInfoHelper.parseSouInquiryValidateInfo(inquiry.getDynamicObjectCollection("materialentry"),
                new HashSet<>(Arrays.asList(401L)), info);

        // The gap between CMP-1 and the row's empty compare number does not fail the check:
        // success stays true and no message is set.
        assertEquals(true, info.getSuccess());
        assertNull(info.getMessage());
    }
}
