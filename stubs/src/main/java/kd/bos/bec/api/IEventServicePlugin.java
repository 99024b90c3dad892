package kd.bos.bec.api;

import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

/**
 * Stand-in for the host platform's business-event service plugin.
 */
public interface IEventServicePlugin {

    Map<String, String> buildBillUrl(KDBizEvent evt);
}
