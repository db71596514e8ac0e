package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

// Stand-in for SignSeekBar: a platform SeekBar; getProgress() is the value the user set (the post
// area in km that CreatePostAroundTheWorldNew sends).
public class SignSeekBar extends SeekBar {
    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
