package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2.11's DataSource: only its Factory type is named; MediaPlayer reads the
// media.
public interface DataSource {
    interface Factory {
    }
}
