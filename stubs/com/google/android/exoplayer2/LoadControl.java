package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2.11's LoadControl: MediaPlayer does its own buffering.
public interface LoadControl {
}
