/*
 * Shows one user's posts as a vertical list and automatically plays the video of the first fully
 * visible item. onCreate reads the listed user's id from the launching intent and looks up the
 * toolbar and status views, then fetchData posts to the API and rebuilds postArrayList for a
 * PostAdapter. A scroll listener tracks currentPage. When it moves to an item of view type 1,
 * Set_Player either builds an ExoPlayer for a video post, while Call_cache prepares a second
 * player on the next post, or starts a view timer for any other media. When the timer ends, the
 * post is marked watched locally and sendViewToServer reports the view. The lifecycle methods
 * release the player and timer and build them again, so playback runs only while the screen is in
 * front.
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
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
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

public class MyPostActivity extends AppCompatActivity implements Player.EventListener {
    /**
     * Volley queue shared by the list fetch and the view report.
     */
    RequestQueue requestQueue;
    /**
     * Model list behind the adapter; currentPage indexes into it, and each successful fetch clears
     * and refills it.
     */
    ArrayList<Post> postArrayList;

    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView noPost;
    PostAdapter postAdapter;
    RecyclerView recyclerView;
    /**
     * userId is the logged-in user from LoginPreferences, sent as the viewer in sendViewToServer;
     * intentData is the user whose posts are listed, taken from the "userId" extra, and stays null
     * if that extra is absent.
     */
    String userId,intentData;
    SpinKitView spinKitView;
    /**
     * True between onResume and onPause; passed to setPlayWhenReady, so a player built while the
     * screen is not in front prepares but does not start.
     */
    boolean is_visible_to_user;
    String searchText;


    //THESE VIEWS ARE INITIALIZED FROM THE VISIBLE RECYCLER VIEW ITEM
    LinearLayoutManager layoutManager;
    /**
     * Set_Player reassigns these for each current item; onPlayerStateChanged and the timer
     * callbacks write to whichever item's views were stored last.
     */
    SpinKitView progressBar;
    ImageView detailsView;
    SimpleExoPlayer player;
    TextView watchedOrNot, postViewed;


    /**
     * cache_player buffers the item after currentPage; privious_player is set to the same object
     * as player, so it is the one released on scroll and lifecycle changes.
     */
    SimpleExoPlayer cache_player, privious_player;
    /**
     * At most one timer runs, because every path that starts a new one cancels the old one first.
     */
    CountDownTimer countDownTimer;
    TextView toolbarTitle;
    ImageView btnBack;

    /**
     * Position of the item whose player or timer is active. -1 means none yet, so the first fully
     * visible item always counts as a change, and onResume's range check skips rebuilding.
     */
    int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);//SET APP THEME
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_my_post);

        // The order matters: init must run before populateData because fetchData shows spinKitView
        // at once and its response uses noPost, and getData must set intentData before the
        // request's parameters are built.
        requestQueue = Volley.newRequestQueue(this);
        loginPreferences = LoginPreferences.getInstance(this);
        otherPreferences = OtherPreferences.getInstance(this);
        userId=loginPreferences.getPreferences("id");
        initToolbar();
        getData();
        init();
        populateData();
    }

    /**
     * Attaches the layout manager, starts the fetch and installs the scroll listener that chooses
     * which item plays.
     */
    private void populateData() {
        recyclerView = findViewById(R.id.recycler_post);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        postArrayList=new ArrayList<>();
        fetchData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns NO_POSITION when no item is fully visible, for example partway between
                // two tall items, so such frames are ignored.
                int current_page = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (!postArrayList.isEmpty() && current_page != currentPage && current_page != RecyclerView.NO_POSITION) {
                    // Only items the adapter reports as view type 1 take a player or timer;
                    // scrolling onto any other type leaves currentPage and the running player
                    // unchanged.
                    if (postAdapter.getItemViewType(current_page) == 1) {
                        currentPage = current_page;
                        // The old player and view timer are released before Set_Player builds a
                        // new one, so only one player per visible item plays audio and holds
                        // decoders, and no earlier item's timer counts against this one.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        Release_Privious_Player();
                        Set_Player(currentPage);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    /**
     * Posts getAllPostByUserId with intentData as the user. On a "success" of "OK", it rebuilds
     * postArrayList from the FLYPOST_APP array and installs a new adapter.
     */
    private void fetchData() {
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    jsonObject = new JSONObject(response);
                    // Any other success value shows an error toast and returns before the list is
                    // touched.
                    if (!jsonObject.getString("success").equals("OK")) {
                        Tools.toastIconError(MyPostActivity.this,MyPostActivity.this,"Something Wrong");
                        return;
                    }
                    jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                    // Emptying first makes each response replace the list rather than append to
                    // it.
                    if (!postArrayList.isEmpty())
                        postArrayList.clear();



                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);

                        String id = jsonObject.getString("id");
                        // This local shadows the userId field; inside the loop it is the post's
                        // author.
                        String userId = jsonObject.getString("userId");
                        String userName = jsonObject.getString("userName");
                        String userImage = jsonObject.getString("userImage");
                        String postUrl = jsonObject.getString("fileUrl");
                        String postThumbnail = jsonObject.getString("vthumbs");
                        String mediaType = jsonObject.getString("mediaType");
                        String emotion = jsonObject.getString("emotion");
                        String subject = jsonObject.getString("subject");
                        String location = jsonObject.getString("location");
                        String view = jsonObject.getString("view");
                        String share = jsonObject.getString("share");
                        String latitude = jsonObject.getString("latitude");
                        String longitude = jsonObject.getString("longitude");
                        String postRange = jsonObject.getString("distance");
                        String postTime = jsonObject.getString("time");
                        String postType = jsonObject.getString("postType");
                        String likeCount = jsonObject.getString("totalLikes");
                        String commentCount = jsonObject.getString("totalComments");
                        String shareId = jsonObject.getString("shared_id");
                        String watchedOrNot = jsonObject.getString("watched");
                        String likedOrNot = jsonObject.getString("liked");
                        String isOnline=jsonObject.getString("isOnline");
                        String isFollow=jsonObject.getString("isFollow");


                        String hashtag = jsonObject.getString("hashtag");
                        String category = jsonObject.getString("category");
                        String catId = jsonObject.getString("catId");
                        String color = jsonObject.getString("color");


                        //distance between the user and the post, in km
                        double distance = (SphericalUtil.computeDistanceBetween(new LatLng(Config.userLat, Config.userLong), new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))) / 1000;
                        // Rounds to two decimals for display, for example 1234.567 m gives
                        // 1.234567, which is shown as "1.23 km". The US symbols keep the decimal
                        // point a dot, so Double.valueOf parses the text in any device locale.
                        Double myDoubleNew = Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(distance));
                        String finalDistance = String.valueOf(myDoubleNew) + " km";

                        //every ad_after-th post (except the first) is flagged for a native ad
                        int ad_after = Integer.parseInt(Variables.ad_after_how_many_post);
                        // With location_post set to "Yes", a post is kept only if its rounded
                        // distance is within its own "distance" value, read in the same km units.
                        // For example, 1.23 km is kept with a range of "2" and dropped with a
                        // range of "1". Because i counts positions in the JSON array, dropped
                        // posts shift which kept entries land on an ad slot.
                        if (Variables.location_post.equals("Yes")) {

                            if (myDoubleNew <= Double.parseDouble(postRange)) {
                                if (Variables.enable_native.equals("Yes")) {
                                    // With ad_after 5, the entries at i = 5, 10, 15 are flagged,
                                    // while i = 0 never is.
                                    if (i % ad_after == 0 && i != 0) {

                                        // The final constructor argument is the ad flag; the
                                        // branches differ only in that value.
                                        Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                                , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, true);
                                        postArrayList.add(post);
                                    } else {
                                        Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                                , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, false);
                                        postArrayList.add(post);

                                    }
                                } else {
                                    Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                            , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, false);
                                    postArrayList.add(post);

                                }


                            }
                        } else {

                            if (Variables.enable_native.equals("Yes")) {
                                if (i % ad_after == 0 && i != 0) {
                                    Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                            , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, true);
                                    postArrayList.add(post);
                                } else {
                                    Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                            , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, false);
                                    postArrayList.add(post);
                                }
                            } else {
                                Post post = new Post(id, userId, postUrl, emotion, subject, finalDistance, likeCount, commentCount, userImage, userName, mediaType, postType, postTime, postThumbnail, shareId, "No Need", location
                                        , view, share, watchedOrNot, likedOrNot, isOnline, catId, category, color, hashtag, isFollow, false);
                                postArrayList.add(post);
                            }


                        }
                    }

                    // Both outcomes install a fresh adapter. An empty result hides the list and
                    // shows noPost instead.
                    if (postArrayList.size() > 0) {
                        noPost.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The field is replaced, so the scroll listener's getItemViewType call
                        // always asks the latest adapter.
                        postAdapter = new PostAdapter(postArrayList);
                        recyclerView.setAdapter(postAdapter);
                        postAdapter.notifyDataSetChanged();
                        // The spinner stays on for 2000 ms after the list is set before it is
                        // hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinKitView.setVisibility(View.GONE);

                            }
                        },2000);
                    } else {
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
                        },2000);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure hides the spinner and shows an error toast.
                spinKitView.setVisibility(View.GONE);
                Tools.toastIconError(MyPostActivity.this,MyPostActivity.this,"Something Wrong");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = "Basic "
                        + Base64.encodeToString((String.format("%s:%s",
                        Config.API_USERNAME, Config.API_PASSWORD
                )).getBytes(), Base64.NO_WRAP);

                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("getAllPostByUserId", "");
                map.put("userId",intentData);
                return map;
            }
        };
        requestQueue.add(request);
    }
    /**
     * Looks up the empty-state text and spinner. Pull-to-refresh here does not fetch again: it
     * only redraws the current list and stops the refresh indicator.
     */
    private void init() {
        noPost = findViewById(R.id.no_post);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    if (postAdapter != null)
                        postAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        spinKitView = findViewById(R.id.spin_kit);
    }
    /**
     * The toolbar back button goes through onBackPressed, so it behaves like the system back key.
     */
    private void initToolbar() {
        toolbarTitle=findViewById(R.id.toolbar_title);
        btnBack=findViewById(R.id.btn_back);
        toolbarTitle.setText(R.string.all_post);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Reads the listed user's id once. If the extra is missing, intentData stays null and that
     * null is what the request sends.
     */
    private void getData() {
        Intent intent=getIntent();
        if (intent.hasExtra("userId")){
            intentData=intent.getStringExtra("userId");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The parameter shadows the field, and callers pass the field. The item's view must already be
     * laid out, because findViewByPosition returns null for an item that is not attached, which is
     * why onResume checks for it.
     */
    public void Set_Player(int currentPage) {
        Post post = postArrayList.get(currentPage);
        if (post.getMediaType().equals("video")) {

            View view = layoutManager.findViewByPosition(currentPage);
            PlayerView playerView = view.findViewById(R.id.playerview);
            progressBar = view.findViewById(R.id.thumbnail_progress);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);

            // The click handler captures the parameter, so it always opens the post it was
            // attached to. It releases the player first so no audio keeps playing behind
            // PostDetailsActivity.
            detailsView = view.findViewById(R.id.details_view);
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Release_Privious_Player();
                    Intent intent = new Intent(MyPostActivity.this, PostDetailsActivity.class);
                    intent.putExtra("id", postArrayList.get(currentPage).getId());
                    startActivity(intent);
                }
            });
            // Runs before this item's player is built, so the next post starts buffering in
            // parallel.
            Call_cache();
            // Playback uses the URL the app's proxy returns for the post's media URL rather than
            // that URL directly.
            String proxyUrl = App.getProxy(this).getProxyUrl(post.getPostImage());

            // Small buffers of 1024 ms minimum and maximum, 500 ms before first playback and 1024
            // ms after a rebuffer, favour a fast start and low memory. A target of -1 leaves the
            // byte target to the library, and time thresholds take priority over size.
            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

            player = ExoPlayerFactory.newSimpleInstance(this,
                    new DefaultTrackSelector(), loadControl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(proxyUrl));
            player.prepare(videoSource);
            // Loops the video, so it keeps playing while the item stays current.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // The listener drives the item's spinner and view timer through onPlayerStateChanged;
            // Release_Privious_Player removes it again.
            player.addListener(this);
            playerView.setPlayer(player);
            player.setPlayWhenReady(is_visible_to_user);
            // Records this player as the one to release on the next scroll or lifecycle change.
            privious_player = player;
        } else {
            // A non-video item still needs the previous video stopped before its timer starts.
            Release_Privious_Player();

            View view = layoutManager.findViewByPosition(currentPage);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            // CountDownTimer takes milliseconds, so the image timeout is read in ms.
            viewCountDown(Config.IMAGE_VIEW_TIMEOUT);

        }
    }
    /**
     * If an item follows currentPage, this releases the old cache player and prepares a new one on
     * that post's proxied URL. The new player has no view and is never set to play, so it only
     * buffers. For example, at currentPage 3 of 5 items, index 4 is prepared; at the last item
     * nothing happens and the earlier cache player is kept. The next post's media type is not
     * checked.
     */
    public void Call_cache() {

        if (currentPage + 1 < postArrayList.size()) {
            if (cache_player != null)
                cache_player.release();
            String proxyUrl = App.getProxy(this).getProxyUrl(postArrayList.get(currentPage + 1).getPostImage());

            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            cache_player = ExoPlayerFactory.newSimpleInstance(this,
                    new DefaultTrackSelector(), loadControl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(proxyUrl));
            cache_player.prepare(videoSource);
        }

    }
    public void Release_Privious_Player() {
        // The listener is removed before release so a released player's state changes stop
        // reaching onPlayerStateChanged. The field is not cleared afterwards.
        if (privious_player != null) {
            privious_player.removeListener(this);
            privious_player.release();

        }
    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            if (player.isPlaying()) {
                progressBar.setVisibility(View.GONE);
                viewCountDown(player.getDuration());
            }
        }
    }
    /**
     * Counts only posts still marked "NO". Each tick, every 1000 ms, shows the whole seconds left
     * in blue; integer division truncates, so 4999 ms shows 4.
     */
    private void viewCountDown(long countdown) {

        if (countDownTimer != null)
            countDownTimer.cancel();
        if (postArrayList.get(currentPage).getWatchedOrNot().equals("NO") && postArrayList.size() > 0) {
            countDownTimer = new CountDownTimer(countdown, 1000) {
                @Override
                public void onTick(long l) {
                    String time = String.valueOf(l / 1000);
                    watchedOrNot.setTextColor(getResources().getColor(R.color.blue_700));
                    watchedOrNot.setText(time);
                }

                @Override
                public void onFinish() {
                    postArrayList.get(currentPage).setWatchedOrNot("YES");
                    // The local count is raised at once, for example "12" becomes 13, before the
                    // server hears of the view.
                    int viewCount = Integer.parseInt(postArrayList.get(currentPage).getPostViewed()) + 1;
                    postArrayList.get(currentPage).setPostViewed(String.valueOf(viewCount));
                    postViewed.setText(String.valueOf(viewCount));
                    watchedOrNot.setTextColor(getResources().getColor(R.color.green_700));
                    watchedOrNot.setText("WATCHED");

                    sendViewToServer();
                }
            }.start();
        }
    }
    /**
     * Reports one view with the post, the viewer, the media type and the author. The response
     * fields are read but not used, and errors are ignored, so the locally raised count stays even
     * if the report fails.
     */
    private void sendViewToServer() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("success");
                    jsonObject.getString("message");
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
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = "Basic "
                        + Base64.encodeToString((String.format("%s:%s",
                        Config.API_USERNAME, Config.API_PASSWORD
                )).getBytes(), Base64.NO_WRAP);

                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The post fields are read from currentPage when Volley builds the request body,
                // not when the timer finished.
                map.put("sendPostViewToServer", "sendPostViewToServer");
                map.put("postId", postArrayList.get(currentPage).getId());
                map.put("userId", userId);
                map.put("mediaType", postArrayList.get(currentPage).getMediaType());
                map.put("authorId", postArrayList.get(currentPage).getUserId());
                return map;
            }
        };
        requestQueue.add(request);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Local broadcasts with the action "message" appear as info toasts only while the screen
        // is in front; onPause unregisters the same receiver, so each registration is paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("message"));
        // The current video plays only while this screen is in front; the player and view timer
        // released in onPause are built again for the item still on screen.
        is_visible_to_user = true;
        // Skips rebuilding when no item has played yet (-1), when the list has since shrunk, or
        // when the item's view is no longer attached.
        if (currentPage >= 0 && currentPage < postArrayList.size() && layoutManager.findViewByPosition(currentPage) != null)
            Set_Player(currentPage);

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // Playback and the view timer stop as soon as the screen leaves the front. The later calls
        // in onStop and onDestroy release the same player again.
        is_visible_to_user = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
        Release_Privious_Player();
        super.onPause();
    }

    /**
     * Shows the "message" extra of each local broadcast as an info toast.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Tools.toastIconInfo(MyPostActivity.this, MyPostActivity.this, message);
        }
    };
    @Override
    public void onStop() {
        super.onStop();
        Release_Privious_Player();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Release_Privious_Player();
        if (cache_player != null) {
            cache_player.release();
            cache_player = null;
        }
    }
}
