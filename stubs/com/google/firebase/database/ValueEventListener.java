// Stand-in for Realtime Database's ValueEventListener: hears the data at a path or query.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
