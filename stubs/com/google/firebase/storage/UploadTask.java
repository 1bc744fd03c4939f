// Stand-in for Firebase Cloud Storage's UploadTask: copies a file's bytes into the storage temp folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        File target = reference.file();
        target.getParentFile().mkdirs();
        try (InputStream in = open(uri); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            target.delete();
            source.setException(e);
            return;
        }
        source.setResult(new TaskSnapshot());
    }

    /** file: URIs are read directly; others through the application's ContentResolver. */
    private static InputStream open(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        // The stand-in is given no Context, so it asks the framework for the running application.
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        InputStream in = app.getContentResolver().openInputStream(uri);
        if (in == null) throw new java.io.FileNotFoundException("Cannot read " + uri);
        return in;
    }

    public class TaskSnapshot {
        TaskSnapshot() {
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}
