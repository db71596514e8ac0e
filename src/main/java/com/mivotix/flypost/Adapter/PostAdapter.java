/*
 * Shows a list of Post objects as a RecyclerView feed that mixes post rows and native ad rows,
 * choosing the row layout from each post's isNativeAd flag. Post rows are filled from the Post
 * getters. Their click listeners open the detail, profile and search screens, show a comment
 * dialog, or send form-encoded Volley POST requests to Config.API_URL to share, like, favourite,
 * report or follow. The context field is set in onCreateViewHolder and the queue on the first
 * bind, so every request helper needs at least one bind to have run. Server replies are JSON whose
 * "success" field must equal "OK"; the helpers show a toast from that result.
 */
package com.mivotix.flypost.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.Activity.SearchActivity;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.CommentDialog;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.Model.HashtagModel;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.mivotix.flypost.admob.AdUnifiedListening;
import com.mivotix.flypost.admob.AdsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogCallback so the CommentDialog it opens can call back into closeDialog and be
 * dismissed.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DialogCallback {

   /**
    * Held by reference from the constructor, with no copy. getItemCount, getItemViewType and every
    * click handler read it live, and postLikes writes the liked state back into its Post objects.
    */
   private ArrayList<Post> postArrayList;
   /**
    * Taken from the parent in onCreateViewHolder, so it is the RecyclerView's context. The
    * response handlers cast it to Activity and showComments casts it to FragmentActivity, so the
    * list must be hosted by a FragmentActivity or those casts throw.
    */
   Context context;
   /**
    * Made on the first bind and kept; shares, likes, favourites, reports and follows all go
    * through this one queue.
    */
   RequestQueue requestQueue;
   /**
    * Holds only the most recent dialog from showComments; closeDialog dismisses that one.
    */
   CommentDialog commentDialog;
   /**
    * Replaced with a new list on every post bind and handed to that row's HashtagAdapter, so
    * between binds it holds only the tags of the last bound row.
    */
   ArrayList<HashtagModel> hashtagModelArrayList;

    /**
     * Looks up the views of the post_listview_new layout once per holder so that onBindViewHolder
     * reuses them on every rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView authorName;
        ImageView post_type;
        ImageView authorImage,postImage,postSticker,onlineOffline,likeImage, commentImage,contextMenuBtn, detailsView;
        TextView postTitle,postDistance,postCommented,postLiked,timeAgo,shareText;
        View topBar;
        PlayerView playerView;
        LinearLayout userLayout,shareLayout,likeLayout,commentLayout;
        SpinKitView thumbnail_progress;
        TextView watchedOrNot, postViewed, locationText, category;
        RecyclerView recyclerHashtag;
        Button followBtn;

        public MyViewHolder(View view) {
            super(view);
            authorName = (TextView)  view.findViewById(R.id.author_title);
            authorImage = (ImageView) view.findViewById(R.id.author_image);
            postImage = (ImageView) view.findViewById(R.id.post_image);
            postSticker = (ImageView) view.findViewById(R.id.post_emoji);
            postTitle = (TextView)  view.findViewById(R.id.post_title);
            postDistance = (TextView)  view.findViewById(R.id.post_distance);
            postLiked = (TextView)  view.findViewById(R.id.post_liked);
            postCommented = (TextView)  view.findViewById(R.id.post_commented);
            topBar = view.findViewById(R.id.top_bar);
            post_type =  view.findViewById(R.id.post_type);
            timeAgo = view.findViewById(R.id.txt_time_ago);
            thumbnail_progress = view.findViewById(R.id.thumbnail_progress);
            userLayout = view.findViewById(R.id.userLayout);
            playerView = view.findViewById(R.id.playerview);
            detailsView = view.findViewById(R.id.details_view);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            contextMenuBtn = view.findViewById(R.id.context_menu_btn);
            shareText = view.findViewById(R.id.post_shared);
            locationText = view.findViewById(R.id.location);
            likeImage = view.findViewById(R.id.like_image);
            commentImage = view.findViewById(R.id.comment_image);
            recyclerHashtag = view.findViewById(R.id.hashtag);
            category = view.findViewById(R.id.category);
            onlineOffline = view.findViewById(R.id.online_offline);
            shareLayout = view.findViewById(R.id.shared_layout);
            likeLayout = view.findViewById(R.id.like_layout);
            commentLayout = view.findViewById(R.id.comment_layout);
            followBtn = view.findViewById(R.id.follow_btn);
        }
    }

    /**
     * Binding reads the list by index, so a caller that changes the list must notify the adapter
     * to keep positions in step.
     */
    public PostAdapter(ArrayList<Post> postArrayList) {
        this.postArrayList = postArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets a post row and any other type gets an ad row, matching the values
        // returned by getItemViewType.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1){
            // Context is refreshed on each holder creation; the later click handlers and requests
            // use whichever context was stored last.
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_listview_new, parent, false);
            holder = new MyViewHolder(view);
        } else {
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_listview, parent, false);
            holder = new AdmobNativeHolder(view);
        }
        return holder;
    }

    /**
     * Row for a native ad. The constructor applies a background style to the template, and
     * onBindViewHolder applies it again when an ad arrives.
     */
    public class AdmobNativeHolder extends RecyclerView.ViewHolder{
        TemplateView templateView;

        public AdmobNativeHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.ad_template_sm);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
            templateView.setStyles(styles);
        }

        /**
         * Hands the loaded ad to the template view, which fills its own fields from it.
         */
        public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd){
            templateView.setNativeAd(unifiedNativeAd);
        }
    }

    // 1 = regular post, 2 = native ad
    @Override
    public int getItemViewType(int position) {
        // Only entries flagged as native ads get type 2; every other entry, whatever its content,
        // is a post row.
        if (postArrayList.get(position).isNativeAd()){
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The Volley queue is made on the first bind, including an ad row, before the view type is
        // checked, and serves every later bind.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        if (getItemViewType(position) == 1){
            // This cast holds because type 1 always comes from onCreateViewHolder as a
            // MyViewHolder.
            MyViewHolder myHolder = (MyViewHolder) holder;
            // Listeners are set again on every bind, replacing those of a recycled view. Each
            // listener captures the position passed to this bind and reads the post at that index
            // when clicked.
            myHolder.postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostDetailsActivity.class);
                    intent.putExtra("id", postArrayList.get(position).getId());
                    context.startActivity(intent);
                }
            });

            myHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserInfo(postArrayList.get(position).getUserId());
                }
            });

            myHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the current state: a post marked "YES" sends "no", and
                    // any other value sends "yes". The icon and the list change only after the
                    // server replies, inside postLikes.
                    if (postArrayList.get(position).getLikedOrNot().equals("YES")){
                        postLikes(((MyViewHolder) holder).likeImage, "no",  postArrayList.get(position).getId(), Variables.user_id, postArrayList.get(position).getUserId(), position);
                    } else {
                        postLikes(((MyViewHolder) holder).likeImage, "yes",  postArrayList.get(position).getId(), Variables.user_id, postArrayList.get(position).getUserId(), position);
                    }
                }
            });

            myHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComments(postArrayList.get(position).getId(), postArrayList.get(position).getUserId(), postArrayList.get(position).getPostCommented());
                }
            });

            // Watched and liked flags compare against upper-case "YES"; any other value, including
            // lower case, counts as not watched or not liked.
            if (postArrayList.get(position).getWatchedOrNot().equals("YES")){
                myHolder.watchedOrNot.setText("WATCHED");
                myHolder.watchedOrNot.setTextColor(context.getResources().getColor(R.color.green_700));
            } else {
                myHolder.watchedOrNot.setText("NOT WATCHED");
                myHolder.watchedOrNot.setTextColor(context.getResources().getColor(R.color.grey_700));
            }

            if (postArrayList.get(position).getLikedOrNot().equals("YES")){
                myHolder.likeImage.setColorFilter(ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_IN);
            } else {
                myHolder.likeImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_500), PorterDuff.Mode.SRC_IN);
            }
            myHolder.authorName.setText(postArrayList.get(position).getAuthorName());
            // Only the title goes through Tools.decodeStringUrl; the other text fields are shown
            // exactly as stored in the Post.
            myHolder.postTitle.setText(Tools.decodeStringUrl(postArrayList.get(position).getPostTitle()));
            myHolder.postDistance.setText(postArrayList.get(position).getPostDistance());
            myHolder.postCommented.setText(postArrayList.get(position).getPostCommented());
            myHolder.postLiked.setText(postArrayList.get(position).getPostLiked());
            myHolder.timeAgo.setText(postArrayList.get(position).getTime());
            myHolder.postViewed.setText(postArrayList.get(position).getPostViewed());
            myHolder.shareText.setText(postArrayList.get(position).getPostShared());
            myHolder.locationText.setText(postArrayList.get(position).getPostLocation());
            myHolder.category.setText(postArrayList.get(position).getCategory());

            // Color.parseColor throws IllegalArgumentException on a malformed color. That
            // exception is caught here, so the category label keeps the background left from the
            // view's earlier binding.
            try{
                ((MyViewHolder) holder).category.setBackgroundColor(Color.parseColor(postArrayList.get(position).getColor()));
            } catch (Exception e){
                e.printStackTrace();
            }

            String hashtag = postArrayList.get(position).getHashtag();
            hashtagModelArrayList = new ArrayList<>();
            // An empty hashtag string hides the tag strip. A non-empty one builds a new
            // HashtagAdapter and layout manager on every bind.
            if (hashtag.isEmpty()){
                myHolder.recyclerHashtag.setVisibility(View.GONE);
            } else {
                myHolder.recyclerHashtag.setVisibility(View.VISIBLE);
                // Tags are comma-separated, and each keeps its index in the split. For example,
                // "food,travel" gives ("food",0) and ("travel",1). String.split drops trailing
                // empty parts, so "a,b," still gives two tags, but "a,,b" gives an empty middle
                // tag.
                ArrayList<String> hashtagArray = new ArrayList<>(Arrays.asList(hashtag.split(",")));
                for (int i = 0; i < hashtagArray.size(); i++){
                    HashtagModel hashtagModel = new HashtagModel(hashtagArray.get(i), i);
                    hashtagModelArrayList.add(hashtagModel);
                }
                HashtagAdapter hashtagAdapter = new HashtagAdapter(hashtagModelArrayList, context);
                LinearLayoutManager hashtagLayoutManager = new LinearLayoutManager(context);
                // A horizontal layout manager makes the tags scroll sideways inside the row.
                hashtagLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                myHolder.recyclerHashtag.setLayoutManager(hashtagLayoutManager);
                myHolder.recyclerHashtag.setItemAnimator(new DefaultItemAnimator());
                myHolder.recyclerHashtag.setAdapter(hashtagAdapter);
            }

            myHolder.category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen gets the category id rather than the displayed name, with
                    // type "category" to choose the search mode.
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("search", postArrayList.get(position).getCatId());
                    intent.putExtra("type", "category");
                    context.startActivity(intent);
                }
            });

            // Online and follow flags compare against lower-case "yes", unlike the upper-case
            // "YES" used for liked and watched.
            if (postArrayList.get(position).getIsOnline().equals("yes")){
                myHolder.onlineOffline.setImageResource(R.drawable.ic_online);
            } else {
                myHolder.onlineOffline.setImageResource(R.drawable.ic_offline);
            }

            // The follow button is hidden when the viewer already follows the author, or when the
            // post belongs to the signed-in user (Variables.user_id).
            if (postArrayList.get(position).getIsFollow().equals("yes") || postArrayList.get(position).getUserId().equals(Variables.user_id)){
                myHolder.followBtn.setVisibility(View.GONE);
            } else {
                myHolder.followBtn.setVisibility(View.VISIBLE);
            }

            // The server sends the literal text "null" when there is no author picture; the
            // default account icon is shown instead of asking Picasso to load it.
            if (postArrayList.get(position).getAuthorImage().equals("null")){
                myHolder.authorImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
            } else {
                Picasso.get().load(postArrayList.get(position).getAuthorImage()).into(myHolder.authorImage);
            }
            // A media type of "null" means a post with no media. Its sticker is drawn large in the
            // main image slot, and any unlisted sticker name falls back to the happy image.
            if (postArrayList.get(position).getMediaType().equals("null")){
                if (postArrayList.get(position).getPostSticker().equals("happy")){
                    myHolder.postImage.setImageResource(R.drawable.happy_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("laughing")){
                    myHolder.postImage.setImageResource(R.drawable.laughing_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("sad")){
                    myHolder.postImage.setImageResource(R.drawable.sad_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("angry")){
                    myHolder.postImage.setImageResource(R.drawable.angry_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("bored")){
                    myHolder.postImage.setImageResource(R.drawable.bored_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("like")){
                    myHolder.postImage.setImageResource(R.drawable.like_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("dislike")){
                    myHolder.postImage.setImageResource(R.drawable.dislike_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("love")){
                    myHolder.postImage.setImageResource(R.drawable.love_emoji);
                } else {
                    myHolder.postImage.setImageResource(R.drawable.happy_emoji);
                }
                myHolder.postImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                myHolder.topBar.setVisibility(View.VISIBLE);
                myHolder.postSticker.setVisibility(View.GONE);
                myHolder.playerView.setVisibility(View.GONE);
                myHolder.postImage.setVisibility(View.VISIBLE);
                myHolder.thumbnail_progress.setVisibility(View.GONE);
            } else {
                // Video rows show the player and the progress spinner and hide the image view. No
                // image is loaded for them.
                if (postArrayList.get(position).getMediaType().equals("video")){
                    myHolder.playerView.setVisibility(View.VISIBLE);
                    myHolder.postImage.setVisibility(View.GONE);
                    myHolder.thumbnail_progress.setVisibility(View.VISIBLE);
                } else {
                    // The image stays hidden until Picasso reports success. On error the spinner
                    // is hidden and the image stays hidden.
                    myHolder.playerView.setVisibility(View.GONE);
                    myHolder.postImage.setVisibility(View.GONE);
                    myHolder.thumbnail_progress.setVisibility(View.VISIBLE);
                    // Picasso loads asynchronously, and the callback switches between spinner and
                    // image on this same holder.
                    Picasso.get().load(postArrayList.get(position).getPostImage()).into(myHolder.postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((MyViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                            ((MyViewHolder)holder).thumbnail_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((MyViewHolder) holder).thumbnail_progress.setVisibility(View.GONE);
                        }
                    });

                }
                // Set for both video and image posts; only no-media posts show the top bar, and
                // media posts show the small sticker unless it is "null".
                myHolder.topBar.setVisibility(View.GONE);
                myHolder.postSticker.setVisibility(View.VISIBLE);
                myHolder.postImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // An unknown sticker name matches no branch, so the small sticker keeps its image from
            // whatever post the recycled row showed before.
            if (postArrayList.get(position).getPostSticker().equals("null")){
                myHolder.postSticker.setVisibility(View.GONE);
            } else {
                if (postArrayList.get(position).getPostSticker().equals("happy")){
                    myHolder.postSticker.setImageResource(R.drawable.happy_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("laughing")){
                    myHolder.postSticker.setImageResource(R.drawable.laughing_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("sad")){
                    myHolder.postSticker.setImageResource(R.drawable.sad_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("angry")){
                    myHolder.postSticker.setImageResource(R.drawable.angry_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("bored")){
                    myHolder.postSticker.setImageResource(R.drawable.bored_emoji);
                } else if (postArrayList.get(position).getPostSticker().equals("like")){
                    myHolder.postSticker.setImageResource(R.drawable.like_emoji);
                }  else if (postArrayList.get(position).getPostSticker().equals("dislike")){
                    myHolder.postSticker.setImageResource(R.drawable.dislike_emoji);
                }  else if (postArrayList.get(position).getPostSticker().equals("love")){
                    myHolder.postSticker.setImageResource(R.drawable.love_emoji);
                }
            }

            // A shared id of "0" marks an original post and picks the icon from the post type
            // ("world" or any other). Any other shared id shows the share icon whatever the type.
            if (postArrayList.get(position).getPostType().equals("world")){
                if (postArrayList.get(position).getSharedId().equals("0")){
                    myHolder.post_type.setImageResource(R.drawable.ic_world_black_24dp);
                } else {
                    myHolder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                }
            }  else {
                if (postArrayList.get(position).getSharedId().equals("0")){
                    myHolder.post_type.setImageResource(R.drawable.ic_add_black_24dp);
                } else {
                    myHolder.post_type.setImageResource(R.drawable.ic_baseline_mobile_screen_share_24);
                }
            }

            myHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two steps run on each tap: Tools.sharePost first with the context, then
                    // sharePost sends a request to the server with the post id.
                    Tools.sharePost(context, postArrayList.get(position).getId());
                    sharePost(postArrayList.get(position).getId());
                }
            });


            myHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFollowing(((MyViewHolder)holder).followBtn,  postArrayList.get(position).getUserId());
                }
            });

            myHolder.contextMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup is anchored to the row's menu button and aligned to its right
                    // edge.
                    PopupMenu popup = new PopupMenu(context, ((MyViewHolder) holder).contextMenuBtn, Gravity.RIGHT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.context_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The listener returns true for every item, so the click is consumed
                            // even when the id matches neither entry.
                            if (item.getItemId() == R.id.context_favourites){
                                addFavouritesToServer(position);
                            } else if (item.getItemId() == R.id.context_report){
                                sendPostReportToServer(position);
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            // Each bind of an ad row asks a new AdsManager for a native ad. The holder is filled
            // only when the loaded callback fires.
            new AdsManager(context).createUnifiedAds(new AdUnifiedListening() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                    ((AdmobNativeHolder) holder).templateView.setStyles(styles);
                    ((AdmobNativeHolder) holder).setUnifiedNativeAd(unifiedNativeAd);
                }
            });
        }
    }

    /**
     * Reports only a reply whose "success" is not "OK"; a successful share gives no toast, and
     * Volley errors reach an empty listener.
     */
    private void sharePost(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if the key is missing or the body is not a
                    // JSON object. The catch below prints it and shows nothing to the user.
                    String success = jsonObject.getString("success");
                    if (!success.equals("OK")) {
                        Tools.toastIconError(context, (Activity) context,"Sharing failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Basic auth header: base64 of "user:password". Base64.NO_WRAP ends the encoded
                // text with no newline. The same header is built in every request of this adapter.
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sharePost", "sharePost");
                params.put("postId", id);
                params.put("userId", Variables.user_id);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * The status parameter is "yes" or "no", chosen by the like listener. The view and position
     * are captured so that the reply can update the right icon and list entry.
     */
    private void postLikes(final ImageView likeImage, String status, final String postId, final String senderId, final String recevierId, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("OK")) {
                        Tools.toastIconSuccess(context, (Activity) context, jsonObject.getString("message"));
                        // The server's likeType, not the status that was sent, decides the new
                        // state. A likeType other than "like" or "dislike" shows the success toast
                        // but changes neither the icon nor the list.
                        if (jsonObject.getString("likeType").equals("like")){
                            likeImage.setColorFilter(ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_IN);
                            postArrayList.get(position).setLikedOrNot("YES");
                        } else if (jsonObject.getString("likeType").equals("dislike")){
                            likeImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_500), PorterDuff.Mode.SRC_IN);
                            postArrayList.get(position).setLikedOrNot("NO");
                        }
                    } else {
                        Tools.toastIconError(context, (Activity) context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // senderId is the signed-in user and recevierId is the post's author, sent as
                // postmanId.
                params.put("sendLikePostId", postId);
                params.put("sendLikeUserId", senderId);
                params.put("postmanId", recevierId);
                params.put("isLiked", status);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * The dialog gets this adapter as its callback and is made non-cancelable, so back or outside
     * taps do not close it; it closes through its own code or closeDialog.
     */
    private void showComments(String postId, String recevierId, String postCommented) {
        commentDialog = new CommentDialog(postId, recevierId, postCommented, PostAdapter.this);
        commentDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "TAG");
        commentDialog.setCancelable(false);
    }

    /**
     * Sends the post id and the signed-in user id; the post is looked up by position inside
     * getParams, when Volley builds the request body.
     */
    private void addFavouritesToServer(final int position){

        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    // Both outcomes toast the server's message. A reply without "message" throws
                    // JSONException before either toast, even when the action succeeded.
                    if (success.equals("OK")) {
                        Tools.toastIconSuccess(context, (Activity) context, message);
                    } else {
                        Tools.toastIconError(context, (Activity) context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("addFavouritesToServer", "addFavouritesToServer");
                params.put("postId", postArrayList.get(position).getId());
                params.put("userId", Variables.user_id);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Same request pattern as addFavouritesToServer, plus the author id, which is read from the
     * post at the same position.
     */
    private void sendPostReportToServer(final int position){

        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    if (success.equals("OK")) {
                        Tools.toastIconSuccess(context, (Activity) context, message);
                    } else {
                        Tools.toastIconError(context, (Activity) context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sendPostReportToServer", "sendPostReportToServer");
                params.put("postId", postArrayList.get(position).getId());
                params.put("userId", Variables.user_id);
                params.put("authorId", postArrayList.get(position).getUserId());
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * On "OK" the reply must hold a FLYPOST_APP array. The button is hidden only by an entry whose
     * result equals "yes", so the button stays visible if the array has no such entry.
     */
    private void startFollowing(final Button followBtn, final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            // Object.equals against "yes" matches only a JSON string value; a
                            // boolean or other type never matches.
                            Object result = jsonObject2.get("result");
                            // Each matching entry shows its own toast, so an array with two "yes"
                            // entries toasts twice.
                            if (result.equals("yes")){
                                Tools.toastIconSuccess(context, (Activity) context, "Successfully started to follow");
                                followBtn.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Tools.toastIconError(context, (Activity) context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("startFollow", "startFollow");
                params.put("follower_id", Variables.user_id);
                params.put("author_id", userId);
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public int getItemCount() {
        // The count includes native ad entries, because they sit in the same list as posts.
        return postArrayList.size();
    }

    @Override
    public void closeDialog() {
        if (commentDialog != null){
            commentDialog.dismiss();
        }
    }

    /**
     * Opens the profile screen for the author id passed from the row's user area.
     */
    private void showUserInfo(final String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
