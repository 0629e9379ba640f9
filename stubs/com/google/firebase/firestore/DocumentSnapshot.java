// Stand-in for Cloud Firestore (see FirebaseFirestore): a read copy of one stored document.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final String id;
    private final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> type) {
        return FirebaseFirestore.GSON.fromJson(data, type);
    }
}
