package com.google.android.exoplayer2.extractor;

// Stand-in for ExoPlayer 2.11's ExtractorsFactory: MediaPlayer extracts the media itself.
public interface ExtractorsFactory {
}
