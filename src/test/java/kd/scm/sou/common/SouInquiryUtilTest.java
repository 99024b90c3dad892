/*
 * Covers SouInquiryUtil's check on whether an inquiry's compare result may be viewed, and its
 * lookups of compare bills for an inquiry by status. verify builds an inquiry with the given bill
 * and business status and names the operation "比价". The check returns "succed" and a message with
 * the operation name filled in.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Job 17: whether a compare result may be opened, and the compare bills of an inquiry by status.
 */
public class SouInquiryUtilTest extends StandInTest {

    private static Map<String, Object> verify(String billStatus, String bizStatus) {
        return SouInquiryUtil.verifyCompareResult(bill("sou_inquiry", 1L, "billstatus", billStatus, "bizstatus", bizStatus),
                "比价");
    }

    private static String[] numbers(DynamicObject[] bills) {
        return Arrays.stream(bills).map(b -> b.getString("billno")).sorted().toArray(String[]::new);
    }

    @Test
    public void job17CompareAccessAndLookup() {
        // Audited (C) and awarded (D) is the passing case.
        assertEquals("true", verify("C", "D").get("succed"));
        save(bill("sou_compare", 1L, "billno", "CMP-1", "inquiryno", "INQ-1", "billstatus", "A"),
                bill("sou_compare", 2L, "billno", "CMP-2", "inquiryno", "INQ-1", "billstatus", "B"),
                bill("sou_compare", 3L, "billno", "CMP-3", "inquiryno", "INQ-1", "billstatus", "C"),
                bill("sou_compare", 4L, "billno", "CMP-4", "inquiryno", "INQ-2", "billstatus", "C"));

        // getCompareData returns the INQ-1 bills in status B and C, and getSavedCompareData
        // returns only the status A one; numbers sorts, so order is not part of the check.
        assertEquals(Arrays.asList("CMP-2", "CMP-3"), Arrays.asList(numbers(SouInquiryUtil.getCompareData("INQ-1"))));
        assertEquals(Arrays.asList("CMP-1"), Arrays.asList(numbers(SouInquiryUtil.getSavedCompareData("INQ-1"))));
    }

    @Test
    public void compareResultNeedsAnAuditedAwardedInquiry() {
        // The audit check comes first: bill status B fails even though the inquiry is awarded.
        Map<String, Object> result = verify("B", "D");
        assertEquals("false", result.get("succed"));
        assertEquals("询价单还没有审核，查看不了比价。", result.get("message"));
        for (String notAwarded : new String[] {"A", "B", "0"}) {
            result = verify("C", notAwarded);
            assertEquals("false", result.get("succed"));
            assertEquals("询价单还没有定标，无法查看比价。", result.get("message"));
        }
        // the one-argument form names the operation after the bill type
        DynamicObject inquiry = bill("sou_inquiry", 1L, "billstatus", "A", "bizstatus", "D");
        // The one-argument form takes the operation name from the entity's display name, so "询价单"
        // fills the message.
        inquiry.getDynamicObjectType().setDisplayName(new LocaleString("询价单"));
        assertEquals("询价单还没有审核，查看不了询价单。", SouInquiryUtil.verifyCompareResult(inquiry).get("message"));
    }
}
