package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for ExoPlayer 2.11's deprecated SimpleExoPlayerView, which is a PlayerView.
public final class SimpleExoPlayerView extends PlayerView {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
