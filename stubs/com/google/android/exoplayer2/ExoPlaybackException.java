package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2.11's ExoPlaybackException: the error SimpleExoPlayer reports, with the
// MediaPlayer failure as its cause.
public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
