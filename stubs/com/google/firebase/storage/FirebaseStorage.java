// Stand-in for Firebase Storage's FirebaseStorage: files kept in the app's files folder.
package com.google.firebase.storage;

import com.google.firebase.LocalServices;

public class FirebaseStorage {

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return LocalServices.instance(FirebaseStorage.class, FirebaseStorage::new);
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
