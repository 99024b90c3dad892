/*
 * Combines other recipient parsers by asking each registered parser in turn and merging the ids
 * they return. With no parsers registered, both methods return empty results and no one receives
 * the message.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 系统模板消息：接收人为已注册解析器解析结果的并集，未注册解析器时不发给任何人
 */
public class SendMsgToNobody implements IParseEvtSource {

    /**
     * Starts empty; the setter replaces the whole list rather than adding to it.
     */
    private List<IParseEvtSource> iParseEvtSources = new ArrayList<>();

    public void setiParseEvtSources(List<IParseEvtSource> iParseEvtSources) {
        this.iParseEvtSources = iParseEvtSources;
    }

    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        Map<String, Set<Long>> userIds = new HashMap<>(8);
        // When two parsers return the same business key, their id sets are merged into one set and
        // duplicate ids collapse.
        for (IParseEvtSource iParseEvtSource : iParseEvtSources) {
            iParseEvtSource.batchParseSourceToOthers(billKey, source, fieldName, bosOrg)
                    .forEach((businessKey, ids) -> userIds.computeIfAbsent(businessKey, key -> new HashSet<>()).addAll(ids));
        }
        return userIds;
    }

    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        Set<Long> userIds = new HashSet<>();
        // An id returned by several parsers appears only once in the result.
        for (IParseEvtSource iParseEvtSource : iParseEvtSources) {
            userIds.addAll(iParseEvtSource.parseSourceToOthers(billKey, source));
        }
        return userIds;
    }
}
