/*
 * Sender preset for failed-bid messages: its constructor registers ParseSourceToFailSupenroll as
 * the single recipient source with the SendMsgToNobody parent.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 系统模板供应商消息：未中标消息
 */
public class SendMsgToFailSupenroll extends SendMsgToNobody {
    public SendMsgToFailSupenroll() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToFailSupenroll());
        super.setiParseEvtSources(iParseEvtSources);
    }
}
