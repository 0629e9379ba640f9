// Stand-in for Cloud Firestore (see FirebaseFirestore): a document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String parent;
    private final String id;

    DocumentReference(FirebaseFirestore store, String parent, String id) {
        this.store = store;
        this.parent = parent;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, parent + "/" + id + "/" + name);
    }

    /** Replaces the whole document with a copy of the object's properties. */
    public Task<Void> set(Object data) {
        store.documents(parent).put(id, FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject());
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.documents(parent).remove(id);
        return Tasks.forResult(null);
    }
}
