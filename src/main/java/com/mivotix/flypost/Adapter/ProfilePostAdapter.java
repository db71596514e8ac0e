/*
 * Shows post thumbnails on a profile as rounded images and opens a screen when one is tapped. The
 * post id of each item doubles as a routing key: the value allpost opens the current user's post
 * list, an id containing user opens that user's post list, and anything else opens the post's
 * details. The click handler reads the list at the position captured at bind time.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.MyPostActivity;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Model.ProfilePostThumbnail;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.RoundedCornerTransform;
import com.mivotix.flypost.Utli.Variables;

import java.util.ArrayList;

public class ProfilePostAdapter extends RecyclerView.Adapter<ProfilePostAdapter.MyViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used to start activities from clicks.
     */
    Context context;

    private ArrayList<ProfilePostThumbnail> latestPostOnProfile;

    public ProfilePostAdapter(ArrayList<ProfilePostThumbnail> latestPostOnProfile) {
        this.latestPostOnProfile = latestPostOnProfile;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.profile_post_listview, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RoundedCornerTransform roundedCornerTransform = new RoundedCornerTransform();
        // A new rounded-corner transform is made on each bind, and Picasso applies it before the
        // bitmap lands in the image view.
        Picasso.get().load(latestPostOnProfile.get(position).getThumbnail()).transform(roundedCornerTransform).into(holder.postImage);

        holder.postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The allpost check comes first, and it sends Variables.user_id rather than
                // anything from the item.
                if (latestPostOnProfile.get(position).getPostId().equals("allpost")) {
                    Intent intent = new Intent(context, MyPostActivity.class);
                    intent.putExtra("userId", Variables.user_id);
                    context.startActivity(intent);
                } else if (latestPostOnProfile.get(position).getPostId().contains("user")) {
                    // Every occurrence of user is removed, so user42 becomes 42. The match can be
                    // anywhere in the id, not only at the start.
                    String user_id = latestPostOnProfile.get(position).getPostId().replace("user", "");

                    Intent intent = new Intent(context, MyPostActivity.class);
                    intent.putExtra("userId", user_id);
                    context.startActivity(intent);
                } else {
                    // Any other id is passed unchanged as the id extra.
                    Intent intent = new Intent(context, PostDetailsActivity.class);
                    intent.putExtra("id", latestPostOnProfile.get(position).getPostId());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return latestPostOnProfile.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView postImage;

        public MyViewHolder(View itemView) {
            super(itemView);

            postImage = (ImageView) itemView.findViewById(R.id.post_image);

        }
    }
}
