// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalServices;

public class FirebaseUser {

    private final String uid = LocalServices.newId();
    final String password;
    boolean emailVerified;

    FirebaseUser(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail goes out: only FirebaseAuth.markEmailVerified, as the mailed link would, verifies. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
