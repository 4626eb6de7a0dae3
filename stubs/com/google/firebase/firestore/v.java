// Stand-in for Cloud Firestore's QuerySnapshot (v): the documents of one query.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public class v implements Iterable<u> {
    private final List<u> documents;

    v(List<u> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<u> iterator() {
        return documents.iterator();
    }
}
