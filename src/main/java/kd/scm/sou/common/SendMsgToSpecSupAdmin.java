/*
 * Sender preset whose constructor registers ParseSourceToSpecSupAdmin as its only recipient
 * source, targeting admins of current-round suppliers that have no status.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 向询价单当前轮次中尚无供应商状态的供应商的已启用管理员发送消息
 */
public class SendMsgToSpecSupAdmin extends SendMsgToNobody {
    public SendMsgToSpecSupAdmin() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToSpecSupAdmin());
        super.setiParseEvtSources(iParseEvtSources);
    }
}
