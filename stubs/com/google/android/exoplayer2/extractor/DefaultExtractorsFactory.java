package com.google.android.exoplayer2.extractor;

// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory: MediaPlayer extracts the media itself.
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
