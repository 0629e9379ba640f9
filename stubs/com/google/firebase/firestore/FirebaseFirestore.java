// Stand-in for Cloud Firestore, which no registry serves and no server can be had for here:
// an in-memory store, kept for the life of the process, with only the members the app calls.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final Gson GSON = new Gson();

    /** Documents by id, in the order they were written, for each collection path. */
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, JsonObject> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, p -> new LinkedHashMap<>());
    }
}
