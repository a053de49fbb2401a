// Stand-in for the document-store service (not available here): a copy of one document as read,
// or a missing one.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Any stored number as a Long; null when the field is absent. */
    public Long getLong(String field) {
        Number value = data == null ? null : (Number) data.get(field);
        return value == null ? null : value.longValue();
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
