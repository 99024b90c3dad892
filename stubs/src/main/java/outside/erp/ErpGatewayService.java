package outside.erp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;

/**
 * Replaces the external ERP reached through the gateway service {@code erp/gateway/ErpGatewayService}:
 * it answers conversion-rule queries from rules a caller records, and makes purchase orders from
 * the requests (numbers and ids from counters). Requests and answers are JSON texts.
 */
public class ErpGatewayService {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, List<Map<String, Object>>> RULES = new LinkedHashMap<>();
    private static final List<Map<String, Object>> ORDERS = new ArrayList<>();
    private static long orderCount;
    private static long lastId = 7000000L;

    public static synchronized void addRule(String targetBillType, Map<String, Object> rule) {
        RULES.computeIfAbsent(targetBillType, k -> new ArrayList<>()).add(rule);
    }

    public static synchronized void reset() {
        RULES.clear();
        ORDERS.clear();
        orderCount = 0;
        lastId = 7000000L;
    }

    /** The orders made so far: {number, id, botpnumber, billtype, head, lines}. */
    public static synchronized List<Map<String, Object>> getOrders() {
        return new ArrayList<>(ORDERS);
    }

    /** {code, data: {billId, entryId, targetBillType, srctype?}} -> the rules for targetBillType. */
    public synchronized String botpQuery(String json) {
        Map<String, Object> data = map(read(json).get("data"));
        return write(RULES.getOrDefault(String.valueOf(data.get("targetBillType")), Collections.emptyList()));
    }

    /**
     * {code, action, botpnumber, billtype?, data: [{billid, billno, entry: [{entryid, srcbillid,
     * srcentryid, ...}], ...}]} -> {entryid: {billno, billid, entryid} | {error}}.
     */
    public synchronized String souBidToOrder(String json) {
        Map<String, Object> request = read(json);
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Object element : (List<?>) request.get("data")) {
            Map<String, Object> bill = map(element);
            Map<String, Object> order = newOrder(request.get("botpnumber"), request.get("billtype"), bill);
            for (Object item : (List<?>) bill.getOrDefault("entry", Collections.emptyList())) {
                Map<String, Object> entry = map(item);
                String entryId = String.valueOf(entry.get("entryid"));
                answer.put(entryId, line(order, entryId, entry, "srcentryid", "billno", "billid", "entryid"));
            }
        }
        return write(answer);
    }

    /**
     * {code, action, billtype, data: {botpNumber: {botpNumber}, billKey: {head..., entry: {entryId:
     * {srcbillid, srcbillentryid, ...}}}}} -> {billKey: {entryId: {billnumber, XKBillId, XKBillEntryId}
     * | {error}}}, or {code: "404", error} without a conversion rule name.
     */
    public synchronized String toOrder(String json) {
        Map<String, Object> request = read(json);
        Map<String, Object> data = map(request.get("data"));
        Object rule = data.get("botpNumber");
        Object botpNumber = rule instanceof Map ? map(rule).get("botpNumber") : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (empty(botpNumber)) {
            answer.put("code", "404");
            answer.put("error", "no conversion rule given (botpNumber)");
            return write(answer);
        }
        for (Map.Entry<String, Object> billEntry : data.entrySet()) {
            if ("botpNumber".equals(billEntry.getKey())) {
                continue;
            }
            Map<String, Object> bill = map(billEntry.getValue());
            Map<String, Object> order = newOrder(botpNumber, request.get("billtype"), bill);
            Map<String, Object> billAnswer = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : map(bill.getOrDefault("entry", Collections.emptyMap())).entrySet()) {
                billAnswer.put(entry.getKey(), line(order, entry.getKey(), map(entry.getValue()), "srcbillentryid",
                        "billnumber", "XKBillId", "XKBillEntryId"));
            }
            answer.put(billEntry.getKey(), billAnswer);
        }
        return write(answer);
    }

    private static Map<String, Object> newOrder(Object botpNumber, Object billType, Map<String, Object> bill) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("number", String.format("PO%06d", ++orderCount));
        order.put("id", ++lastId);
        order.put("botpnumber", botpNumber);
        order.put("billtype", billType);
        Map<String, Object> head = new LinkedHashMap<>(bill);
        head.remove("entry");
        order.put("head", head);
        order.put("lines", new ArrayList<Map<String, Object>>());
        ORDERS.add(order);
        return order;
    }

    /**
     * Adds a line made for the sending entry to the order and answers {numberKey, idKey, lineIdKey}
     * of it, or {error} when the entry has no source bill or source entry (no line then).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> line(Map<String, Object> order, String entryId, Map<String, Object> entry,
            String srcEntryKey, String numberKey, String idKey, String lineIdKey) {
        if (empty(entry.get("srcbillid")) || empty(entry.get(srcEntryKey))) {
            return Collections.singletonMap("error", "entry " + entryId + " has no source bill");
        }
        Map<String, Object> line = new LinkedHashMap<>(entry);
        line.put("entryid", entryId);
        line.put("id", ++lastId);
        ((List<Map<String, Object>>) order.get("lines")).add(line);
        Map<String, Object> made = new LinkedHashMap<>();
        made.put(numberKey, order.get("number"));
        made.put(idKey, order.get("id"));
        made.put(lineIdKey, line.get("id"));
        return made;
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        if (!(value instanceof Map)) {
            throw new KDException("bad request: expected an object, got " + value);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String json) {
        try {
            return MAPPER.readValue(json, Map.class);
        } catch (IOException e) {
            throw new KDException("bad request: " + e.getMessage(), e);
        }
    }

    private static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
