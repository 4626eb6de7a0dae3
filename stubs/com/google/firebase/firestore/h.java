// Stand-in for Cloud Firestore's DocumentReference (h; d = set): writes into the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final String collection;
    private final String id;

    h(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> d(Map<String, Object> data) {
        synchronized (FirebaseFirestore.collections) {
            FirebaseFirestore.documents(collection).put(id, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }
}
