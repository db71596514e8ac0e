package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

// Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection: only its Factory is created; MediaPlayer
// chooses the tracks.
public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
