/*
 * Shows a list of posts as cards with the author, decoded title, distance, comment and like
 * counts, time, and a Published or UnPublished label. Each bind picks one of two looks from the
 * media type. A sticker post (media type "null") shows a large emoji in the post image. An image
 * or video post loads a picture or video thumbnail through Picasso behind a spinner and adds a
 * small sticker overlay. A final icon marks the post as world, other type, or shared. Tapping the
 * post image opens PostDetailsActivity with the post id, using the Context captured in
 * onCreateViewHolder.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

import java.util.ArrayList;

public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.MyViewHolder> {

    /**
     * Held by reference; every bind reads its values through postArrayList.get(position), so each
     * row reflects the list as it stood at bind time.
     */
    private ArrayList<Post>postArrayList;
    Context context;


    public MyPostAdapter(ArrayList<Post>postArrayList){
        this.postArrayList = postArrayList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.mypost_listview,parent,false);
        return new MyPostAdapter.MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull final MyPostAdapter.MyViewHolder holder, final int position) {

        // The id is looked up only when tapped, from the position captured at bind. It is passed
        // under the key "id", the same key NotificationAdapter uses to open PostDetailsActivity.
        holder.postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra("id",postArrayList.get(position).getId());
                context.startActivity(intent);
            }
        });

        holder.authorName.setText(postArrayList.get(position).getAuthorName());
        // Only the title goes through Tools.decodeStringUrl; the other text fields are set as the
        // model returns them.
        holder.postTitle.setText(Tools.decodeStringUrl(postArrayList.get(position).getPostTitle()));
        holder.postDistance.setText(postArrayList.get(position).getPostDistance());
        holder.postCommented.setText(postArrayList.get(position).getPostCommented());
        holder.postLiked.setText(postArrayList.get(position).getPostLiked());
        holder.timeAgo.setText(postArrayList.get(position).getTime());

        // Any value other than "1", for example "0", gives the UnPublished label.
        if (postArrayList.get(position).getPublished().equals("1")){
            holder.textPublished.setText("Published");
        }else {
            holder.textPublished.setText("UnPublished");
        }


        // The literal string "null" marks a missing author picture. Any other value is handed to
        // Picasso as the path to load.
        if (postArrayList.get(position).getAuthorImage().equals("null")){
            holder.authorImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
        }else{
            Picasso.get().load(postArrayList.get(position).getAuthorImage()).into(holder.authorImage);
        }

        // A media type of the literal "null" means a sticker-only post. Both branches set the
        // visibility of the post image, spinner, top bar and overlay, and both set the scale type,
        // so a recycled row never keeps that state from its previous post.
        if(postArrayList.get(position).getMediaType().equals("null")){
            // A load still running for the recycled row's earlier post must not land here.
            Picasso.get().cancelRequest(holder.postImage);

            // Each of the five sticker names picks its own emoji drawable for the large post
            // image.
            if (postArrayList.get(position).getPostSticker().equals("happy")){
                holder.
                        postImage.setImageResource(R.drawable.happy_emoji);
            }
            else if (postArrayList.get(position).getPostSticker().equals("laughing")){
                holder.
                        postImage.setImageResource(R.drawable.laughing_emoji);
            }else if (postArrayList.get(position).getPostSticker().equals("sad")){
                holder.
                        postImage.setImageResource(R.drawable.sad_emoji);
            }else if (postArrayList.get(position).getPostSticker().equals("angry")){
                holder.
                        postImage.setImageResource(R.drawable.angry_emoji);
            }else if (postArrayList.get(position).getPostSticker().equals("bored")){
                holder.
                        postImage.setImageResource(R.drawable.bored_emoji);
            }

            holder.postImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.postImage.setVisibility(View.VISIBLE);
            holder.thumbnail_progress.setVisibility(View.GONE);
            holder.topBar.setVisibility(View.VISIBLE);
            // The overlay is hidden here, and the sticker block below never makes it visible
            // again. A sticker post therefore shows its emoji only once, in the large image; that
            // block only swaps the hidden overlay's drawable.
            holder.postSticker.setVisibility(View.GONE);

        } else {

            // Video posts load getVthumbs, and every other non-"null" media type loads
            // getPostImage. Apart from the path, the two branches use the same spinner-then-image
            // pattern.
            if (postArrayList.get(position).getMediaType().equals("video")){
                // The image stays hidden, with the spinner showing, until Picasso reports success.
                // On error the spinner is hidden and the image stays hidden.
                holder.postImage.setVisibility(View.GONE);
                holder.thumbnail_progress.setVisibility(View.VISIBLE);
                Picasso.get().load(postArrayList.get(position).getVthumbs()).into(
                        holder.postImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.postImage.setVisibility(View.VISIBLE);
                                holder.thumbnail_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.thumbnail_progress.setVisibility(View.GONE);

                            }
                        });
            }else{
                holder.postImage.setVisibility(View.GONE);
                holder.thumbnail_progress.setVisibility(View.VISIBLE);
                Picasso.get().load(postArrayList.get(position).getPostImage()).into(
                        holder.postImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.postImage.setVisibility(View.VISIBLE);
                                holder.thumbnail_progress.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError(Exception e) {
                                holder.thumbnail_progress.setVisibility(View.GONE);

                            }
                        });
            }
            // Media posts hide the top bar, show the small sticker overlay and crop to fill the
            // view. Sticker posts fit the emoji inside it.
            holder.topBar.setVisibility(View.GONE);
            holder.postSticker.setVisibility(View.VISIBLE);
            holder.postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The overlay shown for media posts above is hidden here when the post has no sticker.
        if (postArrayList.get(position).getPostSticker().equals("null")){
            holder.postSticker.setVisibility(View.GONE);
        }
        else if (postArrayList.get(position).getPostSticker().equals("happy")){
            holder.postSticker.setImageResource(R.drawable.happy_emoji);
        }
        else if (postArrayList.get(position).getPostSticker().equals("laughing")){
            holder.postSticker.setImageResource(R.drawable.laughing_emoji);
        }else if (postArrayList.get(position).getPostSticker().equals("sad")){
            holder.postSticker.setImageResource(R.drawable.sad_emoji);
        }else if (postArrayList.get(position).getPostSticker().equals("angry")){
            holder.postSticker.setImageResource(R.drawable.angry_emoji);
        }else if (postArrayList.get(position).getPostSticker().equals("bored")){
            holder.postSticker.setImageResource(R.drawable.bored_emoji);
        }

        // A shared id other than "0" always wins: a shared post gets the share icon whatever its
        // type. Only unshared posts split by type, with "world" getting the world icon and any
        // other type the add icon. For example, type "world" with shared id "7" shows the share
        // icon.
        if (postArrayList.get(position).getPostType().equals("world")){
            if (postArrayList.get(position).getSharedId().equals("0")){
                holder.post_type.setImageResource(R.drawable.ic_world_black_24dp);

            }else{
                holder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
            }


        }else{
            if (postArrayList.get(position).getSharedId().equals("0")){
                holder.post_type.setImageResource(R.drawable.ic_add_black_24dp);
            }else{
                holder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
            }
        }

    }

    @Override
    public int getItemCount() {
        return postArrayList.size();
    }



    /**
     * Static holder that caches the card's views once per row. The spinner, top bar and overlay
     * are toggled on each bind rather than set up here.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView authorName;
        ImageView authorImage;
        ImageView postImage;
        ImageView postSticker;
        TextView postTitle;
        TextView postDistance;
        TextView postLiked;
        TextView postCommented;
        /**
         * Declared as a plain View because only its visibility is ever changed.
         */
        View topBar;
        ImageView post_type;
        TextView timeAgo, textPublished;
        SpinKitView thumbnail_progress;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            authorName = itemView.findViewById(R.id.author_title);
            authorImage = itemView.findViewById(R.id.author_image);
            postImage = itemView.findViewById(R.id.post_image);
            postSticker = itemView.findViewById(R.id.post_emoji);
            postTitle = itemView.findViewById(R.id.post_title);
            postDistance = itemView.findViewById(R.id.post_distance);
            postLiked = itemView.findViewById(R.id.post_liked);
            postCommented = itemView.findViewById(R.id.post_commented);
            topBar = itemView.findViewById(R.id.top_bar);
            post_type = itemView.findViewById(R.id.post_type);
            timeAgo = itemView.findViewById(R.id.txt_time_ago);
            textPublished = itemView.findViewById(R.id.txt_published);
            thumbnail_progress = itemView.findViewById(R.id.thumbnail_progress);

        }
    }
}
