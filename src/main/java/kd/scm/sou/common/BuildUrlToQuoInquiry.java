/*
 * Builds, for each quote in an entity event, a link that opens the quo_inquiry bill whose billno
 * equals the quote's inquiryno. Quote ids come from the event's business keys; two queries resolve
 * quote to inquiry number and inquiry number to inquiry id. The returned map is keyed by quote id
 * with the URL as value.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;

/**
 * 构建竞价报价单的URL，根据源单的单据编号获取目标单据的pkid
 *
 */
public class BuildUrlToQuoInquiry implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> map = new HashMap<>();

        // The cast requires the event to be an EntityEvent; any other KDBizEvent type fails here.
        EntityEvent entityEvent = (EntityEvent)evt;
        String domainContextUrl = UrlService.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();

        List<String> businessKeys = entityEvent.getBusinesskeys();
        // Business keys must be numeric strings; a non-numeric key makes Long.parseLong throw.
        List<Long> pkids = businessKeys.stream().map(businessKey -> Long.parseLong(businessKey)).collect(Collectors.toList());
        DynamicObjectCollection souQuoteDyns = QueryServiceHelper.query("sou_quote", "id,inquiryno",
                new QFilter[]{new QFilter("id", "in", pkids)});
        /*
         * 数据结构如下：
         *  key:         value:
         *    竞价单的billno   竞价单的pkid列表
         */
        Map<String, List<String>> billNoMaps = new HashMap<>(8);
        // inquiryno links a quote to its quo_inquiry bill. Quotes with the same inquiryno all
        // link to that bill.
        for (DynamicObject souQuoteDyn : souQuoteDyns) {
            Long pkid = souQuoteDyn.getLong("id");
            String billno = souQuoteDyn.getString("inquiryno");
            // Example: quotes 101 and 102 with the same inquiryno land in one list, so both
            // receive the same URL below.
            billNoMaps.computeIfAbsent(billno, k -> new ArrayList<>()).add(pkid.toString());
        }
        if (!CollectionUtils.isEmpty(billNoMaps)) {
            List<String> billNoList = new ArrayList<>(8);
            billNoList.addAll(billNoMaps.keySet());
            // Inquiry numbers with no matching quo_inquiry row produce no entry, so their quotes
            // are absent from the result.
            DynamicObjectCollection quoInquiryDyns = QueryServiceHelper.query("quo_inquiry", "id,billno",
                    new QFilter[]{new QFilter("billno", "in", billNoList)});

            for (DynamicObject quoInquiryDyn : quoInquiryDyns) {
                Long pkid = quoInquiryDyn.getLong("id");
                String billno = quoInquiryDyn.getString("billno");
                StringBuilder url = new StringBuilder();
                // The URL carries the tenant account id, the fixed form id quo_inquiry and the
                // inquiry's primary key.
                url.append(domainContextUrl)
                        .append("?accountId=").append(accountId)
                        .append("&formId=").append("quo_inquiry")
                        .append("&pkId=").append(pkid);

                for (String quoteId : billNoMaps.get(billno)) {
                    map.put(quoteId, url.toString());    //需将竞价报价单的单据编号转换为竞价单的pkid，key要对应竞价单的pkid
                }
            }
        }
        return map;
    }

}
