package com.mivotix.flypost.Config;

/**
 * Keep MIN_BUFFER_DURATION no greater than MAX_BUFFER_DURATION. Here 3000 is below 5000.
 */
public class VideoPlayerConfig {
    //Min Buffer Duration
    public static final int MIN_BUFFER_DURATION = 3000;
    //Max Buffer Duration
    public static final int MAX_BUFFER_DURATION = 5000;

    //Min Playback Start Buffer
    public static final int MIN_PLAYBACK_START_BUFFER = 1500;

    //Min Playback Resume Buffer
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 5000;
}
