package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's control metadata: a key and a name.
 */
public class ControlAp<T> {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
