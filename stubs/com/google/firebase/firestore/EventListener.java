// Stand-in for Firestore's EventListener: hears a document's or a query's snapshots.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
