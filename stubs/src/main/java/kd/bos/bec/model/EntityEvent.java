package kd.bos.bec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's entity event: the keys of the bills concerned.
 */
public class EntityEvent extends KDBizEvent {

    private List<String> businesskeys = new ArrayList<>();

    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }
}
