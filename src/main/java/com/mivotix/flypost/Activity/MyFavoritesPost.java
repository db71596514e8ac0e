/*
 * Shows the posts the server returns for the getAllPostByFavorites request as a vertical list and
 * plays the post that sits fully on screen. onCreate builds the toolbar and views, then sends that
 * request; the JSON answer becomes Post objects, filtered by distance when configured, which are
 * handed to a PostAdapter. Scrolling picks the first fully visible row as currentPage, and
 * Set_Player then builds a player for a video post or starts a fixed countdown for any other
 * media. A finished countdown marks the post watched and reports the view, and the lifecycle
 * callbacks stop playback and the countdown whenever the screen leaves the foreground, rebuilding
 * them on return.
 */
package com.mivotix.flypost.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mivotix.flypost.Adapter.PostAdapter;
import com.mivotix.flypost.App;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Player.EventListener so it can add itself to each player built in Set_Player; of that
 * interface, only onPlayerStateChanged is overridden here.
 */
public class MyFavoritesPost extends AppCompatActivity implements Player.EventListener {
    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;
    private Toolbar toolbar;
    private ActionBar actionBar;
    TextView toolbarTitle;
    ImageView btn_back;
    TextView noPost;
    ImageView detailsView;
    ArrayList<Post> postArrayList;
    PostAdapter postAdapter;
    RequestQueue requestQueue;
    SwipeRefreshLayout swipeRefreshLayout;
    SpinKitView spinKitView;
    String userId;
    /**
     * Holds at most one running countdown; every place that starts or switches a post cancels it
     * first, so a finish always applies to the post at currentPage.
     */
    CountDownTimer countDownTimer;
    TextView watchedOrNot;
    TextView postViewed;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;


    /**
     * player and privious_player point to the same instance once Set_Player has run, so releasing
     * privious_player stops the current video; cache_player is a separate instance that is only
     * prepared, never attached to a view.
     */
    SimpleExoPlayer privious_player, player, cache_player;
    boolean is_visible_to_user;
    /**
     * Index of the row whose media is active; -1 means none has been picked yet, which onResume
     * checks before rebuilding a player.
     */
    int currentPage = -1;
    String searchText;
    SpinKitView progressBar;


    /**
     * Registered in onResume and unregistered in onPause, so "message" broadcasts show as toasts
     * only while the screen is in front.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Tools.toastIconInfo(MyFavoritesPost.this, MyFavoritesPost.this, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        this.setContentView(R.layout.activity_my_post);
        requestQueue = Volley.newRequestQueue(this);
        loginPreferences = LoginPreferences.getInstance(this);
        otherPreferences = OtherPreferences.getInstance(MyFavoritesPost.this);
        userId = loginPreferences.getPreferences("id");

        // The order matters: init finds spinKitView and noPost, which fetchData touches at once
        // and again when the response arrives.
        initToolbar();
        init();
        populateData();
    }

    private void populateData() {
        recyclerView = findViewById(R.id.recycler_post);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        postArrayList = new ArrayList<>();

        // The request is asynchronous; the list stays empty until the response is parsed, and the
        // scroll listener relies on that emptiness to do nothing before then.
        fetchData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // NO_POSITION comes back while no row is fully visible, for example midway between
                // two full-height rows, so a page change only counts once the next row is entirely
                // on screen.
                final int currentPageTemp = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                // The non-empty check also keeps postAdapter from being used before the response
                // creates it, since the list and the adapter are filled in the same main-thread
                // callback; comparing with currentPage makes repeated scroll events on the same
                // row a no-op.
                if (!postArrayList.isEmpty() && currentPageTemp != currentPage && currentPageTemp != RecyclerView.NO_POSITION && postAdapter.getItemViewType(currentPageTemp) == 1) {
                    currentPage = currentPageTemp;
                    // The old player and view countdown are released before the new one is built,
                    // so two posts never play at once and no earlier post's countdown counts this
                    // one.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    Release_Privious_Player();

                    Set_Player(currentPage);
                }
            }
        });

    }


    private void fetchData() {
        // The spinner is shown before the request goes out and is hidden again by the success path
        // after a delay or at once by the error listener.
        spinKitView.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a "success" value of exactly "OK" builds the list; any other value
                    // leaves the current list untouched and shows an error toast.
                    if (jsonObject.getString("success").equals("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        int len = jsonArray.length();


                        // The list is emptied before refilling, so a repeated fetch replaces the
                        // posts rather than appending duplicates.
                        if (!postArrayList.isEmpty()) {
                            postArrayList.clear();
                        }

                        for (int i = 0; i < len; i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String id = object.getString("id");
                            String userId = object.getString("userId");
                            String userName = object.getString("userName");
                            String userImage = object.getString("userImage");
                            String videoUrl = object.getString("fileUrl");
                            String thumbnailUrl = object.getString("vthumbs");
                            String mediaType = object.getString("mediaType");
                            String emotion = object.getString("emotion");
                            String subject = object.getString("subject");
                            String location = object.getString("location");
                            String view = object.getString("view");
                            String share = object.getString("share");
                            String latitude = object.getString("latitude");
                            String longitude = object.getString("longitude");
                            String distance = object.getString("distance");
                            String time = object.getString("time");
                            String postType = object.getString("postType");
                            String totalLikes = object.getString("totalLikes");
                            String totalComments = object.getString("totalComments");
                            String sharedId = object.getString("shared_id");
                            String watchedOrNot_ = object.getString("watched");
                            String isLiked = object.getString("liked");


                            // Non-numeric coordinates throw NumberFormatException here, which the
                            // JSONException handler below does not catch.
                            double postLat = Double.parseDouble(latitude);
                            double postLong = Double.parseDouble(longitude);


                            //Calculate the distance of post from user
                            LatLng postLatLong = new LatLng(postLat, postLong);
                            LatLng userLatLong = new LatLng(Config.userLat, Config.userLong);
                            // computeDistanceBetween gives metres along the sphere, hence the
                            // division by 1000 to get kilometres.
                            Double computeDistance = SphericalUtil.computeDistanceBetween(userLatLong, postLatLong);
                            Double distanceKm = Double.valueOf(computeDistance / 1000.0d);

                            // Round to two decimals; a fixed locale keeps the text parseable
                            DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            //Get the final distance
                            Double Distance = Double.valueOf(format.format(distanceKm));
                            // Example: 3456.789 m gives 3.456789 km, formatted to "3.46" and
                            // stored as "3.46 km"; an even 2000 m gives "2", parsed back to 2.0,
                            // so the label reads "2.0 km".
                            String finaldistance = String.valueOf(Distance) + " km";
                            Double double_distance = Double.valueOf(Distance);

                            // The ad_after_how_many_post setting is parsed once per post; a value
                            // of "0" would make the modulo below throw ArithmeticException, which
                            // is not caught here.
                            int ad_position = Integer.parseInt(Variables.ad_after_how_many_post);

                            String isOnline = object.getString("isOnline");
                            String isFollow =  object.getString("isFollow");
                            String hashTag =  object.getString("hashtag");
                            String category =  object.getString("category");
                            String catId =  object.getString("catId");
                            String color =  object.getString("color");




                            //check the setting
                            if (Variables.location_post.equals("Yes")) {
                                // With location_post set to "Yes", a post is kept only when its
                                // computed distance is at most the limit carried in that post's
                                // own "distance" field; otherwise every post is kept.
                                if (double_distance <= Double.parseDouble(distance)) {

                                    if (Variables.enable_native.equals("Yes")) {
                                        // The last constructor argument is true only when native
                                        // is enabled and i is a nonzero multiple of ad_position;
                                        // with "5" that is i = 5, 10, 15. i is the JSON index, not
                                        // the list index, so filtered-out posts still advance the
                                        // count.
                                        if (i % ad_position == 0) {
                                            if (i != 0) {
                                                Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, true);
                                                postArrayList.add(mPost);
                                            } else {
                                                Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                                postArrayList.add(mPost);
                                            }
                                        } else {
                                            Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                            postArrayList.add(mPost);
                                        }
                                    } else {
                                        Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                        postArrayList.add(mPost);
                                    }
                                }
                            } else {
                                if (Variables.enable_native.equals("Yes")) {
                                    if (i % ad_position == 0) {
                                        if (i != 0) {
                                            Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, true);
                                            postArrayList.add(mPost);
                                        } else {
                                            Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                            postArrayList.add(mPost);
                                        }
                                    } else {
                                        Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                        postArrayList.add(mPost);
                                    }
                                } else {
                                    Post mPost = new Post(id, userId, videoUrl, emotion, subject, finaldistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, thumbnailUrl,sharedId,"No Need",location,view,share,watchedOrNot_,isLiked,isOnline,catId,category,color,hashTag,isFollow, false);
                                    postArrayList.add(mPost);
                                }
                            }


                        }
                        // Both branches set a fresh adapter on the rebuilt list; only the
                        // visibility of the list and of the empty-state text differ.
                        if (postArrayList.size() > 0) {

                            noPost.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            postAdapter = new PostAdapter(postArrayList);
                            recyclerView.setAdapter(postAdapter);
                            postAdapter.notifyDataSetChanged();

                            // The spinner lingers for 2000 ms after the adapter is set before it
                            // is hidden.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    spinKitView.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else {
                            // With no posts left, whether none came back or the distance filter
                            // dropped them all, the empty-state text replaces the list.
                            noPost.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            postAdapter = new PostAdapter(postArrayList);
                            recyclerView.setAdapter(postAdapter);
                            postAdapter.notifyDataSetChanged();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    spinKitView.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }

                    } else {
                        // The spinner is not hidden on this path.
                        Tools.toastIconError(MyFavoritesPost.this, MyFavoritesPost.this, "Something Wrong");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner right away and keep whatever list is
                // already shown.
                spinKitView.setVisibility(View.GONE);
                Tools.toastIconError(MyFavoritesPost.this, MyFavoritesPost.this, "Something Wrong");
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                // NO_WRAP keeps Base64 from adding a line break, which would otherwise end up
                // inside the header value.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The key with an empty value names the server action; userId comes from the login
                // preferences read in onCreate.
                params.put("getAllPostByFavorites", "");
                params.put("userId", userId);

                return params;
            }
        };
        requestQueue.add(request);
    }


    private void init() {
        noPost = findViewById(R.id.no_post);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        // A pull to refresh only redraws the posts already held and stops the indicator; no new
        // request is sent.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    if (postAdapter != null) {
                        postAdapter.notifyDataSetChanged();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
        spinKitView = findViewById(R.id.spin_kit);

    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle =  findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.my_favorites);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        btn_back =  findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity, so the extra finish has no further
        // effect.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same path as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    //Set up the player for the post at the given position
    public void Set_Player(final int position) {
        // The row at position must already be laid out, because its child views are looked up
        // below; the scroll listener guarantees this by passing a fully visible row, and onResume
        // checks it first.
        final Post mPost = postArrayList.get(position);

        if (mPost.getMediaType().equals("video")) {
            View view = layoutManager.findViewByPosition(position);
            PlayerView videoFullScreenPlayer = view.findViewById(R.id.playerview);

            progressBar = view.findViewById(R.id.thumbnail_progress);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            detailsView = view.findViewById(R.id.details_view);

            // Opening the details releases this screen's player first, so the video does not keep
            // playing behind the next activity.
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Release_Privious_Player();
                    Intent i = new Intent(MyFavoritesPost.this, PostDetailsActivity.class);
                    i.putExtra("id", postArrayList.get(position).getId());
                    startActivity(i);
                }
            });

            // Preloading uses currentPage + 1, so currentPage must already equal position when
            // this runs, as both callers ensure.
            Call_cache();

            // Playback reads from the URL returned by the app's proxy for the post's media URL,
            // not from that URL directly.
            String proxyUrl = App.getProxy(MyFavoritesPost.this)
                    .getProxyUrl(mPost.getPostImage());

            // Buffer sizes are minBuffer 1024 ms, maxBuffer 1024 ms, 500 ms before first playback
            // and 1024 ms after a rebuffer; a target of -1 lets the player size the byte target
            // itself, and time thresholds take priority over size.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

            player = ExoPlayerFactory.newSimpleInstance(MyFavoritesPost.this, new DefaultTrackSelector(), loadControl);

            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));

            // This is the MediaSource representing the media to be played.
            MediaSource videoSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(proxyUrl));

            player.prepare(videoSource);
            // With repeat-all the video loops, so the view countdown is the only thing that marks
            // a post as seen.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.addListener(this);
            videoFullScreenPlayer.setPlayer(player);
            // The video starts only when the activity is in front; onResume sets the flag to true
            // before it rebuilds the player.
            player.setPlayWhenReady(is_visible_to_user);


            // Remembering this player lets the next page change, pause, stop or destroy release
            // it.
            privious_player = player;
        } else { //not a video
            // No player is needed for other media, so any video still held is released before the
            // countdown starts.
            Release_Privious_Player();
            View view = layoutManager.findViewByPosition(position);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);

            // Non-video posts use a fixed time from Config instead of a media duration.
            viewCountDown(Config.IMAGE_VIEW_TIMEOUT);
        }
    }

    // preload the next post's media for smoother playback
    public void Call_cache() {
        // Nothing is preloaded when the current row is the last one; the next item is preloaded
        // whatever its media type.
        if (currentPage + 1 < postArrayList.size()) {

            // Only one preloading player exists at a time; the previous one is released before
            // another is built.
            if (cache_player != null) {
                cache_player.release();
            }
            String proxyUrl = App.getProxy(MyFavoritesPost.this)
                    .getProxyUrl(postArrayList.get(currentPage + 1).getPostImage());

            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

            cache_player = ExoPlayerFactory.newSimpleInstance(MyFavoritesPost.this, new DefaultTrackSelector(), loadControl);

            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));

            // This is the MediaSource representing the media to be played.
            MediaSource videoSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(proxyUrl));

            // Preparing without setPlayWhenReady loads data but never starts playback, since
            // playWhenReady defaults to false.
            cache_player.prepare(videoSource);

        }
    }


    //Release the privious_player
    public void Release_Privious_Player() {
        // The listener is removed before release so this activity stops getting state callbacks
        // from a player it no longer uses.
        if (privious_player != null) {
            privious_player.removeListener(this);
            privious_player.release();
        }
    }

    //Track the playback state of the player
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner follows the latest player's state; it is the one found in the row last
        // passed to Set_Player.
        if (playbackState == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            if (player.isPlaying()) {
                progressBar.setVisibility(View.GONE);
                // Each READY while playing restarts the countdown from the full duration, because
                // viewCountDown cancels any running timer first.
                viewCountDown(player.getDuration());
            }
        }
    }

    /**
     * timer is in milliseconds: the video duration from onPlayerStateChanged or IMAGE_VIEW_TIMEOUT
     * for other media.
     */
    private void viewCountDown(final long timer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Posts already marked "YES" are skipped, so a post counts at most once per loaded list,
        // even when its video loops.
        if (postArrayList.get(currentPage).getWatchedOrNot().equals("NO") && postArrayList.size() > 0) {
            countDownTimer = new CountDownTimer(timer, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Whole seconds by integer division; 14999 ms left shows "14".
                    String actualTime = String.valueOf(millisUntilFinished / 1000);

                    watchedOrNot.setTextColor(getResources().getColor(R.color.blue_700));
                    watchedOrNot.setText(actualTime);
                }


                public void onFinish() {
                    // Marking the post "YES" here keeps a later Set_Player call for the same row
                    // from starting another countdown.
                    postArrayList.get(currentPage).setWatchedOrNot("YES");

                    // The count is parsed from the post's stored text, increased by one, and
                    // written back both to the model and to the visible label, so scrolling away
                    // and back shows the new value.
                    int viewCount = Integer.parseInt(postArrayList.get(currentPage).getPostViewed()) + 1;
                    postArrayList.get(currentPage).setPostViewed(String.valueOf(viewCount));
                    postViewed.setText(String.valueOf(viewCount));


                    watchedOrNot.setTextColor(getResources().getColor(R.color.green_700));
                    watchedOrNot.setText("WATCHED");

                    // The server is told only after the full countdown has run, never on a
                    // cancelled one.
                    sendViewToServer();
                }
            }.start();
        }
    }


    private void sendViewToServer() {
        // Posts the view for the item at currentPage; the response is not used to change anything
        // shown.
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is only parsed; its content is not used
                try {
                    JSONObject obj = new JSONObject(response);
                    obj.getString("success");
                    obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Failures are dropped silently; the local count and the "WATCHED" label stay as set.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The parameters describe the post at currentPage, which still matches the counted
                // post because any page change cancels the countdown before currentPage moves.
                params.put("sendPostViewToServer", "sendPostViewToServer");
                params.put("postId", postArrayList.get(currentPage).getId());
                params.put("userId", userId);
                params.put("mediaType", postArrayList.get(currentPage).getMediaType());
                params.put("authorId", postArrayList.get(currentPage).getUserId());
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(messageReceiver, new IntentFilter("message"));
        // The current video plays only while the activity is in front; the player and countdown
        // released in onPause are built again for the post still on screen.
        is_visible_to_user = true;
        // Guards cover a first resume before any page is chosen, a list that has not loaded yet,
        // and a row that is no longer laid out.
        if (currentPage >= 0 && currentPage < postArrayList.size() && layoutManager.findViewByPosition(currentPage) != null) {
            Set_Player(currentPage);
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(messageReceiver);
        // The player and the view countdown are released on pause, the player again on stop and
        // destroy, so playback ends whenever the screen leaves the foreground.
        is_visible_to_user = false;
        // Cancelling first keeps a countdown from finishing and sending a view while the screen is
        // hidden.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Release_Privious_Player();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player again after stop; privious_player is not set to null, so the same
        // instance is released once more in onDestroy.
        Release_Privious_Player();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Release_Privious_Player();
        // The preloading player is released and cleared only here and in Call_cache, so it lives
        // until the activity is destroyed.
        if (cache_player != null) {
            cache_player.release();
            cache_player = null;
        }
    }
}
