package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

/**
 * Stand-in for the host platform's link tracker: it answers from the links (source row ->
 * target row) recorded by the push-down or by a caller.
 */
public class BFTrackerServiceHelper {

    /** Each link: {source row, target row}. */
    private static final List<BFRowId[]> LINKS = new ArrayList<>();

    public static synchronized void saveLink(String sourceEntity, long sourceBillId, long sourceEntryId,
            String targetEntity, long targetBillId, long targetEntryId) {
        LINKS.add(new BFRowId[] {new BFRowId(sourceEntity, sourceBillId, sourceEntryId),
            new BFRowId(targetEntity, targetBillId, targetEntryId)});
    }

    public static synchronized void reset() {
        LINKS.clear();
    }

    public static synchronized Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] billIds) {
        List<Long> bills = Arrays.asList(billIds);
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (BFRowId[] link : LINKS) {
            if (link[0].getEntityNumber().equals(sourceEntity) && bills.contains(link[0].getBillId())) {
                targets.computeIfAbsent(link[1].getEntityNumber(), k -> new HashSet<>()).add(link[1].getBillId());
            }
        }
        return targets;
    }

    /**
     * The entry key and option are ignored here, unlike the platform, which uses the entry key to
     * pick the entry. A target row matches on entity, bill id and entry id alone.
     */
    public static synchronized List<BFRowLinkUpNode> loadLinkUpNodes(String entity, String entryKey, Long[] billIds,
            Long[] entryIds, OperateOption option) {
        List<Long> bills = Arrays.asList(billIds);
        List<Long> entries = Arrays.asList(entryIds);
        Map<BFRowId, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (BFRowId[] link : LINKS) {
            BFRowId target = link[1];
            if (target.getEntityNumber().equals(entity) && bills.contains(target.getBillId())
                    && entries.contains(target.getEntryId())) {
                nodes.computeIfAbsent(target, BFRowLinkUpNode::new).getSNodes()
                        .put(link[0], new BFRowLinkUpNode(link[0]));
            }
        }
        return new ArrayList<>(nodes.values());
    }
}
