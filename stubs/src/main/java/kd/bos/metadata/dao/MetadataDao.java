package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.FormMetadata;

/**
 * Stand-in for the host platform's metadata store: form metadata by form id, filled by a caller.
 */
public class MetadataDao {

    private static final Map<String, FormMetadata> FORMS = new HashMap<>();

    public static synchronized void save(String formId, FormMetadata meta) {
        FORMS.put(formId, meta);
    }

    public static synchronized FormMetadata readMeta(String formId) {
        return FORMS.get(formId);
    }

    public static synchronized void reset() {
        FORMS.clear();
    }
}
