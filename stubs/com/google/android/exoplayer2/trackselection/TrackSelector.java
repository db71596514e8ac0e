package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2.11's TrackSelector: MediaPlayer chooses the tracks.
public abstract class TrackSelector {
}
