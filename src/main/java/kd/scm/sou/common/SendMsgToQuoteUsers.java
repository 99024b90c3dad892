/*
 * Sender preset whose constructor registers ParseSourceToQuoteUsers as the single recipient
 * source, so recipients come from people on matching quotes.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 报价单消息，发给报价单的创建人、修改人、审核人中已启用的供应商用户
 */
public class SendMsgToQuoteUsers extends SendMsgToNobody {


    public SendMsgToQuoteUsers() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToQuoteUsers());
        super.setiParseEvtSources(iParseEvtSources);
    }

}
