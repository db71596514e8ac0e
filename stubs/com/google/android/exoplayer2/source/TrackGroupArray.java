package com.google.android.exoplayer2.source;

// Stand-in for ExoPlayer 2.11's TrackGroupArray: named in Player.EventListener only.
public final class TrackGroupArray {
}
