package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2.11's DefaultTrackSelector: MediaPlayer chooses the tracks.
public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
