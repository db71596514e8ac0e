/*
 * Lists recent comments on a post, one row per LatestCommentsOnPost, with the commenter's picture,
 * name, time-ago text and comment. The comment is passed through Tools.decodeStringUrl before it
 * is shown. Tapping either the name or the picture opens ProfileActivity for the commenter through
 * showUserInfo. The Context used for that launch is captured in onCreateViewHolder, so it exists
 * once any row has been created.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.Model.LatestCommentsOnPost;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

import java.util.ArrayList;

public class LatestCommentsOnPostAdapter extends RecyclerView.Adapter<LatestCommentsOnPostAdapter
        .MyViewHolder>{

    /**
     * Held by reference, so getItemCount and every bind read the caller's list directly.
     */
    private ArrayList<LatestCommentsOnPost>latestCommentsOnPosts;
    Context context;

    public LatestCommentsOnPostAdapter(ArrayList<LatestCommentsOnPost> latestCommentsOnPostArrayList){
        this.latestCommentsOnPosts = latestCommentsOnPostArrayList;
    }



    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.profile_comments_listview,parent,false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        Picasso.get().load(latestCommentsOnPosts.get(position).getProfileImage()).into(holder.profileImage);
        holder.profileName.setText(latestCommentsOnPosts.get(position).getUserName());
        holder.timeAgo.setText(latestCommentsOnPosts.get(position).getTimeAgo());
        // Only the comment goes through Tools.decodeStringUrl. The name and time-ago text are set
        // exactly as the model returns them.
        holder.comment.setText(Tools.decodeStringUrl(latestCommentsOnPosts.get(position).getComment()));

        // Both listeners call showUserInfo with the same id, so the name and the picture are two
        // tap targets for one action. The id is looked up at tap time, using the position captured
        // at bind.
        holder.profileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserInfo(latestCommentsOnPosts.get(position).getUserId());

            }
        });

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserInfo(latestCommentsOnPosts.get(position).getUserId());

            }
        });
    }

    private void showUserInfo(String userId) {
        Intent intent;
        intent = new Intent(context, ProfileActivity.class);
        // The key "userId" matches the one FollowingUserAdapter uses for the same activity.
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return latestCommentsOnPosts.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the four views found by id.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView comment, timeAgo;
        TextView profileName;
        CircularImageView profileImage;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            comment =  itemView.findViewById(R.id.comment);
            timeAgo = itemView.findViewById(R.id.time_ago);
            profileName = itemView.findViewById(R.id.user_name);
            profileImage = itemView.findViewById(R.id.profile_image);
        }
    }
}
