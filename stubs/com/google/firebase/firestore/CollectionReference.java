// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path, id);
    }

    /** A new document under a unique id; nothing is stored until it is set. */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString());
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : store.documents(path).entrySet()) {
            documents.add(new DocumentSnapshot(e.getKey(), e.getValue().deepCopy()));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
