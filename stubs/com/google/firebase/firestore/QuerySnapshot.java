// Stand-in for Firestore's QuerySnapshot: a query's results, as the changes since its last snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {

    private final List<DocumentChange> changes = new ArrayList<>();

    /**
     * The changes that turn the results before (id to fields, in order; null for none) into now:
     * removals first, then, in the new order, each document added or moved to its index.
     */
    QuerySnapshot(Map<String, Map<String, Object>> before, Map<String, Map<String, Object>> now) {
        if (before == null) {
            before = Collections.emptyMap();
        }
        List<String> working = new ArrayList<>(before.keySet());
        for (Map.Entry<String, Map<String, Object>> document : before.entrySet()) {
            if (!now.containsKey(document.getKey())) {
                int index = working.indexOf(document.getKey());
                working.remove(index);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                        new QueryDocumentSnapshot(document.getKey(), document.getValue()), index, -1));
            }
        }
        int newIndex = 0;
        for (Map.Entry<String, Map<String, Object>> document : now.entrySet()) {
            String id = document.getKey();
            QueryDocumentSnapshot snapshot = new QueryDocumentSnapshot(id, document.getValue());
            int oldIndex = working.indexOf(id);
            if (oldIndex < 0) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, snapshot, -1, newIndex));
                working.add(newIndex, id);
            } else if (oldIndex != newIndex || !document.getValue().equals(before.get(id))) {
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, snapshot, oldIndex, newIndex));
                working.remove(oldIndex);
                working.add(newIndex, id);
            }
            newIndex++;
        }
    }

    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return changes;
    }
}
