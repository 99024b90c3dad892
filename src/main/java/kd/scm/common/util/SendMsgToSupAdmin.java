/*
 * Message sender whose only recipient source is ParseSourceToSupAdmin, registered with the
 * SendMsgToNobody parent in its constructor.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统模板供应商消息：向供应商管理员发送消息
 */
public class SendMsgToSupAdmin extends SendMsgToNobody {
    public SendMsgToSupAdmin() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<>();
        iParseEvtSources.add(new ParseSourceToSupAdmin());
        super.setiParseEvtSources(iParseEvtSources);
    }
}
