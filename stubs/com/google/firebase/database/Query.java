// Stand-in for Realtime Database's Query: the data at a path, or its children whose key equals a value.
package com.google.firebase.database;

import com.google.firebase.LocalServices;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String childKey;
    private final String equalValue;

    Query(FirebaseDatabase database, String path, String childKey, String equalValue) {
        this.database = database;
        this.path = path;
        this.childKey = childKey;
        this.equalValue = equalValue;
    }

    /** Children stay in key order: only equalTo, which keeps children of one value, is served. */
    public Query orderByChild(String key) {
        return new Query(database, path, key, equalValue);
    }

    /** With equalTo, keeps the child of that key. */
    public Query orderByKey() {
        return new Query(database, path, null, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(database, path, childKey, value);
    }

    /** Hears the data now, then after every change that it sees. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.stops.put(listener, database.watchers.add(this::value, (before, now) -> listener.onDataChange(snapshot(now))));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stops.remove(listener).run();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalServices.post(() -> listener.onDataChange(snapshot(value())));
    }

    private DataSnapshot snapshot(Object value) {
        return new DataSnapshot(new DatabaseReference(database, path), value);
    }

    private Object value() {
        Object value = database.read(path);
        if (equalValue == null) {
            return value;
        }
        Map<String, Object> matches = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.node(value).entrySet()) {
                if (childKey == null ? equalValue.equals(child.getKey()) : child.getValue() instanceof Map
                        && equalValue.equals(FirebaseDatabase.node(child.getValue()).get(childKey))) {
                    matches.put(child.getKey(), child.getValue());
                }
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
