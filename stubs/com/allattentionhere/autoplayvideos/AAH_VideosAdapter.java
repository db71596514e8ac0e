package com.allattentionhere.autoplayvideos;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for AutoplayVideos' AAH_VideosAdapter (on androidx): the RecyclerView adapter base of
// AAH_CustomViewHolder rows.
public abstract class AAH_VideosAdapter extends RecyclerView.Adapter<AAH_CustomViewHolder> {
}
