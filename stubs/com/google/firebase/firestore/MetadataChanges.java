// Stand-in for Firestore's MetadataChanges: local data has no metadata-only changes to include.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE
}
