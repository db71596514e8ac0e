/*
 * Shows a list of followed users, one row per FollowingUserModel, each with a name and a picture
 * loaded through Picasso. Tapping a row's showProfile layout opens ProfileActivity for that user.
 * onCreateViewHolder inflates each row and records the parent's context, which showUserInfo later
 * needs to start the activity.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.Model.FollowingUserModel;
import com.mivotix.flypost.R;

import java.util.ArrayList;

public class FollowingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<FollowingUserModel> arrayList;
    /**
     * Set from the parent in onCreateViewHolder. It is null until the first row has been created,
     * and every click handler relies on it.
     */
    Context context;


    public FollowingUserAdapter(ArrayList<FollowingUserModel> arrayList) {
        this.arrayList = arrayList;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.following_profile_listview,parent,false);
        return new FollowingUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder returns a FollowingUserViewHolder for every
        // view type.
        FollowingUserViewHolder userViewHolder = (FollowingUserViewHolder)holder;
        userViewHolder.userName.setText(arrayList.get(position).getUserName());

        Picasso.get().load(arrayList.get(position).getUserImage())
                .into(userViewHolder.userImage);

        // The listener keeps the position from this bind and looks up the user id only when
        // tapped. It reads whatever entry sits at that index of the list at click time.
        userViewHolder.showProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserInfo(arrayList.get(position).getUserId());
            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }



    private void showUserInfo(String userId){
        Intent intent = new Intent(context,ProfileActivity.class);
        // The id travels under the key "userId", the same key LatestCommentsOnPostAdapter uses
        // when it opens ProfileActivity.
        intent.putExtra("userId",userId);
        context.startActivity(intent);
    }

    private class FollowingUserViewHolder extends RecyclerView.ViewHolder{

        TextView userName;
        ImageView userImage;
        LinearLayout showProfile;

        public FollowingUserViewHolder(@NonNull View itemView) {
            super(itemView);

            userName = (TextView)itemView.findViewById(R.id.profileName_view);
            userImage = (ImageView)itemView.findViewById(R.id.profileImage_view);
            showProfile = (LinearLayout) itemView.findViewById(R.id.showProfile);

        }
    }

}
