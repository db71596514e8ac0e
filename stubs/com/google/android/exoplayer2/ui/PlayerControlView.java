package com.google.android.exoplayer2.ui;

// Stand-in for ExoPlayer 2.11's PlayerControlView: only its VisibilityListener is used, by
// PlayerView's controller.
public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
