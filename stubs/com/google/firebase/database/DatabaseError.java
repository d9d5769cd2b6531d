// Stand-in for Realtime Database's DatabaseError: the in-memory database cancels no listener.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
