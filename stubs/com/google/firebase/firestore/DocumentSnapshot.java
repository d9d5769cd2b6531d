// Stand-in for Firestore's DocumentSnapshot: a document's id and fields (null when it doesn't exist).
package com.google.firebase.firestore;

import com.google.firebase.LocalServices;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : LocalServices.toObject(data, valueType);
    }
}
