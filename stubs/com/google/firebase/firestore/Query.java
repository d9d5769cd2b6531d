// Stand-in for Firestore's Query: a collection's documents, ordered by one field and limited.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Offers only orderBy and limit, unlike Firestore's Query, which also has where filters and
 * cursors.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    /** Keeps the documents that have the field, ordered by it, then by id in the same direction. */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit);
    }

    /**
     * This stub has no positivity check, so a limit of zero gives empty results, while Firestore
     * throws IllegalArgumentException for a limit below one.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, orderField, direction, limit);
    }

    /**
     * The metadataChanges argument is ignored and onEvent always gets a null error, unlike
     * Firestore, which reports failures there.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    EventListener<QuerySnapshot> listener) {
        Runnable stop = firestore.watchers.add(this::results,
                (before, now) -> listener.onEvent(new QuerySnapshot(before, now), null));
        return stop::run;
    }

    /** The results, id to fields, in order. */
    private Map<String, Map<String, Object>> results() {
        Map<String, Map<String, Object>> found = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
            String id = document.getKey().substring(document.getKey().lastIndexOf('/') + 1);
            if (document.getKey().equals(path + "/" + id)
                    && (orderField == null || document.getValue().containsKey(orderField))) {
                found.put(id, document.getValue());
            }
        }
        List<String> ids = new ArrayList<>(found.keySet());
        if (direction == Direction.DESCENDING) {
            Collections.reverse(ids);
        }
        if (orderField != null) {
            @SuppressWarnings("unchecked")
            Comparator<String> byField = Comparator.comparing(id -> (Comparable<Object>) found.get(id).get(orderField));
            ids.sort(direction == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Map<String, Map<String, Object>> results = new LinkedHashMap<>();
        for (String id : ids.subList(0, (int) Math.min(limit, ids.size()))) {
            results.put(id, found.get(id));
        }
        return results;
    }
}
