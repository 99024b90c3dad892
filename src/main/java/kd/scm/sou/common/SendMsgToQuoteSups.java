/*
 * Sender preset for quote messages to suppliers: the constructor registers ParseSourceToQuoteSups
 * as its single recipient source on the SendMsgToNobody parent.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 系统模板（报价单形状）：<br>
 * 报价单消息，向供应商发送<br>
 */
public class SendMsgToQuoteSups extends SendMsgToNobody {
    public SendMsgToQuoteSups() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToQuoteSups());
        super.setiParseEvtSources(iParseEvtSources);
    }
}
