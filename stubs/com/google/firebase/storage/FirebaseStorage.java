// Stand-in for Firebase Cloud Storage (a file hosting service, not rebuilt): keeps uploaded files in a temp folder.
package com.google.firebase.storage;

import java.io.File;
import java.util.UUID;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "ridriver-storage-" + UUID.randomUUID()));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
