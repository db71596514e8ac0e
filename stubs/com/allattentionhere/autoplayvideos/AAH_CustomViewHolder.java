package com.allattentionhere.autoplayvideos;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for AutoplayVideos' AAH_CustomViewHolder (on androidx): keeps the row's image and
// video URLs and its play, pause, mute and looping state; it renders no video. playVideo starts
// only a row with a video URL ("null" means none) and then calls videoStarted.
public class AAH_CustomViewHolder extends RecyclerView.ViewHolder {
    private final AAH_VideoImage videoImage;
    private String imageUrl;
    private String videoUrl;
    private boolean looping, muted, playing, paused;

    public AAH_CustomViewHolder(View itemView) {
        super(itemView);
        videoImage = itemView.findViewWithTag("aah_vi");
    }

    public ImageView getAAH_ImageView() {
        return videoImage.getImageView();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void muteVideo() {
        muted = true;
    }

    public void unmuteVideo() {
        muted = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void playVideo() {
        playing = videoUrl != null && !videoUrl.equals("null");
        if (playing) {
            videoStarted();
        }
    }

    public void pauseVideo() {
        playing = false;
    }

    public void videoStarted() {
    }
}
