package com.allattentionhere.autoplayvideos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

// Stand-in for AutoplayVideos' AAH_VideoImage: a FrameLayout holding the row's image view, tagged
// "aah_vi" so that AAH_CustomViewHolder finds it.
public class AAH_VideoImage extends FrameLayout {
    private final ImageView imageView;

    public AAH_VideoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("aah_vi");
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    ImageView getImageView() {
        return imageView;
    }
}
