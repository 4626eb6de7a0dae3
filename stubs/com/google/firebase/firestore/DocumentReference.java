// Stand-in for Cloud Firestore's DocumentReference: set() writes into the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /**
     * Stores a shallow copy at once and returns an already finished task, whereas Firestore's task
     * completes only once the write is committed on the backend.
     */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (FirebaseFirestore.collections) {
            FirebaseFirestore.documents(collection).put(id, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }
}
