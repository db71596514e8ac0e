package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2.11's BandwidthMeter: MediaPlayer measures nothing for FlyPost.
public interface BandwidthMeter {
}
