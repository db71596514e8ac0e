package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2.11's TrackSelection: only its Factory type is named.
public interface TrackSelection {
    interface Factory {
    }
}
