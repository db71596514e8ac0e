package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase Storage's StorageTask: holds the progress, success and failure listeners
// and calls them on the main thread; it is in progress until it succeeds or fails.
public class StorageTask<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<>();
    private boolean inProgress = true;

    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        return this;
    }

    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    void progress(T snapshot) {
        main.post(() -> {
            for (OnProgressListener<? super T> listener : progressListeners) {
                listener.onProgress(snapshot);
            }
        });
    }

    void succeed(T snapshot) {
        main.post(() -> {
            inProgress = false;
            for (OnSuccessListener<? super T> listener : successListeners) {
                listener.onSuccess(snapshot);
            }
        });
    }

    void fail(Exception e) {
        main.post(() -> {
            inProgress = false;
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(e);
            }
        });
    }
}
