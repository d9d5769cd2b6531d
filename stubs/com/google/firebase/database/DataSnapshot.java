// Stand-in for Realtime Database's DataSnapshot: the value at a path (null when nothing is there).
package com.google.firebase.database;

import com.google.firebase.LocalServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.node(value).entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.path.substring(ref.path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Fills a model through its setters from a node's keys, or returns a plain value as it is. */
    public <T> T getValue(Class<T> valueType) {
        return value instanceof Map ? LocalServices.toObject(FirebaseDatabase.node(value), valueType) : valueType.cast(value);
    }
}
