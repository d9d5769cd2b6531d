// Stand-in for Firestore's DocumentReference: a document of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
        this.id = path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents.get(path)));
    }

    /** Replaces the document with the fields (a Map). */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // The data must be a Map: a model object throws ClassCastException here, while Firestore's
        // set also takes custom objects.
        firestore.write(path, new HashMap<>((Map<String, Object>) data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields; fails when the document doesn't exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = firestore.documents.get(path);
        if (fields == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
        }
        fields = new HashMap<>(fields);
        // Keys are stored as given, so a dotted key such as "a.b" becomes one field, while
        // Firestore's update reads it as a path to a nested field.
        fields.putAll(data);
        firestore.write(path, fields);
        return Tasks.forResult(null);
    }

    /** Hears the document until the activity stops. */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        Runnable stop = firestore.watchers.add(() -> firestore.documents.get(path),
                (before, now) -> listener.onEvent(new DocumentSnapshot(id, now), null));
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity stopped) {
                if (stopped == activity) {
                    stop.run();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity other, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity other) {
            }

            @Override
            public void onActivityResumed(Activity other) {
            }

            @Override
            public void onActivityPaused(Activity other) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity other, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity other) {
            }
        });
        return stop::run;
    }
}
