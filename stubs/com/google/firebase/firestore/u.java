// Stand-in for Cloud Firestore's QueryDocumentSnapshot (u; c = getId, a = getData).
package com.google.firebase.firestore;

import java.util.Map;

public class u {
    private final String id;
    private final Map<String, Object> data;

    u(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String c() {
        return id;
    }

    public Map<String, Object> a() {
        return data;
    }
}
