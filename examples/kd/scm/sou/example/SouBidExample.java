/*
 * Builds three suppliers, each with its own business partner and user, one enabled admin user, and
 * a bid bill with one quote and one supplier row per supplier. Everything the later calls may look
 * up is saved first. It then opens the bid through SouBidBillUtil.setbidBill and saves the bill
 * again. Finally it turns the bill into a one-element JSON array tagged with its business key and
 * passes the same text to the win and fail recipient parsers, printing both maps.
 */
package kd.scm.sou.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.sou.common.SendMsgToFailSupenroll;
import kd.scm.sou.common.SendMsgToWinSupenroll;
import kd.scm.sou.common.SouBidBillUtil;

/**
 * 示例：竞价开标后，取中标与未中标消息的接收人。
 * <p>
 * It does the host's part and no more: it puts a few bills into the host stand-in, opens the bid
 * with {@link SouBidBillUtil#setbidBill}, then hands the bill's JSON to the two message-recipient
 * plug-ins as the message host would, and prints the user ids they answer.
 */
public class SouBidExample {

    public static void main(String[] args) {
        // 三个供应商，各属一个供应客商；供应商 3 的报名用户已禁用，其供应客商有一名已启用的管理员
        DynamicObject[] suppliers = new DynamicObject[3];
        // For i = 0..2 the ids are business partners 11, 12, 13, suppliers 21, 22, 23 and users
        // 31, 32, 33.
        for (int i = 0; i < 3; i++) {
            DynamicObject bizPartner = newBill("bd_bizpartner", 11L + i);
            suppliers[i] = newBill("bd_supplier", 21L + i);
            suppliers[i].set("number", "SUP-0" + (i + 1));
            suppliers[i].set("bizpartner", bizPartner);
            DynamicObject user = newBill("bos_user", 31L + i);
            // Users 31 and 32 get enable "1" and user 33 gets "0".
            user.set("enable", i < 2 ? "1" : "0");
            SaveServiceHelper.save(new DynamicObject[] {suppliers[i], user});
        }
        DynamicObject admin = newBill("pur_supuser", 40L);
        // User 34 is tied to business partner 13, which is the partner of the third supplier (11 +
        // 2), SUP-03.
        admin.set("user", 34L);
        admin.set("bizpartner", 13L);
        admin.set("isadmin", "1");
        admin.set("enable", "1");
        // The quo_bidbill saved here uses id 1001, the same id as the bid bill built below.
        SaveServiceHelper.save(new DynamicObject[] {admin, newBill("quo_bidbill", 1001L)});

        // 竞价单：三家报价，最低价中标
        DynamicObject bidBill = newBill("sou_bidbill", 1001L);
        bidBill.set("billno", "BID-0001");
        bidBill.set("taxtype", "1");
        bidBill.set("quotemode", "1");
        bidBill.set("sumtaxamount", new BigDecimal("10000"));
        bidBill.set("open3", true);
        bidBill.set("open4", true);
        // Index 1 (SUP-02, id 22) quotes 9200, the lowest of 9500, 9200 and 9800.
        String[] amounts = {"9500", "9200", "9800"};
        for (int i = 0; i < 3; i++) {
            DynamicObject quote = bidBill.getDynamicObjectCollection("quoentry").addNew();
            quote.set("quotesupplier", suppliers[i]);
            quote.set("quoteamount", new BigDecimal(amounts[i]));
            // Each quote is stamped 60000 ms (one minute) after the previous one, in array order.
            quote.set("quotedate", new Date(1_700_000_000_000L + i * 60_000L));
            DynamicObject supplierRow = bidBill.getDynamicObjectCollection("supquoentry").addNew();
            supplierRow.set("entrysupplier", suppliers[i]);
            // The enrolment user is a new bos_user object carrying the saved user's id, not the
            // saved object itself.
            supplierRow.set("supenroll", newBill("bos_user", 31L + i));
        }
        SaveServiceHelper.save(new DynamicObject[] {bidBill});

        // setbidBill works on bidBill in memory, so the bill is saved again below and the printed
        // fields are read back from it after the call.
        SouBidBillUtil.setbidBill(bidBill);
        SaveServiceHelper.save(new DynamicObject[] {bidBill});
        System.out.println("winner supplier " + bidBill.getString("supplier") + ", amount " + bidBill.getBigDecimal("bidamount")
                + ", profit " + bidBill.getBigDecimal("bidprofit"));

        // 消息宿主的事件源：单据JSON数组，每张单据带业务主键
        Map<String, Object> billJson = JacksonJsonUtil.fromJson(SerializationUtils.toJsonString(bidBill), Map.class);
        // The key is the primary key as text, "1001" here, and the returned maps are keyed by it.
        billJson.put("businesskey", String.valueOf(bidBill.getPkValue()));
        // The parsers expect a JSON array of bills, so the single bill is wrapped in a list.
        String source = JacksonJsonUtil.toJson(Collections.singletonList(billJson));
        // Both parsers get identical source text and field path, with a null organisation.
        Map<String, Set<Long>> winners = new SendMsgToWinSupenroll()
                .batchParseSourceToOthers("sou_bidbill", source, "supquoentry.entrysupplier", null);
        Map<String, Set<Long>> failed = new SendMsgToFailSupenroll()
                .batchParseSourceToOthers("sou_bidbill", source, "supquoentry.entrysupplier", null);
        System.out.println("win notice to users " + winners);
        System.out.println("fail notice to users " + failed);
    }

    private static DynamicObject newBill(String entity, long id) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        return bill;
    }
}
