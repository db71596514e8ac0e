package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

// Stand-in for ExoPlayer 2.11's DefaultLoadControl and its Builder: the builder takes the settings
// FlyPost passes; MediaPlayer does its own buffering, so they are not applied.
public class DefaultLoadControl implements LoadControl {
    public static final class Builder {
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public Builder setTargetBufferBytes(int targetBufferBytes) {
            return this;
        }

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
