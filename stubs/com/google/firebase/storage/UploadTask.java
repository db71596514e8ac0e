package com.google.firebase.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

// Stand-in for Firebase Storage's UploadTask: on a background thread it reads the source and
// writes it to the reference's file in 256 KB chunks, reporting progress after each chunk.
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;

    UploadTask(Callable<InputStream> source, File target) {
        new Thread(() -> {
            try (InputStream in = source.call()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[CHUNK];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                byte[] data = bytes.toByteArray();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int done = 0; done < data.length; ) {
                        int n = Math.min(CHUNK, data.length - done);
                        out.write(data, done, n);
                        done += n;
                        progress(new TaskSnapshot(done, data.length));
                    }
                }
                succeed(new TaskSnapshot(data.length, data.length));
            } catch (Exception e) {
                fail(e);
            }
        }).start();
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
