package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2.11's TrackSelectionArray: named in Player.EventListener only.
public final class TrackSelectionArray {
}
