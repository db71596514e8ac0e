package com.leo.simplearcloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// Stand-in for SimpleArcLoader: an indeterminate progress view that FlyPost shows while a video
// buffers; the platform's indeterminate ProgressBar draws it.
public class SimpleArcLoader extends ProgressBar {
    public SimpleArcLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
