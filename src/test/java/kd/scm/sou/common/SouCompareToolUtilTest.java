/*
 * Covers SouCompareToolUtil's query for inquiry numbers over t_pur_quote, its quote totals per
 * supplier and its flattening of inquiry entries into rows. quotes() rebuilds the table through
 * plain JDBC on the same "pur" database URL, so every call starts from the same six rows.
 * inquiries() turns alternating key/value arguments into the parameter map. values() reads one
 * field from each returned row.
 */
package kd.scm.sou.common;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Job 18: the compare tool's inquiry numbers (SQL on t_pur_quote), quote totals and inquiry rows.
 */
public class SouCompareToolUtilTest extends StandInTest {

    /** Quotes (inquiry, status, end date, org, inquiry status): INQ-1 twice in org 10. */
    private static void quotes() throws Exception {
        try (Connection c = DriverManager.getConnection(DB.getUrl("pur")); Statement s = c.createStatement()) {
            // Dropping first lets quotes() run again in the same database without duplicating
            // rows.
            s.execute("drop table if exists t_pur_quote");
            s.execute("create table t_pur_quote (finquiryno varchar(20), fbillstatus char(1), FendDate date,"
                    + " FORGID bigint, Fbizstatus char(1))");
            // INQ-1 has two audited (C) rows in org 10 and INQ-2 has one C and one A row in org
            // 10; INQ-3 is in org 20 and JOB-4 in org 0.
            s.execute("insert into t_pur_quote values ('INQ-1','C','2024-01-10',10,'B'), ('INQ-1','C','2024-01-10',10,'B'),"
                    + " ('INQ-2','C','2024-01-20',10,'D'), ('INQ-2','A','2024-01-20',10,'D'), ('INQ-3','C','2024-01-15',20,'B'),"
                    + " ('JOB-4','C','2024-01-15',0,'B')");
        }
    }

    private static List<String> inquiries(Object... conditions) {
        Map<String, Object> param = new HashMap<>();
        for (int i = 0; i < conditions.length; i += 2) {
            param.put((String) conditions[i], conditions[i + 1]);
        }
        return SouCompareToolUtil.getInquiryNoByQuoInfo(param);
    }

    @Test
    public void job18CompareToolData() throws Exception {
        quotes();
        // Every expectation in these tests lists inquiry numbers in descending order, here INQ-2
        // before INQ-1.
        assertEquals(Arrays.asList("INQ-2", "INQ-1"), inquiries("org", 10L));

        DynamicObject supplierA = bill("bd_supplier", 21L, "name", "A", "simplename", "a");
        DynamicObject supplierB = bill("bd_supplier", 22L, "name", "B", "simplename", "b");
        DynamicObject quoteA = bill("sou_quote", 1L, "inquiryno", "INQ-1", "supplier", supplierA);
        row(quoteA, "materialentry", "seq", 1, "taxprice", new BigDecimal("5"), "taxamount", new BigDecimal("50"),
                "price", new BigDecimal("4"), "exrate", new BigDecimal("2"));
        row(quoteA, "materialentry", "seq", 2, "taxprice", new BigDecimal("3"), "taxamount", new BigDecimal("30"),
                "price", new BigDecimal("2"), "exrate", new BigDecimal("2"));
        DynamicObject quoteB = bill("sou_quote", 2L, "inquiryno", "INQ-1", "supplier", supplierB);
        row(quoteB, "materialentry", "seq", 1, "taxprice", new BigDecimal("9"), "taxamount", new BigDecimal("90"),
                "price", new BigDecimal("8"), "exrate", BigDecimal.ONE);
        row(quoteB, "materialentry", "seq", 2, "taxprice", new BigDecimal("1"), "taxamount", new BigDecimal("10"),
                "price", new BigDecimal("1"), "exrate", BigDecimal.ONE);
        save(quoteA, quoteB, bill("sou_quote", 3L, "inquiryno", "INQ-9", "supplier", supplierA));
        // Conditions map a field to an operator and its value.
        Map<String, Map<String, Object>> params = Collections.singletonMap("inquiryno", Collections.singletonMap("=", "INQ-1"));

        // Quote 3 belongs to INQ-9, so the "=" filter leaves only quotes 1 and 2.
        Map<String, Object> data = SouCompareToolUtil.getQuoteByInquiry("sou_quote", params, null);

        // supplier B totals 100, A (50 + 30) * 2 = 160
        DynamicObjectCollection suppliers = (DynamicObjectCollection) data.get("supplier");
        // Suppliers come back by ascending settlement total, B (100) before A (160).
        assertEquals(Arrays.asList(22L, 21L), values(suppliers, "supplier"));
        // The settlement total is taxamount times exrate, summed over the supplier's rows.
        assertEquals(0, new BigDecimal("160").compareTo(suppliers.get(1).getBigDecimal("settletaxamount")));
        assertEquals("a", suppliers.get(1).getString("simplename"));
        // rows by seq, then by settlement tax price
        assertEquals(Arrays.asList(9, 10, 1, 6),
                values((DynamicObjectCollection) data.get("quote"), "settletaxprice"));

        DynamicObject inquiry = bill("sou_inquiry", 400L, "billno", "INQ-1", "org", bill("bd_org", 10L));
        row(inquiry, "materialentry", "qty", BigDecimal.ONE);
        row(inquiry, "materialentry", "qty", BigDecimal.TEN);
        save(inquiry, bill("sou_inquiry", 401L, "billno", "INQ-2"));
        // One row comes back per material entry, each carrying the header id and org; INQ-2 is
        // filtered out.
        DynamicObjectCollection rows = SouCompareToolUtil.getInquiryData("sou_inquiry",
                Collections.singletonMap("billno", Collections.singletonMap("=", "INQ-1")), null);
        assertEquals(Arrays.asList(1, 10), values(rows, "materialentry.qty"));
        assertEquals(Arrays.asList(400L, 400L), values(rows, "id"));
        assertEquals(10L, rows.get(1).getLong("org"));
    }

    private static List<Object> values(DynamicObjectCollection rows, String field) {
        List<Object> values = new ArrayList<>();
        // BigDecimal values become ints so that they compare equal to the Integer literals in the
        // expectations.
        rows.forEach(row -> values.add(row.get(field) instanceof BigDecimal
                ? (Object) ((BigDecimal) row.get(field)).intValue() : row.get(field)));
        return values;
    }

    @Test
    public void inquiryNumbersByEachCondition() throws Exception {
        quotes();
        // INQ-2 also has two rows but only one with status C, so only INQ-1 meets a count of 2.
        assertEquals(Arrays.asList("INQ-1"), inquiries("org", 10L, "quotenum", 2));
        assertEquals(Arrays.asList("INQ-2"), inquiries("org", 10L, "bizstatus", "D"));
        // The inquiry number is matched as a LIKE pattern.
        assertEquals(Arrays.asList("INQ-1"), inquiries("org", 10L, "inquiryno", "%-1"));
        // From 01-11 drops INQ-1 (ending 01-10); an end date of 01-19 drops INQ-2 (ending 01-20).
        assertEquals(Arrays.asList("INQ-2"), inquiries("org", 10L, "fromdate", java.sql.Date.valueOf("2024-01-11")));
        assertEquals(Arrays.asList("INQ-1"), inquiries("org", 10L, "enddate", java.sql.Date.valueOf("2024-01-19")));
        // without an org: the orgs where the user may view both quotes and inquiries
        assertEquals(Arrays.asList("JOB-4"), inquiries());
        PermissionServiceHelper.grant(USER, 10L, "sou_quote", "view");
        PermissionServiceHelper.grant(USER, 20L, "sou_quote", "view");
        PermissionServiceHelper.grant(USER, 20L, "sou_inquiry", "view");
        PermissionServiceHelper.grant(USER, 30L, "sou_inquiry", "view");
        // Org 10 has only quote rights and org 30 only inquiry rights, so org 20 is the only org
        // with both, giving INQ-3.
        assertEquals(Arrays.asList("INQ-3"), inquiries());
        PermissionServiceHelper.grant(USER, 10L, "sou_inquiry", "view");
        // Once org 10 has both rights its inquiries join the result, and the org 0 row is no
        // longer returned.
        assertEquals(Arrays.asList("INQ-3", "INQ-2", "INQ-1"), inquiries());
    }
}
