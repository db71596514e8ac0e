package com.google.android.exoplayer2.upstream;

import android.content.Context;

// Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory: MediaPlayer reads the media.
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
