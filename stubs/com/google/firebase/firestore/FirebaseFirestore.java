// Stand-in for Firestore's FirebaseFirestore: documents kept in memory, as field maps by path.
package com.google.firebase.firestore;

import com.google.firebase.LocalServices;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    /** Each document's fields by its path, such as "Users/{uid}"; a stored map is never changed. */
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final LocalServices.Watchers watchers = new LocalServices.Watchers();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return LocalServices.instance(FirebaseFirestore.class, FirebaseFirestore::new);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    void write(String path, Map<String, Object> data) {
        documents.put(path, data);
        watchers.changed();
    }
}
