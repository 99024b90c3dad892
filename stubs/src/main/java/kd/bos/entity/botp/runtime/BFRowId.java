package kd.bos.entity.botp.runtime;

import java.util.Objects;

/**
 * Stand-in for the host platform's link-row id: entity, bill id and entry row id.
 */
public class BFRowId {

    private final String entityNumber;
    private final Long billId;
    private final Long entryId;

    public BFRowId(String entityNumber, Long billId, Long entryId) {
        this.entityNumber = entityNumber;
        this.billId = billId;
        this.entryId = entryId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BFRowId)) {
            return false;
        }
        BFRowId row = (BFRowId) other;
        return Objects.equals(entityNumber, row.entityNumber) && Objects.equals(billId, row.billId)
                && Objects.equals(entryId, row.entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityNumber, billId, entryId);
    }
}
