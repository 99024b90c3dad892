/*
 * Matches entries whose supplier status equals the FAILTHEBID value, selecting failed-bid
 * recipients.
 */
package kd.scm.sou.common;

import kd.scm.common.enums.SupBidStatusEnum;

/**
 * 系统模板供应商消息：未中标消息
 */
public class ParseSourceToFailSupenroll extends AbstractParseSourceToSupenroll {
    @Override
    String getSupEntryStatus() {
        return SupBidStatusEnum.FAILTHEBID.getVal();
    }
}
