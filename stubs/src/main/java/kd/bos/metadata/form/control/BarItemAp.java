package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.DropdownItem;

/**
 * Stand-in for the host platform's toolbar item metadata: an operation key and drop-down items.
 */
public class BarItemAp extends ButtonAp {

    private String operationKey;
    private final List<DropdownItem> dropdownItems = new ArrayList<>();

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
}
