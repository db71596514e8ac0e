package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2.11's PlaybackParameters: named in Player.EventListener only.
public final class PlaybackParameters {
}
