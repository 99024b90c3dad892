/*
 * Builds a bid-confirmation message sender whose only event-source parser is
 * ParseSourceToWinSupenroll, handed to the inherited SendMsgToNobody setter when the object is
 * constructed.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.SendMsgToNobody;

/**
 * 
 * <p>
 * 采购定标消息发送：
 * </p>
 * 
 *
 */
public class SendMsgToWinSupenroll extends SendMsgToNobody {

    public SendMsgToWinSupenroll() {
        List<IParseEvtSource> iParseEvtSources = new ArrayList<IParseEvtSource>();
        iParseEvtSources.add(new ParseSourceToWinSupenroll());
        super.setiParseEvtSources(iParseEvtSources);
    }

}
