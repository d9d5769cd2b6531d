// Stand-in for Firebase Auth's FirebaseAuth: e-mail and password accounts kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.LocalServices;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return LocalServices.instance(FirebaseAuth.class, FirebaseAuth::new);
    }

    /**
     * Firebase Auth keeps accounts in a remote project and reports these failures as
     * FirebaseAuthUserCollisionException or FirebaseAuthWeakPasswordException. Here, accounts live
     * only in this map, and each failure is a plain FirebaseException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException("The e-mail address " + email + " already has an account."));
        } else if (password.length() < 6) {
            return Tasks.forException(new FirebaseException("The password must have at least 6 characters."));
        }
        accounts.put(email, new FirebaseUser(password));
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(unknown(email));
        } else if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseException("The password is wrong for " + email + "."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** No mail goes out: the task only tells whether the account exists. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return accounts.containsKey(email) ? Tasks.forResult(null) : Tasks.forException(unknown(email));
    }

    /** Test hook: verifies the account's address, as following the mailed link would. */
    public void markEmailVerified(String email) {
        accounts.get(email).emailVerified = true;
    }

    private static FirebaseException unknown(String email) {
        return new FirebaseException("There is no account for the e-mail address " + email + ".");
    }
}
