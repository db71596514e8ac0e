package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

// Stand-in for Firebase Storage's FirebaseStorage: the bucket is the folder "storage" in the app's
// files dir. The real one takes its context from FirebaseApp; no FirebaseApp is set up here, so the
// process's Application (ActivityThread.currentApplication) gives it.
public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static FirebaseStorage getInstance() {
        try {
            return new FirebaseStorage((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(context, new File(context.getFilesDir(), "storage"));
    }
}
