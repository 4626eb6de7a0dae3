// Stand-in for Cloud Firestore's CollectionReference: document() and get() over the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(name, documentId);
    }

    /**
     * Answers at once from the in-memory map; the real call may go to the server and can fail.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (FirebaseFirestore.collections) {
            for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.documents(name).entrySet()) {
                documents.add(new QueryDocumentSnapshot(entry.getKey(), new HashMap<>(entry.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
