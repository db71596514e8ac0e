package com.google.android.exoplayer2.source;

import android.net.Uri;

// Stand-in for ExoPlayer 2.11's MediaSource: the URI that SimpleExoPlayer gives to MediaPlayer.
public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no getUri. This stub adds it for SimpleExoPlayer.
     */
    Uri getUri();
}
