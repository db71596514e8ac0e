package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2.11's DefaultAllocator: MediaPlayer allocates its own buffers.
public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
