/*
 * Shows a feed of posts from the accounts the current user follows, with two horizontal strips
 * above it: followed users and suggested users. All three lists load through Volley POST requests
 * to Config.API_URL, each sending a Basic auth header. The post list pages in as the user scrolls,
 * and whichever row becomes the first fully visible one gets its media started. For a video row
 * that means a fresh ExoPlayer plus a second player that buffers the next post. A CountDownTimer,
 * sized to the video duration or a fixed image timeout, marks an unwatched post as watched when it
 * ends and reports the view. Playback follows the fragment's visibility hint, and onDestroy stops
 * the timer and frees both players.
 */
package com.mivotix.flypost.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Adapter.FollowUserAdapter;
import com.mivotix.flypost.Adapter.FollowingUserAdapter;
import com.mivotix.flypost.Adapter.PostAdapter;
import com.mivotix.flypost.App;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.FollowingUserModel;
import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;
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
 * The fragment adds itself as a listener only to the player built in Set_Player, so
 * onPlayerStateChanged reacts to the row on screen; cache_player never reports here.
 */
public class FollowingsFragment extends Fragment implements Player.EventListener{

    /**
     * Kept as a field because init and populateData look up all child views from it after
     * onCreateView has set it.
     */
    View view;
    ProgressBar progressBar1,progressBar2;
    RequestQueue requestQueue;
    RecyclerView followingUserRecyclerView,followUserRecyclerView;
    FollowingUserAdapter followingUserAdapter;
    ArrayList<FollowingUserModel> followingUserModelArrayList;
    ArrayList<FollowingUserModel> followUserModelArrayList;
    FollowUserAdapter followUserAdapter;
    TextView noPost;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PostAdapter postAdapter;
    ArrayList<Post> postArrayList;
    /**
     * After Set_Player builds a video player, privious_player and player refer to the same
     * instance. Release and visibility changes act through privious_player, and
     * onPlayerStateChanged reads the duration through player. cache_player is a separate instance
     * that only buffers the next post.
     */
    SimpleExoPlayer privious_player,player,cache_player;
    /**
     * Labels inside the current row, re-bound by Set_Player on each row change; the countdown
     * writes the remaining seconds, WATCHED and the new view count into them.
     */
    TextView watchedOrNot,postViewed;
    SpinKitView progressBar;
    ImageView detailsView;
    /**
     * Last value passed to setUserVisibleHint, false until the first call; a newly built player
     * starts playing only when it is true.
     */
    boolean is_visible_to_user;
    CountDownTimer countDownTimer;
    /**
     * FETCH_COUNTER is 0 while a page request may be sent and 1 once one has been queued.
     * OFFSET_COUNTER counts OK page replies since the last first-time reset and is sent as the
     * offset parameter.
     */
    int FETCH_COUNTER = 0;
    int OFFSET_COUNTER = 0;
    boolean is_user_stop_video = false;
    /**
     * Position of the row whose media is active; starting at -1 makes row 0 count as a change the
     * first time it is fully visible.
     */
    int currentPage = -1;
    /**
     * Set true only when a first-time load returns at least one post; it gates resuming on
     * visibility and starting the countdown when a player becomes ready.
     */
    boolean isDataLoaded = false;





    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_followings, container, false);
        init();
        return view;
    }

    /**
     * Queues the requests for both user strips and the first post page before the visibility lines
     * run. Volley delivers replies on the main thread after this method returns, so the replies'
     * own visibility changes are applied after, not before, the defaults set here.
     */
    private void init() {
        requestQueue = Volley.newRequestQueue(getContext());
        followingUserRecyclerView = view.findViewById(R.id.following_recyclerview);
        followUserRecyclerView = view.findViewById(R.id.follow_user_recyclerview);
        progressBar1 = view.findViewById(R.id.progressbar1);
        progressBar2 = view.findViewById(R.id.progressbar2);
        noPost = view.findViewById(R.id.no_post);
        followUserModelArrayList = new ArrayList<>();
        followingUserModelArrayList = new ArrayList<>();
        postArrayList = new ArrayList<>();
        fetchAllFollowers();
        fetchUserToFollow();
        populateData();
        noPost.setVisibility(View.GONE);
        // recyclerView is only assigned inside populateData, so that call has to come before this
        // line.
        recyclerView.setVisibility(View.GONE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar1.setVisibility(View.VISIBLE);
        followUserRecyclerView.setVisibility(View.GONE);


    }

    /**
     * Sets up the vertical post list, queues the first-time fetch and installs the scroll listener
     * that drives both playback and paging.
     */
    private void populateData() {
        recyclerView = view.findViewById(R.id.recycler_post);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        postArrayList = new ArrayList<>();
        fetchData(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NonNull RecyclerView mrecyclerView, int dx, int dy) {
                super.onScrolled(mrecyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns -1 while no row is fully on
                // screen, for example a row taller than the list mid-scroll; that case is skipped
                // so the current player keeps going.
                int firstItemVisible = ((LinearLayoutManager) mrecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = ((LinearLayoutManager) mrecyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // Scrolling from row 0 to row 1 makes firstItemVisible 1, which differs from
                // currentPage 0. The timer for row 0 is then cancelled before its onFinish can
                // credit a view, the old player is released, and Set_Player starts row 1.
                // RecyclerView also calls onScrolled with dx and dy of 0 when a layout changes the
                // visible range, which is how row 0 starts without any scrolling.
                if (firstItemVisible != currentPage && firstItemVisible != -1) {
                    currentPage = firstItemVisible;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    Release_Privious_Player();
                    Set_Player(currentPage);
                }

                // Reaching the last loaded row asks for the next page: with 10 posts loaded, row 9
                // coming into view triggers it.
                if (lastVisibleItemPosition == postArrayList.size() - 1) {
                    // FETCH_COUNTER becomes 1 inside the body, so this loop runs at most once. It
                    // stays closed until a successful reply or a failed request resets the counter
                    // to 0. A non-OK reply leaves it closed.
                    while (FETCH_COUNTER == 0) {
                        //load more data here
                        System.out.println("This is the last item");
                        fetchData(false);
                        FETCH_COUNTER++;
                    }
                }

            }
        });

    }

    /**
     * With firsttime true, the reply builds a new adapter and chooses between the list and the
     * empty message. With false, it appends to the list the existing adapter already holds and
     * only notifies it. Both paths turn the same JSON array of post objects into Post items.
     */
    private void fetchData(boolean firsttime) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("OK")) {
                        // Only an OK reply reopens paging and advances the offset: the first reply
                        // sets OFFSET_COUNTER to 1, so the next scroll-triggered request sends
                        // offset 1.
                        FETCH_COUNTER = 0;
                        OFFSET_COUNTER++;
                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        // A first-time reply over a non-empty list empties it and sets the offset
                        // back to 0, undoing the increment above. Over an empty list the increment
                        // stands.
                        if (!postArrayList.isEmpty()) {
                            if (firsttime) {
                                postArrayList.clear();
                                OFFSET_COUNTER = 0;
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every key read below must be present; a missing one throws
                            // JSONException, which ends parsing and skips the UI updates that
                            // follow.
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String id = object.getString("id");
                            String userId = object.getString("userId");
                            String userName = object.getString("userName");
                            String userImage = object.getString("userImage");
                            String fileUrl = object.getString("fileUrl");
                            String vthumbs = object.getString("vthumbs");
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
                            String shared_id = object.getString("shared_id");
                            String watched = object.getString("watched");
                            String liked = object.getString("liked");
                            String isOnline = object.getString("isOnline");
                            String hashtag = object.getString("hashtag");
                            String category = object.getString("category");
                            String catId = object.getString("catId");
                            String color = object.getString("color");
                            String isFollow = object.getString("isFollow");


                            // Distance from the user's stored position to the post:
                            // computeDistanceBetween gives metres, which are divided by 1000 for
                            // km and rounded to at most two decimals. For 1234.567 m this yields
                            // 1.234567, formatted as 1.23 and shown as 1.23 km; a whole result
                            // such as 2 prints as 2.0 km.
                            LatLng source = new LatLng(Double.parseDouble(String.valueOf(Config.userLat)), Double.parseDouble(String.valueOf(Config.userLong)));
                            LatLng marker2 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                            double getdistance = Double.valueOf(SphericalUtil.computeDistanceBetween(source, marker2)) / 1000;
                            String calculatedDistance = String.valueOf(getdistance);
                            // US symbols keep the dot as the decimal separator, so the formatted
                            // text parses back with Double.valueOf even when the device locale
                            // uses a comma.
                            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            double final_distance = Double.valueOf(df.format(Double.valueOf(calculatedDistance)));
                            String finalDistance = String.valueOf(final_distance) + " km";

                            Post post = new Post(id, userId, fileUrl, emotion, subject, finalDistance, totalLikes, totalComments, userImage, userName, mediaType, postType, time, vthumbs, shared_id, "No Need", location, view, share, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                            postArrayList.add(post);

                        }



                        if (firsttime) {
                            // Both branches attach an adapter over postArrayList, the same list
                            // object the paging branch below appends to; the list is shown when
                            // there are posts, otherwise the no-post message is.
                            if (postArrayList.size() > 0) {
                                // Lets setUserVisibleHint resume playback and lets
                                // onPlayerStateChanged start the countdown.
                                isDataLoaded = true;
                                noPost.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                postAdapter = new PostAdapter(postArrayList);
                                recyclerView.setAdapter(postAdapter);
                                postAdapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                },2000);
                            }
                            else {
                                isDataLoaded = false;
                                noPost.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                                postAdapter = new PostAdapter(postArrayList);
                                recyclerView.setAdapter(postAdapter);
                                postAdapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                },2000);

                            }
                        } else {
                            // New items were appended to the list the adapter already wraps, so a
                            // notify is enough to show them.
                            postAdapter.notifyDataSetChanged();
                            progressBar2.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-OK reply shows a generic error toast and leaves the offset where
                        // it was.
                        Tools.toastIconError(getContext(),getActivity(),"Something Wrong");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error hides the spinner and reopens paging without moving the
                // offset, so the next time the last row is reached the same page is requested
                // again.
                progressBar2.setVisibility(View.GONE);
                FETCH_COUNTER = 0;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The credentials are joined as user:password and Base64-encoded with NO_WRAP, so
                // no line break ends up inside the header value.
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The action key is sent with an empty value, next to the user id and the offset.
                // Volley calls getParams when it builds the body, so the offset is OFFSET_COUNTER
                // at send time.
                params.put("getAllPostFromFollowing", "");
                params.put("user_id", Variables.user_id);
                params.put("offset", String.valueOf(OFFSET_COUNTER));

                return params;
            }
        };

        requestQueue.add(request);

    }

    /**
     * Starts media for the row at currentPage; that row must already be laid out, because its
     * views come from findViewByPosition. A video row gets its widgets bound, the next post
     * buffered, and a looping player on the post's media URL through the app proxy. An image row
     * only gets the view countdown.
     */
    public void Set_Player(int currentPage) {
        Post post = postArrayList.get(currentPage);
        if (post.getMediaType().equals("video")) {
            View view = layoutManager.findViewByPosition(currentPage);
            PlayerView playerView = view.findViewById(R.id.playerview);
            progressBar = view.findViewById(R.id.thumbnail_progress);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            detailsView = view.findViewById(R.id.details_view);
            // The click handler captures the parameter currentPage, which shadows the field, so it
            // opens details for the row this player was built for. The player is released first so
            // playback stops before the activity opens.
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Release_Privious_Player();
                    Intent intent = new Intent(getContext(), PostDetailsActivity.class);
                    intent.putExtra("id",postArrayList.get(currentPage).getId());
                    getContext().startActivity(intent);
                }
            });
            // Buffers the following post before the visible one's player is built.
            Call_cache();

            String proxyUrl = App.getProxy(getContext()).getProxyUrl(post.getPostImage());

            // Short buffer settings: 1024 ms as both minimum and maximum, playback starting after
            // 500 ms, or after 1024 ms following a rebuffer. The byte target is left unset so the
            // time thresholds decide; the prefetch player uses the same values.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            TrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(),
                    getContext().getResources().getString(R.string.app_name)));
            MediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse(proxyUrl));
            player.prepare(mediaSource);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Lets buffering and ready states drive this row's spinner and the view countdown.
            player.addListener(this);
            playerView.setPlayer(player);
            // Plays at once only if the last visibility hint was true; otherwise
            // setUserVisibleHint starts it later.
            player.setPlayWhenReady(is_visible_to_user);

            // Kept so the next row change, a details click, a visibility change or onDestroy can
            // act on it.
            privious_player = player;
        } else {
            // Image rows have no player, so any video still playing from the previous row is
            // stopped here.
            Release_Privious_Player();
            View view = layoutManager.findViewByPosition(currentPage);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.post_viewed);
            // The countdown runs for Config.IMAGE_VIEW_TIMEOUT milliseconds against this row's
            // labels.
            viewCountDown(Config.IMAGE_VIEW_TIMEOUT);
        }

    }

    /**
     * Buffers the post after currentPage in cache_player, which is prepared with playWhenReady
     * left at its default of false, so it only loads media. At most one prefetch player is kept,
     * since the previous one is released first; on the last row nothing happens.
     */
    public void Call_cache() {
        if (currentPage + 1 < postArrayList.size()) {
            if (cache_player != null) {
                cache_player.release();
            }
            String proxyUrl = App.getProxy(getContext()).getProxyUrl(postArrayList.get(currentPage + 1).getPostImage());

            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            TrackSelector trackSelector = new DefaultTrackSelector();
            cache_player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(),
                    getContext().getResources().getString(R.string.app_name)));
            MediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse(proxyUrl));
            cache_player.prepare(mediaSource);
        }
    }


    /**
     * The listener is removed before release so a released player no longer calls
     * onPlayerStateChanged; the field is then cleared so repeated calls do nothing.
     */
    public void Release_Privious_Player() {
        if (privious_player != null) {
            privious_player.removeListener(this);
            privious_player.release();
            privious_player = null;
        } else {
            privious_player = null;
        }

    }


    /**
     * Pauses the active player when hidden and resumes it when shown, the latter only once the
     * first page has loaded. The hint is stored so that players built later start in the matching
     * state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.is_visible_to_user = isVisibleToUser;
        if (isVisibleToUser) {
            if (privious_player != null && isDataLoaded) {
                privious_player.setPlayWhenReady(true);
            }
        } else {
            if (privious_player != null) {
                privious_player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * The spinner follows buffering. On READY, once posts are loaded, the countdown starts from
     * the player's duration in milliseconds, so a 12000 ms video gets a 12-second count. Because
     * viewCountDown cancels any running timer, each new READY state restarts from the full
     * duration.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            if (isDataLoaded) {
                progressBar.setVisibility(View.GONE);
                long duration = player.getDuration();
                viewCountDown(duration);
            }

        }


    }

    /**
     * @Method to send simple counter for video view
     */
    private void viewCountDown(long duration) {
        // Cancelled first so only one countdown runs at a time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            // Only posts still marked NO are counted; a post marked YES by the server's watched
            // field or an earlier countdown is skipped. An empty list or a currentPage of -1 makes
            // get throw, which the catch below absorbs.
            if (postArrayList.get(currentPage).getWatchedOrNot().equals("NO")) {
                if (postArrayList.size() > 0) {
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds left, rounded down: 9400 ms remaining shows 9.
                            String time = String.valueOf(millisUntilFinished / 1000);
                            watchedOrNot.setTextColor(getContext().getResources().getColor(R.color.blue_700));
                            watchedOrNot.setText(time);
                        }

                        @Override
                        public void onFinish() {

                            // The scroll listener cancels this timer before switching rows, and
                            // both run on the main thread, so currentPage still points at the post
                            // being counted.
                            postArrayList.get(currentPage).setWatchedOrNot("YES");
                            // The stored count is a string: 41 is parsed, raised to 42 and stored
                            // back as text.
                            int viewed = Integer.parseInt(postArrayList.get(currentPage).getPostViewed()) + 1;
                            postArrayList.get(currentPage).setPostViewed(String.valueOf(viewed));
                            postViewed.setText(String.valueOf(viewed));
                            watchedOrNot.setTextColor(getContext().getResources().getColor(R.color.green_700));
                            watchedOrNot.setText("WATCHED");
                            // The local count and label are already updated, whatever the server
                            // later replies.
                            sendViewToServer();
                        }
                    }.start();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Method to send a view call to our server.
     */

    private void sendViewToServer() {
        // Reports one view of the current post; neither reply outcome nor a failed request changes
        // anything locally.
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    String message = object.getString("message");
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
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // postId, mediaType and authorId are read through currentPage when Volley builds
                // the request body, not when viewCountDown queued the request.
                params.put("sendPostViewToServer", "sendPostViewToServer");
                params.put("postId", postArrayList.get(currentPage).getId());
                params.put("userId", Variables.user_id);
                params.put("mediaType", postArrayList.get(currentPage).getMediaType());
                params.put("authorId", postArrayList.get(currentPage).getUserId());
                return params;
            }
        };

        requestQueue.add(request);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the view countdown and frees the active and the prefetch player's decoder and network
     * resources when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Release_Privious_Player();
        if (cache_player != null) {
            cache_player.release();
            cache_player = null;
        }

    }

    /**
     * Loads the users the current user follows into the top strip. Each reply item becomes a
     * FollowingUserModel from userName, profileImage and id. The adapter and horizontal layout are
     * attached only when at least one user came back. Non-OK replies toast the server's message;
     * request errors are ignored.
     */
    private void fetchAllFollowers() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    if (success.equals("OK")) {
                        JSONArray jsonArray = object.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object1 = (JSONObject) jsonArray.get(i);
                            // A missing key throws JSONException, which skips the remaining items
                            // and the adapter setup.
                            FollowingUserModel followingUserModel = new FollowingUserModel(object1.getString("userName"), object1.getString("profileImage"), object1.getString("id"));
                            followingUserModelArrayList.add(followingUserModel);
                        }
                        if (followingUserModelArrayList.size() > 0) {
                            followingUserAdapter = new FollowingUserAdapter(followingUserModelArrayList);
                            followingUserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            followingUserRecyclerView.setAdapter(followingUserAdapter);
                        }
                    } else {
                        Tools.toastIconError(getContext(), getActivity(), object.getString("message"));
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
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("fetchAllFollowings", "fetchAllFollowings");
                params.put("user_id", Variables.user_id);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Same request shape and parsing as fetchAllFollowers under a different action key, feeding
     * the suggested-user strip. Only a non-empty reply hides progressBar1 and shows the strip. An
     * empty, non-OK or failed reply leaves both as init set them.
     */
    private void fetchUserToFollow() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    if (success.equals("OK")) {
                        JSONArray jsonArray = object.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object1 = (JSONObject) jsonArray.get(i);
                            FollowingUserModel followUserModel = new FollowingUserModel(object1.getString("userName"), object1.getString("profileImage"), object1.getString("id"));
                            followUserModelArrayList.add(followUserModel);
                        }
                        if (followUserModelArrayList.size() > 0) {
                            progressBar1.setVisibility(View.GONE);
                            followUserRecyclerView.setVisibility(View.VISIBLE);
                            followUserAdapter = new FollowUserAdapter(followUserModelArrayList);
                            followUserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            followUserRecyclerView.setAdapter(followUserAdapter);
                        }

                    } else {
                        Tools.toastIconError(getContext(), getActivity(), object.getString("message"));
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
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("suggestedUserToFollow", "suggestedUserToFollow");
                params.put("user_id", Variables.user_id);
                return params;
            }
        };

        requestQueue.add(request);
    }
}
