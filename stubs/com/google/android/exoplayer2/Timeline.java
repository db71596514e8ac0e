package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2.11's Timeline: FlyPost only creates a Timeline.Window.
public abstract class Timeline {
    public static final class Window {
    }
}
