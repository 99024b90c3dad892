/*
 * Matches entries whose supplier status equals the WINTHEBID value, selecting won-bid recipients.
 */
package kd.scm.sou.common;

import kd.scm.common.enums.SupBidStatusEnum;

/**
 * 系统模板供应商消息：中标消息。
 */
public class ParseSourceToWinSupenroll extends AbstractParseSourceToSupenroll {
    @Override
    String getSupEntryStatus() {
        return SupBidStatusEnum.WINTHEBID.getVal();
    }
}
