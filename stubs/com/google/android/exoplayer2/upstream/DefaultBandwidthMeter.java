package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter: MediaPlayer measures nothing for FlyPost.
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
