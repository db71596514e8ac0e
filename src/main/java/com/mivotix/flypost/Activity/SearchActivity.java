/*
 * Shows search results as a vertical feed of posts and autoplays the video of the post that is
 * fully in view, counting a view for it once a timer runs out. onCreate reads the search text and
 * type from the intent and builds the toolbar, refresh layout and spinner; populateData then
 * installs the list and calls fetchData, whose response fills postArrayList and sets a new
 * PostAdapter. A scroll listener tracks currentPage, releases the player of the row being left and
 * calls Set_Player, which either starts an ExoPlayer (its countdown begins from
 * onPlayerStateChanged) or starts an image countdown directly. When a countdown finishes, the post
 * is marked watched locally and sendViewToServer reports it. onPause and onResume tear down and
 * rebuild playback for the current item, and a local broadcast receiver shows "message" intents as
 * toasts while the screen is in front.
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

public class SearchActivity extends AppCompatActivity implements Player.EventListener {

    //toolbar
    private Toolbar toolbar;
    private ActionBar actionBar;
    ImageView btn_back;
    TextView toolbarTitle;
    //swipe to refresh
    SwipeRefreshLayout swipeRefreshLayout;
    //request queue
    RequestQueue requestQueue;
    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;
    String userId;
    //recyclerview and adapter
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PostAdapter postAdapter;
    ArrayList<Post> postArrayList;
    /**
     * Index of the post whose media is active. It starts at -1, so the first fully visible row
     * that passes the scroll listener's checks always differs from it and gets set up.
     */
    int currentPage = -1;
    /**
     * player plays the current item, and privious_player is pointed at that same player so the
     * next switch can release it. cache_player loads the next item's media ahead of time.
     */
    SimpleExoPlayer player, privious_player, cache_player;
    /**
     * These views are looked up in the current item's row each time Set_Player runs, so the player
     * listener and the countdown always write to the row that is active.
     */
    SpinKitView progressBar;
    TextView watchedOrNot, postViewed;
    ImageView detailsView;
    /**
     * At most one timer is meant to be live at a time. It is cancelled before a new one starts, on
     * every scroll switch and in onPause.
     */
    CountDownTimer countDownTimer;
    TextView noPost;
    SpinKitView spinKitView;
    /**
     * True between onResume and onPause. Set_Player passes it to setPlayWhenReady, so a player
     * built while the screen is hidden stays paused.
     */
    boolean is_visible_to_user;
    /**
     * Both come from the intent's "type" and "search" extras and are sent as request parameters.
     * They stay null when the intent has no "search" extra.
     */
    String type;
    String searchText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.hideSystemUI(this);
        Tools.AppTheme(this);
        setContentView(R.layout.activity_search);
        // A single queue serves both fetchData and sendViewToServer for the life of the activity.
        requestQueue = Volley.newRequestQueue(this);
        loginPreferences = LoginPreferences.getInstance(this);
        otherPreferences = OtherPreferences.getInstance(this);
        userId =loginPreferences.getPreferences("id");
        // The order matters. getData must run before populateData because fetchData's parameters
        // read type and searchText. init must also run first because fetchData shows spinKitView
        // and its response uses noPost.
        initToolbar();
        getData();
        init();
        populateData();
    }

    /**
     * Sets up the list, starts the search request, and then attaches the listener that chooses
     * which row is active.
     */
    private void populateData() {
        recyclerView = findViewById(R.id.recycler_post);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The list exists, empty, before any response arrives, so the scroll listener's isEmpty
        // check and the response's clear both have a list to work on.
        postArrayList = new ArrayList<>();
        fetchData();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row fits
                // fully on screen, for example midway between two full-height rows. The check
                // below skips that case until a row settles.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (!postArrayList.isEmpty()) {
                    // Only rows of view type 1 take over playback, and rows of any other type
                    // leave currentPage unchanged. postAdapter is non-null here because the same
                    // response that fills the list also sets the adapter.
                    if (position != currentPage && position != RecyclerView.NO_POSITION && postAdapter.getItemViewType(position) == 1) {
                        // The countdown of the item being left stops here, so it cannot finish
                        // against the new current item.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        currentPage = position;
                        // The old player is released before Set_Player, because Set_Player
                        // overwrites privious_player with the new instance.
                        Release_Privious_Player();
                        Set_Player(currentPage);
                    }
                }
            }
        });
    }

    /**
     * POSTs the search to Config.API_URL with Basic auth. When "success" equals "OK", it rebuilds
     * postArrayList from the "FLYPOST_APP" array and installs a fresh adapter.
     */
    private void fetchData() {
        // Only the success branch below hides the spinner, two seconds after the list is set.
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // getString and getJSONArray throw JSONException when a key is
                            // missing. The catch below then only prints the stack trace, and the
                            // list and adapter steps that remain are skipped.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("OK")){
                                JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                                // The list is cleared, so each response replaces the previous
                                // results instead of adding to them.
                                if (!postArrayList.isEmpty()) {
                                    postArrayList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every field is read with getString, so one missing key in
                                    // any entry ends the loop through the JSONException and skips
                                    // the adapter setup.
                                    JSONObject c = (JSONObject) jsonArray.get(i);
                                    String id = c.getString("id");
                                    String user_id = c.getString("userId");
                                    String user_name = c.getString("userName");
                                    String user_image = c.getString("userImage");
                                    String fileurl = c.getString("fileUrl");
                                    String vthumbs = c.getString("vthumbs");
                                    String media_type = c.getString("mediaType");
                                    String emotion = c.getString("emotion");
                                    String subject = c.getString("subject");
                                    String location = c.getString("location");
                                    String view = c.getString("view");
                                    String share = c.getString("share");
                                    String u_lat = c.getString("latitude");
                                    String u_lon = c.getString("longitude");
                                    String distance = c.getString("distance");
                                    String date_time = c.getString("time");
                                    String post_type = c.getString("postType");
                                    String total_likes = c.getString("totalLikes");
                                    String total_comments = c.getString("totalComments");
                                    String shared_id = c.getString("shared_id");
                                    String watched_or_not = c.getString("watched");
                                    String liked_or_not = c.getString("liked");
                                    String isOnline = c.getString("isOnline");
                                    String hashtag = c.getString("hashtag");
                                    String categoryName = c.getString("category");
                                    String catId = c.getString("catId");
                                    String color = c.getString("color");
                                    String isFollow = c.getString("isFollow");
                                    // In every branch below, each kept post is built from the same
                                    // values, and only native_ad_status differs.
                                    boolean native_ad_status;

                                    //share post distance calculate
                                    double new_distance = SphericalUtil.computeDistanceBetween(
                                            new LatLng(Config.userLat, Config.userLong),
                                            new LatLng(Double.parseDouble(u_lat), Double.parseDouble(u_lon))) / 1000;
                                    // new_distance above is the great-circle distance in
                                    // kilometres from Config.userLat/userLong to the post's
                                    // coordinates. Coordinates that are not numeric make
                                    // parseDouble throw NumberFormatException, which the
                                    // JSONException handler does not catch.
                                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                                    // Rounds to at most two decimals. For example, 1234.567 m
                                    // becomes 1.234567 km, then "1.23", then 1.23, and is shown as
                                    // "1.23 km". The value is parsed back from the formatted
                                    // string, so DecimalFormat uses the US '.' as its decimal
                                    // separator whatever the device locale.
                                    double update_distance = Double.valueOf(df.format(new_distance));
                                    // The string is for display only. String.valueOf on a double
                                    // always prints a decimal part, so an exact 2 km shows as "2.0
                                    // km".
                                    String f_distance = (String.valueOf(update_distance) + " km");

                                    //predict ad set how many post
                                    int ads_frequency = Integer.parseInt(Variables.ad_after_how_many_post);

                                    //check if location status enable
                                    if (Variables.location_post.equals("Yes")) {

                                        if (update_distance <= Double.parseDouble(distance)) {

                                            //check if native ad enable or not
                                            if (Variables.enable_native.equals("Yes")) {
                                                    // Flags every ads_frequency-th entry and skips index
                                                    // 0, so a frequency of 3 flags i = 3, 6, 9. The
                                                    // index i counts entries in the response, not kept
                                                    // posts, so when the distance filter drops posts the
                                                    // flags land at other list positions.
                                                    if (i % ads_frequency == 0 && i != 0) {
                                                        native_ad_status = true;
                                                        Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                                        postArrayList.add(post);
                                                    } else {
                                                        native_ad_status = false;
                                                        Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                                        postArrayList.add(post);
                                                    }

                                            } else {
                                                native_ad_status = false;
                                                Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                                postArrayList.add(post);
                                            }
                                        }
                                    } else {

                                        //check if native ad enable or not
                                        if (Variables.enable_native.equals("Yes")) {
                                                // The same ad spacing as in the filtered branch,
                                                // applied to all entries.
                                                if (i % ads_frequency == 0 && i != 0) {
                                                    native_ad_status = true;
                                                    Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                                    postArrayList.add(post);
                                                } else {
                                                    native_ad_status = false;
                                                    Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                                    postArrayList.add(post);
                                                }

                                        } else {
                                            native_ad_status = false;
                                            Post post = new Post(id, user_id, fileurl, emotion, subject, f_distance, total_likes, total_comments, user_image, user_name, media_type, post_type, date_time, vthumbs, shared_id, "No Need", location, view, share, watched_or_not, liked_or_not, isOnline,catId,categoryName,color,hashtag,isFollow, native_ad_status);
                                            postArrayList.add(post);
                                        }
                                    }

                                }
                                // A new adapter is created in both branches, even for an empty
                                // list, so postAdapter is non-null after any OK response. An empty
                                // result shows noPost and hides the list.
                                if (postArrayList.size()>0){
                                    noPost.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    postAdapter = new PostAdapter(postArrayList);
                                    recyclerView.setAdapter(postAdapter);
                                    postAdapter.notifyDataSetChanged();
                                    // The spinner is hidden two seconds later through a Handler on
                                    // the main thread.
                                    new Handler().postDelayed(() -> spinKitView.setVisibility(View.GONE), 2000);
                                }else {
                                    noPost.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    postAdapter = new PostAdapter(postArrayList);
                                    recyclerView.setAdapter(postAdapter);
                                    postAdapter.notifyDataSetChanged();
                                    new Handler().postDelayed(() -> spinKitView.setVisibility(View.GONE), 2000);
                                }

                            }else {
                                // Any other "success" value only shows an error toast, and the
                                // current list and adapter stay as they are.
                                Tools.toastIconError(SearchActivity.this,SearchActivity.this,"Something Wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors are not handled here, so nothing changes on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a Basic auth header from "username:password" encoded as Base64. NO_WRAP
                // keeps the value on one line, as a header value needs. getBytes uses the platform
                // default charset.
                HashMap<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // userId here comes from Variables.user_id, while sendViewToServer sends the
                // userId field read from LoginPreferences.
                Map<String, String> params = new HashMap<>();
                params.put("searchFromAllPost", "");
                params.put("userId", Variables.user_id);
                params.put("type", type);
                params.put("searchText", searchText);
                return params;
            }


        };
        requestQueue.add(stringRequest);
    }

    /**
     * Binds the empty-state text, the refresh layout and the spinner. A pull to refresh only
     * rebinds the rows already loaded and stops the indicator, and it sends no new request.
     */
    private void init(){
        noPost = findViewById(R.id.no_post);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is stopped right away because no request is started to stop it
                // later.
                if (swipeRefreshLayout.isRefreshing()){
                    if (postAdapter!=null){
                        postAdapter.notifyDataSetChanged();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        spinKitView = findViewById(R.id.spin_kit);
    }

    /**
     * The title goes into the layout's own TextView, and the action bar's title is cleared so the
     * text does not appear twice. The back button closes the screen.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.search);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> {
            finish();
        });
    }
    /**
     * Both values are read only when "search" is present. Otherwise type and searchText stay null
     * and are sent that way.
     */
    private void getData(){
        Intent intent = getIntent();
        if (intent.hasExtra("search")){
            searchText= intent.getStringExtra("search");
            type= intent.getStringExtra("type");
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
     * Row pos must be laid out, because findViewByPosition returns null for a row that is not
     * attached. The scroll listener passes a fully visible position, and onResume checks for null
     * before calling. A "video" post gets a new looping player, and any other media type is
     * treated as an image with a fixed countdown.
     */
    public void Set_Player(int pos) {
        // Check the current item and load the image and video accordingly.
        final Post post = postArrayList.get(pos);
        if (post.getMediaType().equals("video")) {
            View view = layoutManager.findViewByPosition(pos);
            PlayerView playerView = view.findViewById(R.id.playerview);
            progressBar = view.findViewById(R.id.thumbnail_progress);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            detailsView = view.findViewById(R.id.details_view);
            // Opening the details screen first releases the current player, so its audio stops
            // before PostDetailsActivity starts with this post's id.
            detailsView.setOnClickListener((v) -> {
                Release_Privious_Player();
                Intent intent = new Intent(this, PostDetailsActivity.class);
                intent.putExtra("id", postArrayList.get(pos).getId());
                startActivity(intent);
            });
            // The next item starts loading before this one's player is built. Call_cache reads
            // currentPage, which the callers have already set to pos.
            Call_cache();
            // The media URL is getPostImage, passed through the App proxy. Call_cache requests the
            // same kind of proxied URL for the next post.
            String proxyUrl =  App.getProxy(this).getProxyUrl(post.getPostImage());
            // Buffering is kept short: about 1024 ms is held, playback starts after 500 ms is
            // buffered, and it resumes 1024 ms after a rebuffer. A target of -1 lets ExoPlayer
            // size the buffer itself, and time thresholds take priority over size.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(1024, 1024, 500, 1024).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), loadControl);
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(proxyUrl));
            player.prepare(videoSource);
            // REPEAT_MODE_ALL loops the single video until the player is released.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // This activity listens for state changes, which drive the progress spinner and the
            // view countdown.
            player.addListener(this);
            playerView.setPlayer(player);
            player.setPlayWhenReady(is_visible_to_user);
            // Recorded so that the next scroll switch, onPause, onStop or onDestroy releases this
            // instance.
            privious_player = player;

        }else {
            // An image has no player, so any video still playing is released and the countdown
            // starts at once with Config.IMAGE_VIEW_TIMEOUT milliseconds.
            Release_Privious_Player();
            View view = layoutManager.findViewByPosition(pos);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            viewCountDown(Config.IMAGE_VIEW_TIMEOUT);
        }


    }

    /**
     * Only the item at currentPage + 1 is preloaded. Any earlier cache player is released first,
     * so at most one exists. The player is prepared, which starts loading, but it is never
     * attached to a view or played.
     */
    public void Call_cache() {
        // Preload the next item so it starts faster once it becomes visible.
        if (currentPage + 1 < postArrayList.size()) {
            if (cache_player != null) {
                cache_player.release();
            }
            String proxyUrl = App.getProxy(this).getProxyUrl(postArrayList.get(currentPage+1).getPostImage());

            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(1024, 1024, 500, 1024).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            cache_player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), loadControl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(proxyUrl));
            cache_player.prepare(videoSource);
        }
    }
    /**
     * The field is not cleared after release, so onPause, onStop and onDestroy each call release
     * on the same instance again.
     */
    public void Release_Privious_Player() {
        if (privious_player != null) {
            privious_player.removeListener(this);
            privious_player.release();
        }
    }


    /**
     * Buffering shows the row's spinner. Reaching READY while actually playing hides it and starts
     * a countdown of the video's duration. After a rebuffer the state returns to READY, so the
     * countdown starts again from the full duration, because viewCountDown cancels the old timer.
     * A paused player is not playing, so no countdown starts while the screen is hidden.
     */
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
     * Cancels any running timer. When the current post's watched value is "NO", it starts a new
     * timer that shows the whole seconds left each tick. Because millisUntilFinished / 1000
     * truncates, 9500 ms shows "9".
     */
    private void viewCountDown(long duration) {
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Only "NO" starts a timer, and onFinish sets "YES". So each post is counted at most once
        // while this list is loaded, and a new fetch brings the server's value again.
        if (postArrayList.get(currentPage).getWatchedOrNot().equals("NO")) {
            if (postArrayList.size() > 0) {
                countDownTimer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String timmer = String.valueOf(millisUntilFinished / 1000);
                        watchedOrNot.setTextColor(getResources().getColor(R.color.blue_700));
                        watchedOrNot.setText(timmer);
                    }

                    @Override
                    public void onFinish() {
                        // currentPage still names the item this timer started for, because every
                        // switch of currentPage cancels the timer first.
                        postArrayList.get(currentPage).setWatchedOrNot("YES");
                        // The stored view count string must parse as an integer. It is raised by
                        // one here and on screen before the server hears of it, so "41" becomes
                        // "42".
                        int viewCount = Integer.parseInt(postArrayList.get(currentPage).getPostViewed())+1;
                        postArrayList.get(currentPage).setPostViewed(String.valueOf(viewCount));
                        postViewed.setText(String.valueOf(viewCount));
                        watchedOrNot.setTextColor(getResources().getColor(R.color.green_700));
                        watchedOrNot.setText("WATCHED");
                        // send data to server
                        sendViewToServer();

                    }

                }.start();
            }
        }

    }

    /**
     * Reports a completed view of the current post. Volley calls getParams when it builds the
     * request body, so currentPage is read at send time rather than when the request is queued.
     */
    private void sendViewToServer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            String message = jsonObject.getString("message");
                            // The reply is parsed, but neither outcome changes anything here.
                            if (success.equals("OK")) {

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
                HashMap<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            //adding parameter to send

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sendPostViewToServer", "sendPostViewToServer");
                params.put("postId", postArrayList.get(currentPage).getId());
                params.put("userId", userId);
                params.put("mediaType", postArrayList.get(currentPage).getMediaType());
                params.put("authorId", postArrayList.get(currentPage).getUserId());
                return params;
            }


        };
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("message"));
        // The current video plays only while this screen is in front.
        is_visible_to_user = true;
        // The player released and the countdown cancelled in onPause are set up again for the
        // current item.
        if (currentPage >= 0 && currentPage < postArrayList.size() && layoutManager.findViewByPosition(currentPage) != null) {
            Set_Player(currentPage);
        }
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so messages are shown only while the
        // screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        is_visible_to_user = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Stops playback when the screen leaves the foreground. cache_player is released only in
        // onDestroy.
        Release_Privious_Player();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // privious_player was already released in onPause, so this calls release on the same
        // instance again.
        Release_Privious_Player();
    }

    @Override
    public void onDestroy() {
        // The cache player is released only here, and it is set to null so nothing can use it
        // afterwards.
        super.onDestroy();
        Release_Privious_Player();
        if (cache_player != null) {
            cache_player.release();
            cache_player = null;
        }
    }

    /**
     * Handles local broadcasts with the action "message" and shows their "message" extra as an
     * info toast.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Tools.toastIconInfo(SearchActivity.this,SearchActivity.this,message);
        }
    };

}
