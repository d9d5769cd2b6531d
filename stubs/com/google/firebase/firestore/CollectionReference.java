// Stand-in for Firestore's CollectionReference: a collection of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalServices;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /** Stores the fields (a Map) as a new document with a new unique id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document(LocalServices.newId());
        document.set(data);
        return Tasks.forResult(document);
    }
}
