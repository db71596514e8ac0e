/*
 * Binds a feed list in which each entry is either a post or a placeholder for a native ad, on top
 * of the autoplay-video adapter base class. getItemViewType checks isNativeAd on each entry,
 * onCreateViewHolder picks the matching layout and holder from that type, and onBindViewHolder
 * fills the row. Post rows take one of three forms by media type: a large sticker, a still image,
 * or a video played through the app's caching proxy with a thumbnail, muted and looping by
 * default. Ad rows request one native ad per bind and show it in a template view once it loads.
 * Taps on a post, its author name or its avatar open the detail or profile screens through the
 * adapter's context.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allattentionhere.autoplayvideos.AAH_CustomViewHolder;
import com.allattentionhere.autoplayvideos.AAH_VideosAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.App;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.admob.AdUnifiedListening;
import com.mivotix.flypost.admob.AdsManager;

import java.util.List;

public class AutoPlayVideoPostAdapter extends AAH_VideosAdapter {
    /**
     * The caller's list itself, not a copy; positions index it directly, so the item count and
     * every bind read its current contents.
     */
    private List<Post> list;
    private Context context;
    /**
     * Injected loader used for post media; author avatars use the Picasso.get() singleton instead.
     */
    private Picasso picasso;

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; the two values must stay distinct.
     */
    private static int TYPE_POST = 1;
    private static int TYPE_AD = 2;


    public AutoPlayVideoPostAdapter(List<Post> list, Picasso picasso, Context context) {
        this.list = list;
        this.picasso = picasso;
        this.context = context;
    }

    //inflate the layout

    @Override
    public AAH_CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than TYPE_POST gets the ad layout, so an unknown code would be built as
        // an ad row.
        if (viewType == TYPE_POST) {
            //inflate your layout and pass it to view holder
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.post_listview_autoplay_new_new, parent, false);
            return new MyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_listview, parent, false);
            return new AutoPlayVideoPostAdapter.AdmobNativeHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An entry is an ad slot solely by its isNativeAd flag; every other entry is rendered as a
        // post.
        if (list.get(position).isNativeAd()) {
            return TYPE_AD;
        }
        return TYPE_POST;
    }

    @Override
    public void onBindViewHolder(final AAH_CustomViewHolder holder, final int position) {
        // The holder was created for the same view type, so the cast below matches the post
        // layout.
        if (getItemViewType(position) == TYPE_POST) {
            final MyViewHolder myHolder = (MyViewHolder) holder;

            // view post click listener
            myHolder.postViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MyViewHolder) holder).pauseVideo();

                    Intent intent = new Intent(context, PostDetailsActivity.class);
                    // The post is passed by id under the "id" extra; position is the value
                    // captured when this row was bound.
                    intent.putExtra("id", list.get(position).getId());
                    context.startActivity(intent);

                }
            });

            // The literal text "null" as media type marks a post with no media; the sticker then
            // fills the main image view, scaled to fit, and the small corner sticker is hidden.
            if (list.get(position).getMediaType().equals("null")) {
                if (list.get(position).getPostSticker().equals("happy")) {
                    picasso.load(R.drawable.happy_emoji).into(holder.getAAH_ImageView());
                } else if (list.get(position).getPostSticker().equals("laughing")) {
                    picasso.load(R.drawable.laughing_emoji).into(holder.getAAH_ImageView());
                } else if (list.get(position).getPostSticker().equals("sad")) {
                    picasso.load(R.drawable.sad_emoji).into(holder.getAAH_ImageView());
                } else if (list.get(position).getPostSticker().equals("angry")) {
                    picasso.load(R.drawable.angry_emoji).into(holder.getAAH_ImageView());
                } else if (list.get(position).getPostSticker().equals("bored")) {
                    picasso.load(R.drawable.bored_emoji).into(holder.getAAH_ImageView());
                }
                // Both URLs are set to the same "null" marker so a recycled holder does not keep
                // the previous row's image or video source.
                holder.setImageUrl("null");
                holder.setVideoUrl("null");
                myHolder.getAAH_ImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                myHolder.topBar.setVisibility(View.VISIBLE);
                myHolder.postSticker.setVisibility(View.GONE);
            } else if (list.get(position).getMediaType().equals("video")) {
                //play video through the caching proxy
                HttpProxyCacheServer proxy = App.getProxy(context);
                // String concatenation yields a String, so a null post image becomes the text
                // "null" before it reaches the proxy.
                String videoUrl = "" + list.get(position).getPostImage();
                // The player is given the proxy's URL rather than the remote one, so playback goes
                // through the cache server.
                String proxyUrl = proxy.getProxyUrl(videoUrl);


                holder.setVideoUrl(proxyUrl);

                // The video's thumbnail is used as the row's still image.
                holder.setImageUrl(list.get(position).getVthumbs());
                // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
                // ARGB_8888 bitmap.
                picasso.load(holder.getImageUrl()).config(Bitmap.Config.RGB_565).into(holder.getAAH_ImageView());

                myHolder.topBar.setVisibility(View.GONE);
                myHolder.postSticker.setVisibility(View.VISIBLE);
            } else {
                // Image posts get the "null" video marker and load the post image itself.
                holder.setVideoUrl("null");
                holder.setImageUrl(list.get(position).getPostImage());
                picasso.load(holder.getImageUrl()).config(Bitmap.Config.RGB_565).into(holder.getAAH_ImageView());

                myHolder.topBar.setVisibility(View.GONE);
                myHolder.postSticker.setVisibility(View.VISIBLE);
            }

            // Every bind resets looping and mute, so a recycled holder left unmuted by an earlier
            // row starts muted; isMuted is set to match.
            holder.setLooping(true);
            holder.muteVideo();
            myHolder.isMuted = true;

            myHolder.img_playback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between play and pause from the player's current state and records
                    // the choice with setPaused.
                    if (holder.isPlaying()) {
                        holder.pauseVideo();
                        holder.setPaused(true);
                    } else {
                        holder.playVideo();
                        holder.setPaused(false);
                    }

                }
            });

            myHolder.img_vol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Audio and icon are switched from the current flag first, then the flag is
                    // flipped, so isMuted names the state just applied.
                    if (((MyViewHolder) holder).isMuted) {
                        holder.unmuteVideo();
                        ((MyViewHolder) holder).img_vol.setImageResource(R.drawable.ic_unmute);
                    } else {
                        holder.muteVideo();
                        ((MyViewHolder) holder).img_vol.setImageResource(R.drawable.ic_mute);
                    }
                    ((MyViewHolder) holder).isMuted = !((MyViewHolder) holder).isMuted;

                }
            });


            // Playback and volume buttons appear only on video rows; other rows hide them because
            // a recycled holder may still show them.
            if (list.get(position).getMediaType().equals("video")) {
                myHolder.img_vol.setVisibility(View.VISIBLE);
                myHolder.img_playback.setVisibility(View.VISIBLE);
            } else {
                myHolder.img_vol.setVisibility(View.GONE);
                myHolder.img_playback.setVisibility(View.GONE);
            }


            myHolder.authorName.setText(list.get(position).getAuthorName());
            myHolder.postTitle.setText(Tools.decodeStringUrl(list.get(position).getPostTitle()));
            // Selecting the title is what lets a TextView with marquee ellipsizing scroll its
            // text.
            myHolder.postTitle.setSelected(true);
            myHolder.postDistance.setText(list.get(position).getPostDistance());
            myHolder.postCommented.setText(list.get(position).getPostCommented());
            myHolder.postLiked.setText(list.get(position).getPostLiked());
            myHolder.timeAgo.setText(list.get(position).getTime());
            myHolder.postViewed.setText(list.get(position).getPostViewed());
            myHolder.postShared.setText(list.get(position).getPostShared());

            myHolder.authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Author name and avatar both open the same profile, keyed by the post's user
                    // id.
                    showUserInfo(list.get(position).getUserId());
                }
            });
            myHolder.authorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUserInfo(list.get(position).getUserId());
                }
            });

            // An author image of "null" text falls back to the default account icon.
            if (list.get(position).getAuthorImage().equals("null")) {
                myHolder.authorImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
            } else {
                Picasso.get().load(list.get(position).getAuthorImage()).into(myHolder.authorImage);
            }

            // Media rows show the small sticker unless it is "null"; unknown sticker names leave
            // its image as the recycled holder's last state.
            if (list.get(position).getPostSticker().equals("null")) {
                myHolder.postSticker.setVisibility(View.GONE);
            } else if (list.get(position).getPostSticker().equals("happy")) {
                myHolder.postSticker.setImageResource(R.drawable.happy_emoji);
            } else if (list.get(position).getPostSticker().equals("laughing")) {
                myHolder.postSticker.setImageResource(R.drawable.laughing_emoji);
            } else if (list.get(position).getPostSticker().equals("sad")) {
                myHolder.postSticker.setImageResource(R.drawable.sad_emoji);
            } else if (list.get(position).getPostSticker().equals("angry")) {
                myHolder.postSticker.setImageResource(R.drawable.angry_emoji);
            } else if (list.get(position).getPostSticker().equals("bored")) {
                myHolder.postSticker.setImageResource(R.drawable.bored_emoji);
            }

            // A sharedId of "0" keeps the icon for the post type, a globe for "world" and a plus
            // for any other type; any other sharedId shows the share icon whatever the type.
            if (list.get(position).getPostType().equals("world")) {
                if (list.get(position).getSharedId().equals("0")) {
                    myHolder.post_type.setImageResource(R.drawable.ic_world_black_24dp);
                } else {
                    myHolder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                }
            } else {
                if (list.get(position).getSharedId().equals("0")) {
                    myHolder.post_type.setImageResource(R.drawable.ic_add_black_24dp);
                } else {
                    myHolder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                }
            }
        } else {
            // A new AdsManager is made for every ad-row bind, each asking for one native ad.
            AdsManager adsManager = new AdsManager(context);

            adsManager.createUnifiedAds(1, new AdUnifiedListening() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // When the ad arrives the white template style is applied again and the ad is
                    // handed to the holder passed to this bind.
                    NativeTemplateStyle styles =
                            new NativeTemplateStyle.Builder()
                                    .withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff")))
                                    .build();
                    AdmobNativeHolder admobNativeHolder = (AdmobNativeHolder) holder;


                    admobNativeHolder.templateView.setStyles(styles);

                    ((AdmobNativeHolder) holder).setUnifiedNativeAd(unifiedNativeAd);

                }
            });

        }
    }

    /**
     * Opens the profile screen for the given user id under the "userId" extra.
     */
    private void showUserInfo(String id) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", id);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Ad placeholders count as items, so the count is the full list size including ad entries.
        return list.size();
    }

    //view holder class
    public class MyViewHolder extends AAH_CustomViewHolder {

        //defined views in post_listview_autoplay_new_new.xml
        ImageView postImage;
        TextView authorName, postTitle, postDistance, postLiked, postCommented, timeAgo, postViewed, postShared;
        ImageView authorImage, postSticker;
        FloatingActionButton post_type;
        LinearLayout userLayout;
        FrameLayout postViewLayout;
        /**
         * Mute state of this row, set to true on every bind and flipped by the volume button;
         * videoStarted reads it.
         */
        boolean isMuted;
        final ImageView img_vol, img_playback;
        //progress indicator while video url is loading
        SpinKitView thumbnail_progress;
        View topBar;

        public MyViewHolder(View view) {
            super(view);
            authorName = view.findViewById(R.id.author_title);
            authorImage = (ImageView) view.findViewById(R.id.author_image);
            postSticker = (ImageView) view.findViewById(R.id.post_emoji);
            postTitle = view.findViewById(R.id.post_title);
            postDistance = view.findViewById(R.id.post_distance);
            postLiked = view.findViewById(R.id.post_liked);
            postCommented = view.findViewById(R.id.post_commented);
            topBar = view.findViewById(R.id.top_bar);
            post_type = (FloatingActionButton) view.findViewById(R.id.post_type);
            timeAgo = view.findViewById(R.id.txt_time_ago);
            thumbnail_progress = view.findViewById(R.id.thumbnail_progress);
            userLayout = view.findViewById(R.id.userLayout);
            img_vol = view.findViewById(R.id.img_vol);
            img_playback = view.findViewById(R.id.img_playback);
            postViewLayout = view.findViewById(R.id.postViewLayout);
            postViewed = view.findViewById(R.id.post_viewed);
            postShared = view.findViewById(R.id.post_shared);
        }

        /**
         * Each time playback starts the play icon becomes pause and the stored isMuted state is
         * re-applied to both audio and icon, so a restart keeps the user's choice.
         */
        @Override
        public void videoStarted() {
            super.videoStarted();
            img_playback.setImageResource(R.drawable.ic_pause);
            if (isMuted) {
                muteVideo();
                img_vol.setImageResource(R.drawable.ic_mute);
            } else {
                unmuteVideo();
                img_vol.setImageResource(R.drawable.ic_unmute);
            }
        }

        /**
         * Any pause, including the one before opening post details, also resets the icon to play.
         */
        @Override
        public void pauseVideo() {
            super.pauseVideo();
            img_playback.setImageResource(R.drawable.ic_play);
        }
    }



    /**
     * Holder for ad rows; it only wraps the native template view.
     */
    public class AdmobNativeHolder extends AAH_CustomViewHolder {


        TemplateView templateView;


        public AdmobNativeHolder(View itemView) {
            super(itemView);

            templateView = itemView.findViewById(R.id.ad_template_sm);
            // The white background style is set once when the holder is built, before any ad is
            // known.
            NativeTemplateStyle styles =
                    new NativeTemplateStyle.Builder()
                            .withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff")))
                            .build();


            templateView.setStyles(styles);


        }

        /**
         * Hands the loaded ad to the template view, which fills its own fields from it.
         */
        public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
            templateView.setNativeAd(unifiedNativeAd);
        }
    }

}
