// Stand-in for Realtime Database's FirebaseDatabase: a tree kept in memory.
package com.google.firebase.database;

import com.google.firebase.LocalServices;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Nested TreeMaps of text and numbers (null when empty); a write replaces nodes, never changes one. */
    private Object root;
    final LocalServices.Watchers watchers = new LocalServices.Watchers();
    /** What stops each value listener. */
    final Map<ValueEventListener, Runnable> stops = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return LocalServices.instance(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? node(node).get(key) : null;
        }
        return node;
    }

    void write(String path, Object value) {
        root = put(root, path.split("/"), 0, normalize(value));
        watchers.changed();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(Object value) {
        return (Map<String, Object>) value;
    }

    /** A copy of node with value at keys[index..], dropping nodes left empty. */
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        // Keys sort as plain strings, so "10" comes before "2"; Realtime Database puts integer
        // keys first, in number order.
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>(node(node)) : new TreeMap<>();
        Object child = put(copy.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            copy.remove(keys[index]);
        } else {
            copy.put(keys[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * A value that is not a Map is stored as it is, so a model object stays an object here, while
     * Realtime Database stores its properties as child keys.
     */
    private static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            Object childValue = normalize(child.getValue());
            if (childValue != null) {
                copy.put(String.valueOf(child.getKey()), childValue);
            }
        }
        return copy.isEmpty() ? null : copy;
    }
}
