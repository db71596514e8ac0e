/*
 * Feeds a full-screen vertical feed that mixes posts with native ad slots. getItemViewType marks
 * each item as a post (1) or an ad (2) from its isNativeAd flag, and onCreateViewHolder inflates a
 * matching layout. onBindViewHolder then either fills a post page or requests a fresh ad for the
 * slot. On post pages, taps on the whole item go to the OnItemClickListener given to the
 * constructor, and taps on the avatar or name open the author's profile.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.admob.AdUnifiedListening;
import com.mivotix.flypost.admob.AdsManager;

import java.util.ArrayList;

public class VerticalPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The context passed to the constructor, not the parent's. It is used for color lookups, the
     * ads manager and profile navigation.
     */
    public Context context;
    /**
     * Held by reference, so the caller's changes show once the adapter is notified. Posts and ad
     * placeholders sit in it side by side.
     */
    private ArrayList<Post> datalist;
    /**
     * Invoked directly from each post page's click handler, so a click needs a non-null listener.
     */
    private OnItemClickListener listener;
    /**
     * One Volley request queue for all adapters, so a new adapter on each refresh starts no new one.
     */
    static RequestQueue requestQueue;

    /**
     * Gets the position and post as they were when the page was bound, plus the clicked view.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, Post postModel, View view);
    }

    /**
     * Takes the context used for everything except inflation, which uses the parent's context.
     */
    public VerticalPostAdapter(Context context, ArrayList<Post> postList, OnItemClickListener listener) {
        this.context = context;
        this.datalist = postList;
        this.listener = listener;
        // The first adapter makes the shared Volley request queue from the context it is given.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the post page; every other type, including 2, gets the ad layout.
        if (viewType == 1) {
            // Inflating with no parent drops the layout params from the XML root. Match-parent
            // params are therefore set right after, so each post page fills the list in both
            // directions.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_swipe_video_layout, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new CustomViewHolder(itemView);
        } else {
            // Ad rows inflate against the parent without attaching to it, which keeps their XML
            // size.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_listview_full, parent, false);
            return new AdmobNativeHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same type check as onCreateViewHolder, so a type-1 holder is always a
        // CustomViewHolder and the casts below hold.
        if(getItemViewType(position)==1){
            final Post post = datalist.get(position);
            // Marks this holder as not recyclable, so RecyclerView does not put it back in the
            // pool for reuse by another post.
            holder.setIsRecyclable(false);

            // Every step of filling the page sits inside this try. An exception, such as one from
            // a null field in the post, stops the remaining steps and leaves the page partly
            // filled.
            try {
                ((CustomViewHolder) holder).bind(position, post, listener);
                ((CustomViewHolder) holder).username.setText(post.getAuthorName());
                ((CustomViewHolder) holder).postDetails.setText(Tools.decodeStringUrl(post.getPostTitle()));
                ((CustomViewHolder) holder).postDetails.setSelected(true);
                ((CustomViewHolder) holder).locationText.setText(post.getPostLocation());
                ((CustomViewHolder) holder).locationText.setSelected(true);
                ((CustomViewHolder) holder).locationDetails.setText(post.getPostDistance());
                ((CustomViewHolder) holder).timeDetails.setText(post.getTime());
                ((CustomViewHolder) holder).likeText.setText(post.getPostLiked());
                ((CustomViewHolder) holder).shareText.setText(post.getPostShared());
                ((CustomViewHolder) holder).commentText.setText(post.getPostCommented());
                ((CustomViewHolder) holder).viewText.setText(post.getPostViewed());
                // The author's image goes into the view named soundImage, which also acts as the
                // avatar that opens the profile.
                Picasso.get().load(post.getAuthorImage()).into(((CustomViewHolder) holder).soundImage);

                ((CustomViewHolder) holder).soundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the avatar and the name open the author's profile through
                        // showUserInfo with the post's user id.
                        showUserInfo(post.getUserId());
                    }
                });

                ((CustomViewHolder) holder).username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showUserInfo(post.getUserId());
                    }
                });

                // The media type is matched as text. video shows the player view, the literal
                // string null shows a sticker as the main picture, and anything else is treated as
                // an image URL. Only the player view's visibility is changed here.
                if (post.getMediaType().equals("video")) {
                    ((CustomViewHolder) holder).playerView.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).postImage.setVisibility(View.GONE);
                    ((CustomViewHolder) holder).progressBar.setVisibility(View.GONE);
                } else if (post.getMediaType().equals("null")) {
                    ((CustomViewHolder) holder).playerView.setVisibility(View.GONE);
                    ((CustomViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).progressBar.setVisibility(View.GONE);

                    // Known sticker names map to their emoji, and an unknown name falls back to
                    // the happy emoji.
                    if (post.getPostSticker().equals("happy")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.happy_emoji);
                    } else if (post.getPostSticker().equals("laughing")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.laughing_emoji);
                    } else if (post.getPostSticker().equals("sad")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.sad_emoji);
                    } else if (post.getPostSticker().equals("angry")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.angry_emoji);
                    } else if (post.getPostSticker().equals("bored")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.bored_emoji);
                    } else if (post.getPostSticker().equals("like")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.like_emoji);
                    } else if (post.getPostSticker().equals("dislike")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.dislike_emoji);
                    } else if (post.getPostSticker().equals("love")) {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.love_emoji);
                    } else {
                        ((CustomViewHolder) holder).postImage.setImageResource(R.drawable.happy_emoji);
                    }

                } else {
                    // The progress bar stays visible until the image loads; on error it is
                    // hidden.
                    ((CustomViewHolder) holder).playerView.setVisibility(View.GONE);
                    ((CustomViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    // postImage is made visible only on success, so a failed load keeps whatever
                    // visibility it had.
                    Picasso.get().load(post.getPostImage()).into(((CustomViewHolder) holder).postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((CustomViewHolder) holder).progressBar.setVisibility(View.GONE);
                            ((CustomViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((CustomViewHolder) holder).progressBar.setVisibility(View.GONE);
                        }
                    });
                }
                // The reaction row mirrors the sticker. The string null hides it, known names set
                // an emoji and label, and an unknown name shows Happy. No branch here makes the
                // row visible again.
                if (post.getPostSticker().equals("null")) {
                    ((CustomViewHolder) holder).reactLayout.setVisibility(View.GONE);
                } else if (post.getPostSticker().equals("happy")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.happy_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Happy");
                } else if (post.getPostSticker().equals("laughing")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.laughing_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Laughing");
                } else if (post.getPostSticker().equals("sad")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.sad_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Sad");
                } else if (post.getPostSticker().equals("angry")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.angry_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Angry");
                } else if (post.getPostSticker().equals("bored")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.bored_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Bored");
                } else if (post.getPostSticker().equals("like")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.like_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Like");
                } else if (post.getPostSticker().equals("dislike")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.dislike_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Dislike");
                } else if (post.getPostSticker().equals("love")) {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.love_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Love");
                } else {
                    ((CustomViewHolder) holder).feelingsImage.setImageResource(R.drawable.happy_emoji);
                    ((CustomViewHolder) holder).feelingsText.setText("Happy");
                }

                // Only the exact value world is labeled World; every other post type, including an
                // empty one, shows Regular.
                if (post.getPostType().equals("world")) {
                    ((CustomViewHolder) holder).typeText.setText("World");

                    // A shared id of exactly the string 0 keeps the type's own icon. Any other
                    // value, such as 15, shows the share icon in both branches.
                    if (post.getSharedId().equals("0")) {
                        ((CustomViewHolder) holder).typeImage.setImageResource(R.drawable.ic_world_black_24dp);
                    } else {
                        ((CustomViewHolder) holder).typeImage.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                    }

                } else {
                    ((CustomViewHolder) holder).typeText.setText("Regular");

                    if (post.getSharedId().equals("0")) {
                        ((CustomViewHolder) holder).typeImage.setImageResource(R.drawable.ic_add_black_24dp);
                    } else {
                        ((CustomViewHolder) holder).typeImage.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                    }
                }

                // Only the exact uppercase YES counts as watched; yes or any other value shows NOT
                // WATCHED in grey.
                if (datalist.get(position).getWatchedOrNot().equals("YES")) {
                    ((CustomViewHolder) holder).watchedOrNot.setText("WATCHED");
                    ((CustomViewHolder) holder).watchedOrNot.setTextColor(context.getResources().getColor(R.color.green_700));
                } else {
                    ((CustomViewHolder) holder).watchedOrNot.setText("NOT WATCHED");
                    ((CustomViewHolder) holder).watchedOrNot.setTextColor(context.getResources().getColor(R.color.grey_700));
                }

            } catch (Exception e) {
                // The error is only printed, and binding continues without rethrowing it.
                e.printStackTrace();
            }
        }

        else{
            // Each bind of an ad row builds a new AdsManager and requests its own ad, so scrolling
            // back to a slot asks for another one. The holder is filled only when the listener
            // reports a loaded ad.
            new AdsManager(context).createUnifiedAds(new AdUnifiedListening() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Sets the same white background style as the holder constructor before
                    // handing over the ad.
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                    ((AdmobNativeHolder) holder).templateView.setStyles(styles);
                    ((AdmobNativeHolder) holder).setUnifiedNativeAd(unifiedNativeAd);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item on every call, so the type follows the list's current contents: ads are 2
        // and posts are 1.
        if (datalist.get(position).isNativeAd()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


    /**
     * Holds every view of a post page, looked up once when the page is inflated, so binding only
     * sets values.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView username, postDetails, locationDetails, timeDetails;
        ImageView soundImage, postImage;
        PlayerView playerView;
        TextView typeText, viewText;
        ImageView typeImage;
        ProgressBar progressBar;
        TextView feelingsText;
        ImageView feelingsImage;
        LinearLayout reactLayout;
        TextView locationText;
        TextView likeText, shareText, commentText;
        LinearLayout likeLayout, commentLayout, shareLayout, giftLayout;
        ImageView likeImage;
        TextView watchedOrNot;

        public CustomViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            postDetails = (TextView) view.findViewById(R.id.post_details);
            locationDetails = (TextView) view.findViewById(R.id.location);
            timeDetails = (TextView) view.findViewById(R.id.time_ago);
            soundImage = (ImageView) view.findViewById(R.id.sound_image);
            playerView = (PlayerView) view.findViewById(R.id.playerview);
            postImage = (ImageView) view.findViewById(R.id.post_image);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            typeText = (TextView) view.findViewById(R.id.type_txt);
            viewText = (TextView) view.findViewById(R.id.view_txt);
            typeImage = (ImageView) view.findViewById(R.id.type_image);
            feelingsText = (TextView) view.findViewById(R.id.react_txt);
            feelingsImage = (ImageView) view.findViewById(R.id.react_image);
            reactLayout = (LinearLayout) view.findViewById(R.id.react_layout);
            likeText = (TextView) view.findViewById(R.id.like_txt);
            shareText = (TextView) view.findViewById(R.id.share_txt);
            commentText = (TextView) view.findViewById(R.id.comment_txt);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            shareLayout = (LinearLayout) view.findViewById(R.id.shared_layout);
            giftLayout = (LinearLayout) view.findViewById(R.id.gift_layout);
            likeImage = view.findViewById(R.id.like_image);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            locationText = (TextView) view.findViewById(R.id.location_details);
        }

        /**
         * Replaces the page's click handler on each bind. It captures this bind's position and
         * post, so the listener receives them unchanged on a tap.
         */
        public void bind(final int position, final Post postModel, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, postModel, v);
                }
            });
        }
    }

    /**
     * Opens ProfileActivity with the user id under the userId key. The activity is started from
     * the adapter's context rather than the clicked view's.
     */
    private void showUserInfo(String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Wraps the native ad template. The style is set once on creation, and setUnifiedNativeAd
     * later fills the template with ad content.
     */
    public class AdmobNativeHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;

        public AdmobNativeHolder(View itemView) {
            super(itemView);
            templateView = (TemplateView) itemView.findViewById(R.id.ad_template_sm);
            // The white background is set up front, so the slot has its final look before any ad
            // arrives.
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
            templateView.setStyles(styles);
        }

        public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
            templateView.setNativeAd(unifiedNativeAd);
        }
    }
}
