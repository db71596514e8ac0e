package com.google.firebase.storage;

// Stand-in for Firebase Storage's OnProgressListener.
public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
