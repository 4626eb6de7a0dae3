// Stand-in for Cloud Firestore's CollectionReference (b = get, k = document).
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

    public h k(String documentId) {
        return new h(name, documentId);
    }

    public Task<v> b() {
        List<u> documents = new ArrayList<>();
        synchronized (FirebaseFirestore.collections) {
            for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.documents(name).entrySet()) {
                documents.add(new u(entry.getKey(), new HashMap<>(entry.getValue())));
            }
        }
        return Tasks.forResult(new v(documents));
    }
}
