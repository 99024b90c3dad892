package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's link node: a row and the source rows one level up.
 */
public class BFRowLinkUpNode {

    private final BFRowId rowId;
    private final Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    public BFRowLinkUpNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
        return sNodes;
    }
}
