/*
 * Tests that BuildUrlToQuoInquiry maps each quote business key in an event to a link. The link
 * opens the quo_inquiry bill whose bill number equals the quote's inquiryno.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.bec.model.EntityEvent;

/**
 * Job 6: the bill link the business-event host builds for a quote event.
 */
public class BuildUrlToQuoInquiryTest extends StandInTest {

    /**
     * Builds an event whose business keys are the given quote ids as strings.
     */
    private static EntityEvent event(String... keys) {
        EntityEvent event = new EntityEvent();
        event.setBusinesskeys(Arrays.asList(keys));
        return event;
    }

    @Test
    public void job06QuoteMapsToItsQuoInquiryUrl() {
        save(bill("sou_quote", 6001L, "inquiryno", "INQ-1"), bill("sou_quote", 6002L, "inquiryno", "INQ-2"),
                bill("quo_inquiry", 7001L, "billno", "INQ-1"), bill("quo_inquiry", 7002L, "billno", "INQ-2"));

        // Only 6002 is requested, so 6001 is absent from the result; 6002's inquiry INQ-2 resolves
        // to the link with pkId 7002.
        assertEquals(Collections.singletonMap("6002", "http://localhost:8080/ierp?accountId=1&formId=quo_inquiry&pkId=7002"),
                new BuildUrlToQuoInquiry().buildBillUrl(event("6002")));

        // two quotes of one inquiry each get its link
        save(bill("sou_quote", 6003L, "inquiryno", "INQ-2"));
        // Only the keys are compared here.
        assertEquals(new HashSet<>(Arrays.asList("6002", "6003")),
                new BuildUrlToQuoInquiry().buildBillUrl(event("6002", "6003")).keySet());
    }

    @Test
    public void quoteNotFoundGivesNoUrl() {
        save(bill("quo_inquiry", 7001L, "billno", "INQ-1"));

        // No quote 6001 is saved, so its key is left out and the result is an empty map.
        assertEquals(Collections.emptyMap(), new BuildUrlToQuoInquiry().buildBillUrl(event("6001")));
    }
}
