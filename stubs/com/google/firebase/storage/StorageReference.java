package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

// Stand-in for Firebase Storage's StorageReference: a path under the local bucket folder; uploads
// write the bytes there and the download URL is the stored file's file:// Uri.
public class StorageReference {
    private final Context context;
    private final File file;

    StorageReference(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(context, new File(file, path));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(() -> new ByteArrayInputStream(bytes), file);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(() -> context.getContentResolver().openInputStream(uri), file);
    }

    public Task<Uri> getDownloadUrl() {
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException(file.getPath()));
    }
}
