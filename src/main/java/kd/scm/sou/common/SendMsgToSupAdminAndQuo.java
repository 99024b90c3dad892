/*
 * Sender preset with two recipient sources: the constructor registers ParseSourceToSupAdmin first
 * and ParseSourceToQuoteUsers second, in that list order, on the SendMsgToNobody parent.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.ParseSourceToSupAdmin;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 系统模板供应商消息：向供应商管理员和报价单的相关用户发送消息
 */
public class SendMsgToSupAdminAndQuo extends SendMsgToNobody {
    public SendMsgToSupAdminAndQuo() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToSupAdmin());
        iParseEvtSources.add(new ParseSourceToQuoteUsers());
        super.setiParseEvtSources(iParseEvtSources);
    }
}
