/*
 * Runs a vertical, one-post-per-screen feed of the latest posts, starting from the device
 * location. Startup and swipe-to-refresh resolve a location, either the last known fix or one
 * fresh high-accuracy update. With that location the code reports it to the server and calls
 * populateData, which loads the first page and reloads the next page when the last item scrolls
 * into view. Each post gets its distance from the user in km. It may be dropped if it lies beyond
 * its own maximum distance, and may get an extra native-ad entry. On each page change the scroll
 * listener releases the old ExoPlayer, starts the video (while preloading the next one) or a view
 * countdown, and binds like, gift, share and comment actions. postArrayList, currentPage,
 * OFFSET_COUNTER and FETCH_COUNTER are shared by the fetch, scroll, player and countdown code, and
 * every request goes through one Volley queue to Config.API_URL with a Basic Authorization header.
 */
package com.mivotix.flypost.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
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
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;
import com.mivotix.flypost.Adapter.VerticalPostAdapter;
import com.mivotix.flypost.App;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.CommentDialog;
import com.mivotix.flypost.Dialog.SendGiftDialog;
import com.mivotix.flypost.Interface.DialogCallback;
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
 * Acts as Player.EventListener so the active video player's buffering and ready states drive the
 * progress bar and view countdown. Acts as DialogCallback so the comment and gift dialogs can be
 * closed through closeDialog.
 */
public class LatestFragment extends Fragment implements Player.EventListener, DialogCallback {

    /**
     * Root of the inflated layout; init, populateData and fetchData look up their views from it,
     * so it must be set before init runs.
     */
    View view;
    RecyclerView recyclerView;
    VerticalPostAdapter verticalPostAdapter;
    ArrayList<Post> postArrayList;
    LinearLayoutManager layoutManager;
    SnapHelper snapHelper;
    /**
     * False until populateData first attaches the PagerSnapHelper; init resets it, so a new view
     * attaches the helper again.
     */
    boolean isFirstLaunch;
    ProgressBar progressBar;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    int PERMISSION_ID = 44;
    /**
     * Copied from setUserVisibleHint; Set_Player uses it to decide whether a newly prepared player
     * starts right away.
     */
    boolean is_visible_to_user;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Coordinates kept as strings and parsed back with Double.parseDouble in fetchData, so they
     * must be set before any fetch response is handled. userId comes from the login preference key
     * "id", while likes, shares and fetches use Variables.user_id.
     */
    String userLatitude, userLongitude, userId;
    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;
    /**
     * player is the current page's video player and cache_player is a second instance that
     * preloads the next post's video; at most one of each exists at a time.
     */
    SimpleExoPlayer player, cache_player;
    /**
     * FETCH_COUNTER is 0 when no load-more request is pending and 1 while one is. OFFSET_COUNTER
     * is the page offset sent to the server and goes up by one per parsed response. Example: first
     * load sends 0 and leaves 1; the first load-more sends 1 and leaves 2.
     */
    int FETCH_COUNTER = 0, OFFSET_COUNTER = 0;
    RequestQueue requestQueue;
    /**
     * -1 means no page is selected yet, so the first scroll event at position 0 counts as a page
     * change and sets up that post.
     */
    int currentPage = -1;
    /**
     * Holds the single running view countdown; it is cancelled before a new one starts and on each
     * page change.
     */
    CountDownTimer countDownTimer;
    /**
     * isDataLoaded is true only after a refresh returned at least one post. It gates resuming in
     * setUserVisibleHint and the countdown start in onPlayerStateChanged.
     */
    boolean is_user_stop_video = false, isDataLoaded = false;
    /**
     * Point at views inside the current page's item; they are looked up again on each page change
     * because the countdown writes its text into them.
     */
    TextView watchedOrNot, noPost, postViewed;
    LinearLayout shareLayout, commentLayout, likeLayout, giftLayout;
    SendGiftDialog sendGiftDialog;
    CommentDialog commentDialog;
    /**
     * Refers to the player of the current page, the same instance as player after Set_Player.
     * Release_Privious_Player and setUserVisibleHint act on it.
     */
    SimpleExoPlayer privious_player;
    SwipeRefreshLayout swipeRefreshLayout;
    SpinKitView spinKitView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Volley queue and preference singletons are created before init and the location lookup,
        // because the callbacks started below use them.
        requestQueue = Volley.newRequestQueue(getContext());
        loginPreferences = LoginPreferences.getInstance(getContext());
        otherPreferences = OtherPreferences.getInstance(getContext());
        userId = loginPreferences.getPreferences("id");
        view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Hides the host activity's floating action button; nothing in this fragment shows it
        // again.
        FloatingActionButton button = getActivity().findViewById(R.id.fab);
        button.setVisibility(View.GONE);
        init();
        // The client must exist before getLastLocation, which uses it at once.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Starts the asynchronous chain of permission check, location fix, then postLatLang and
        // populateData; the feed stays empty until a location is obtained.
        getLastLocation();
        return view;
    }

    /**
     * Resets the snap-helper flag, finds the static views and installs the pull-to-refresh
     * handler. It needs view to be inflated already.
     */
    private void init() {
        isFirstLaunch = false;
        noPost = view.findViewById(R.id.no_post);

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        spinKitView = view.findViewById(R.id.spin_kit);
        // This helper is replaced in populateData before it is attached, so only the one created
        // there is in use.
        snapHelper = new PagerSnapHelper();
        progressBar = view.findViewById(R.id.progress_bar);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    // A refresh reruns the whole location lookup. When a location arrives,
                    // populateData rebuilds the list from offset 0, so refresh depends on location
                    // access working.
                    getLastLocation();
                    if (verticalPostAdapter != null) {
                        verticalPostAdapter.notifyDataSetChanged();
                    }
                    // The swipe indicator is stopped at once while the reload continues in the
                    // background; spinKitView shows the fetch progress instead.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    /**
     * Both coarse and fine location must be granted; if either is missing, both are requested
     * again.
     */
    private boolean checkPermissions() {
        return (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions() {
        // Fragment.requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult, tagged with PERMISSION_ID.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    /**
     * A location counts as available if either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Three outcomes: no permission triggers a request, providers off triggers a settings dialog,
     * otherwise the cached fix is read. Only a successful fix leads on to loading posts.
     */
    private void getLastLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                Location location = task.getResult();
                                // The fused client returns null when it has no cached fix; a
                                // single fresh update is then requested, and mLocationCallback
                                // performs the same steps as the branch below.
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    userLatitude = String.valueOf(location.getLatitude());
                                    userLongitude = String.valueOf(location.getLongitude());
                                    // Also stored in static Config fields so code outside this
                                    // fragment can read the last user position.
                                    Config.userLat = location.getLatitude();
                                    Config.userLong = location.getLongitude();
                                    // Persisted under userLat and userLong; mLocationCallback
                                    // writes the same keys, so a key change must be made in both
                                    // places.
                                    loginPreferences.savePreferences("userLat", userLatitude);
                                    loginPreferences.savePreferences("userLong", userLongitude);
                                    // The location upload and the post fetch run in parallel;
                                    // populateData does not wait for the server to store the
                                    // location.
                                    postLatLang(userLatitude, userLongitude, userId);
                                    populateData();
                                }
                            }
                        }
                );
            } else {

                // With location providers off, Ok opens the system location settings and Cancel
                // closes the app's task. Nothing re-checks on return, so the user must swipe down
                // to retry.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setMessage("This app works with gps , please enable gps/location and refresh the app by swipe down")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                return;
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // finishAffinity closes this activity and the ones below it in the
                                // same task.
                                getActivity().finishAffinity();
                            }
                        });
                dialog.show();
            }
        } else {
            // If granted, onRequestPermissionsResult calls getLastLocation again.
            requestPermissions();
        }
    }

    /**
     * Asks for exactly one high-accuracy fix. setNumUpdates(1) ends the request after the first
     * result, and the zero intervals ask for it as soon as possible.
     */
    private void requestNewLocationData() {

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Looper.myLooper delivers the callback on the calling thread; this method is called from
        // a Task completion listener, which runs on the main thread.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );

    }

    /**
     * Handles the single fresh fix; it mirrors the non-null branch of getLastLocation: store
     * coordinates, persist them, report them and load posts.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            userLatitude = String.valueOf(mLastLocation.getLatitude());
            userLongitude = String.valueOf(mLastLocation.getLongitude());
            Config.userLat = mLastLocation.getLatitude();
            Config.userLong = mLastLocation.getLongitude();
            loginPreferences.savePreferences("userLat", userLatitude);
            loginPreferences.savePreferences("userLong", userLongitude);
            postLatLang(userLatitude, userLongitude, userId);
            populateData();
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location as ordered in requestPermissions, is checked. A
        // denial does nothing further, and a later refresh asks again.
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }


    /**
     * Reports the user's coordinates under the updateUserLocation command. Only a non-OK reply
     * shows the server message; network errors and unparsable replies produce no toast.
     */
    private void postLatLang(final String lat, final String lang, final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            String message = jsonObject.getString("message");
                            if (!success.equals("OK")) {
                                Tools.toastIconError(getContext(), getActivity(), message);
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
                HashMap<String, String> hashMap = new HashMap<>();
                // Basic authentication: "username:password" from Config is Base64-encoded with
                // NO_WRAP so the header value has no trailing newline. The same header is built in
                // each request of this class.
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                hashMap.put("Authorization", auth);
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("updateUserLocation", "updateUserLocation");
                hashMap.put("userlat", lat);
                hashMap.put("userlang", lang);
                hashMap.put("userId", userId);
                return hashMap;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Each call starts the feed over: new layout manager, new empty list, offset 0, no current
     * page. It then fetches the first page and installs the scroll listener that drives paging and
     * playback.
     */
    private void populateData() {
        recyclerView = view.findViewById(R.id.recycler_post);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The snap helper is attached only once per view. It makes each swipe settle on exactly
        // one full-height item, which the offset-to-page division below depends on.
        if (!isFirstLaunch) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            isFirstLaunch = true;
        }


        // A new list object; the adapter created in the fetchData(true) response wraps this
        // instance, and all later appends go into it.
        postArrayList = new ArrayList<>();
        OFFSET_COUNTER = 0;
        // With currentPage back at -1, the first scroll callback after loading treats position 0
        // as a new page and starts its playback.
        currentPage = -1;
        fetchData(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Load-more fires when the last visible index equals the last list index. Example:
                // with 10 posts, it fires once item 9 becomes visible.
                if (lastPosition == postArrayList.size() - 1) {
                    // This loop runs at most once: FETCH_COUNTER becomes 1 right away and goes
                    // back to 0 only when a fetch response or error arrives. Until then, further
                    // scroll events at the last item do not start another page request.
                    while (FETCH_COUNTER == 0) {
                        System.out.println("This is the last item");
                        fetchData(false);
                        FETCH_COUNTER++;
                    }
                }
                // Each item fills the screen, so the scroll offset gives the page index
                int position = recyclerView.computeVerticalScrollOffset() / recyclerView.getHeight();
                if (!postArrayList.isEmpty()) {
                    // Integer division floors, so the page only changes once the offset reaches
                    // the next full height. Example: height 1920 gives page 1 for offsets 1920 to
                    // 3839 and page 2 from 3840.
                    if (position != currentPage) {
                        if (position != -1) {
                            currentPage = position;
                            if (countDownTimer != null) {
                                // onFinish reads currentPage when it fires, which already points
                                // at the new page, so the old timer must stop before it could mark
                                // the wrong post as watched.
                                countDownTimer.cancel();
                            }
                            // The previous page's player is released before a new one is created,
                            // so only one playing instance is kept.
                            Release_Privious_Player();
                            // Only items of view type 1 get a player, a countdown and action
                            // listeners; other view types are skipped here.
                            if (verticalPostAdapter.getItemViewType(position) == 1) {
                                Set_Player(currentPage);
                                // findViewByPosition returns the laid-out item view for the page;
                                // the action views are looked up inside it.
                                View view = layoutManager.findViewByPosition(currentPage);
                                giftLayout = view.findViewById(R.id.gift_layout);
                                commentLayout = view.findViewById(R.id.comment_layout);
                                shareLayout = view.findViewById(R.id.shared_layout);
                                likeLayout = view.findViewById(R.id.like_layout);
                                watchedOrNot = view.findViewById(R.id.watched_or_not);
                                postViewed = view.findViewById(R.id.view_txt);
                                final ImageView likeImage = view.findViewById(R.id.like_image);
                                // The heart starts from the post's liked field: "YES" shows the
                                // filled heart, anything else the empty one.
                                if (postArrayList.get(currentPage).getLikedOrNot().equals("YES")) {
                                    likeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_like));
                                } else {
                                    likeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_dislike));
                                }
                                // The listeners read currentPage when clicked, not when bound, so
                                // they act on whichever page is current at that moment.
                                likeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Sends "no" to remove a like and "yes" to add one. The
                                        // icon and flag change only after the server confirms
                                        // through likeType in postLikes.
                                        if (postArrayList.get(currentPage).getLikedOrNot().equals("YES")) {
                                            postLikes(likeImage, "no",
                                                    postArrayList.get(currentPage).getId(),
                                                    Variables.user_id,
                                                    postArrayList.get(currentPage).getUserId());
                                        } else {
                                            postLikes(likeImage, "yes",
                                                    postArrayList.get(currentPage).getId(),
                                                    Variables.user_id,
                                                    postArrayList.get(currentPage).getUserId());
                                        }
                                    }
                                });

                                giftLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendGift(postArrayList.get(currentPage).getUserId(),
                                                postArrayList.get(currentPage).getAuthorName(),
                                                postArrayList.get(currentPage).getAuthorImage());
                                    }
                                });

                                shareLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Tools.sharePost starts sharing on the device with the
                                        // post id, and sharePost then records the share on the
                                        // server.
                                        Tools.sharePost(getContext(), postArrayList.get(currentPage).getId());
                                        sharePost(postArrayList.get(currentPage).getId());
                                    }
                                });

                                commentLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showComments(postArrayList.get(currentPage).getId(),
                                                postArrayList.get(currentPage).getUserId(),
                                                postArrayList.get(currentPage).getPostCommented());
                                    }
                                });
                            }


                        }
                    }
                }
            }
        });

    }

    /**
     * Sends a like or unlike and lets the server's likeType decide the result. "like" shows the
     * filled heart and sets YES, "dislike" the empty one and NO, and other values only show the
     * toast.
     */
    private void postLikes(ImageView likeImage, String checkLike, String postId, String userId, String postmanId) {

        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("OK")) {
                        Tools.toastIconSuccess(getContext(), getActivity(), jsonObject.getString("message"));
                        if (jsonObject.getString("likeType").equals("like")) {
                            likeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_like));
                            // The flag is written to the post at currentPage as it is when the
                            // response arrives.
                            postArrayList.get(currentPage).setLikedOrNot("YES");
                        } else if (jsonObject.getString("likeType").equals("dislike")) {
                            likeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_dislike));
                            postArrayList.get(currentPage).setLikedOrNot("NO");
                        }
                    } else {
                        Tools.toastIconError(getContext(), getActivity(), jsonObject.getString("message"));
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
                Map<String, String> param = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                param.put("Authorization", auth);
                return param;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("sendLikePostId", postId);
                param.put("sendLikeUserId", userId);
                param.put("postmanId", postmanId);
                param.put("isLiked", checkLike);
                return param;
            }
        };
        // Goes through the fragment's one request queue, as every other request here does.
        requestQueue.add(request);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Passing this as the callback lets closeDialog dismiss the dialog. setCancelable(false) stops
     * back presses and outside taps from closing it.
     */
    private void sendGift(String userId, String authorName, String authorImage) {
        sendGiftDialog = new SendGiftDialog(userId, authorName, authorImage, this);
        sendGiftDialog.show(getActivity().getSupportFragmentManager(), "TAG");
        sendGiftDialog.setCancelable(false);
    }

    /**
     * Opens the comment dialog for the post, with its author id and comment state; like the gift
     * dialog it is closed through closeDialog.
     */
    private void showComments(String id, String userId, String postCommented) {
        commentDialog = new CommentDialog(id, userId, postCommented, this);
        commentDialog.show(getActivity().getSupportFragmentManager(), "TAG");
        commentDialog.setCancelable(false);
    }


    /**
     * Sends sharePostId with the fragment's userId from preferences and shows the server message
     * as a success or error toast.
     */
    private void shareThisPost(String id) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("OK")) {
                        Tools.toastIconSuccess(getContext(), getActivity(), jsonObject.getString("message"));
                    } else {
                        Tools.toastIconError(getContext(), getActivity(), jsonObject.getString("message"));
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
                Map<String, String> param = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                param.put("Authorization", auth);
                return param;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("sharePostId", id);
                param.put("userId", userId);
                return param;
            }
        };
        requestQueue.add(request);
    }


    /**
     * Records a share under the sharePost command for Variables.user_id. Success is silent, and a
     * non-OK reply shows the fixed text "Sharing failed".
     */
    private void sharePost(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (!success.equals("OK")) {
                        Tools.toastIconError(getContext(), (Activity) getContext(), "Sharing failed");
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
                Map<String, String> param = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                param.put("Authorization", auth);
                return param;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("sharePost", "sharePost");
                param.put("postId", id);
                param.put("userId", Variables.user_id);
                return param;
            }
        };
        requestQueue.add(request);
    }


    /**
     * refresh true builds a new adapter over the list (first page); refresh false appends to the
     * existing adapter (load-more). The spinner is shown before sending and hidden in the response
     * or error path.
     */
    private void fetchData(final boolean refresh) {
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    // Once a reply parses, FETCH_COUNTER is cleared so the next scroll to the end
                    // can load again, and the offset moves forward whether or not success is OK.
                    FETCH_COUNTER = 0;
                    OFFSET_COUNTER++;
                    if (success.equals("OK")) {
                        JSONArray jsonArray;
                        jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        // After populateData the list is already empty, so this clear applies only
                        // when a refresh finds posts in the list; it then also resets the offset.
                        if (!postArrayList.isEmpty()) {
                            if (refresh) {
                                postArrayList.clear();
                                OFFSET_COUNTER = 0;
                            }
                        }
                        // Remembered so the append path can tell the adapter exactly which range
                        // was added.
                        final int previousSize = postArrayList.size();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each field is read with getString, so a missing key throws
                            // JSONException. The loop then stops, posts added so far stay in the
                            // list, and the adapter update below is skipped.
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
                            String viewCount = object.getString("view");
                            String shareCount = object.getString("share");
                            String latitude = object.getString("latitude");
                            String longitude = object.getString("longitude");
                            String maxDistance = object.getString("distance");
                            String time = object.getString("time");
                            String postType = object.getString("postType");
                            String totalLikes = object.getString("totalLikes");
                            String totalComments = object.getString("totalComments");
                            String sharedId = object.getString("shared_id");
                            String watched = object.getString("watched");
                            String liked = object.getString("liked");

                            if (mediaType.equals("image")) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Parsing the stored user coordinates needs a location already, which
                            // is why fetches start only after a fix. The result is in metres.
                            LatLng user = new LatLng(Double.parseDouble(userLatitude), Double.parseDouble(userLongitude));
                            LatLng postMan = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                            Double postDistance = SphericalUtil.computeDistanceBetween(user, postMan);

                            String isOnline = object.getString("isOnline");
                            String isFollow = object.getString("isFollow");
                            String hashtag = object.getString("hashtag");
                            String category = object.getString("category");
                            String catId = object.getString("catId");
                            String color = object.getString("color");


                            // Locale.US forces a '.' decimal point, which Double.valueOf needs to
                            // parse the formatted text back. Example: 12345.678 m becomes
                            // 12.345678 km, then "12.35", then 12.35, shown as "12.35 km"; 5000 m
                            // becomes "5.0 km".
                            DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            Double dfKm = postDistance / 1000;
                            double KM = Double.valueOf(df2.format(dfKm));
                            String distance = KM + " km";
                            // This value must parse as a positive integer when native ads are on,
                            // because it is the modulus in the ad checks below.
                            int ad_value_after_how_many = Integer.parseInt(Variables.ad_after_how_many_post);
                            // With location filtering on, a post is kept only if its distance in
                            // km is at most its own distance field. Example: 12.35 km passes a
                            // limit of "15" and fails one of "10".
                            if (Variables.location_post.equals("Yes")) {
                                if (KM <= Double.parseDouble(maxDistance)) {
                                    if (Variables.enable_native.equals("Yes")) {
                                        // Every nth JSON item, with i above 0, adds an extra copy
                                        // whose last constructor flag is true before the normal
                                        // entry. With n = 5, items 5 and 10 each add two entries.
                                        // i counts JSON items, so filtered-out items still advance
                                        // the count.
                                        if (i % ad_value_after_how_many == 0 && i != 0) {
                                            Post post1 = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                    totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                    time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, true);
                                            postArrayList.add(post1);
                                            Post post2 = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                    totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                    time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                            postArrayList.add(post2);
                                        } else {
                                            Post post = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                    totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                    time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                            postArrayList.add(post);
                                        }
                                    } else {
                                        Post post = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                        postArrayList.add(post);
                                    }
                                }
                            } else {

                                // Same ad insertion as above, without the distance filter, so
                                // every parsed post is kept.
                                if (Variables.enable_native.equals("Yes")) {
                                    if (i % ad_value_after_how_many == 0 && i != 0) {
                                        Post post1 = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, true);
                                        postArrayList.add(post1);
                                        Post post2 = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                        postArrayList.add(post2);
                                    } else {
                                        Post post = new Post(id, userId, fileUrl, emotion, subject, distance,
                                                totalLikes, totalComments, userImage, userName, mediaType, postType,
                                                time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                        postArrayList.add(post);
                                    }

                                } else {
                                    Post post = new Post(id, userId, fileUrl, emotion, subject, distance,
                                            totalLikes, totalComments, userImage, userName, mediaType, postType,
                                            time, vthumbs, sharedId, "No Need", location, viewCount, shareCount, watched, liked, isOnline, catId, category, color, hashtag, isFollow, false);
                                    postArrayList.add(post);
                                }
                            }
                        }
                        // A refresh always installs a new adapter over postArrayList, even when it
                        // is empty, so a later append has an adapter to notify. The spinner is
                        // hidden 2000 ms later.
                        if (refresh) {
                            if (postArrayList.size() > 0) {
                                isDataLoaded = true;
                                noPost.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                verticalPostAdapter = new VerticalPostAdapter(getContext(), postArrayList, new VerticalPostAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, Post item, View view) {

                                    }
                                });
                                recyclerView.setAdapter(verticalPostAdapter);
                                verticalPostAdapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        spinKitView.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                // No posts after a refresh: isDataLoaded is false, which keeps
                                // setUserVisibleHint from resuming a player and
                                // onPlayerStateChanged from starting a countdown.
                                isDataLoaded = false;
                                noPost.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                verticalPostAdapter = new VerticalPostAdapter(getContext(), postArrayList, new VerticalPostAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, Post item, View view) {

                                    }
                                });
                                recyclerView.setAdapter(verticalPostAdapter);
                                verticalPostAdapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        spinKitView.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            }
                        } else {
                            // Only the new range is announced. Example: previousSize 10 and 16
                            // entries afterwards insert 6 items starting at position 10.
                            verticalPostAdapter.notifyItemRangeInserted(previousSize, postArrayList.size() - previousSize);
                            spinKitView.setVisibility(View.GONE);
                        }
                    } else {
                        // The counters were already updated above, so a later load-more asks for
                        // the following offset.
                        Tools.toastIconError(getContext(), getActivity(), "Something Wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request clears FETCH_COUNTER so scrolling to the end retries. The
                // offset is unchanged, so the retry asks for the same page.
                spinKitView.setVisibility(View.GONE);
                FETCH_COUNTER = 0;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                param.put("Authorization", auth);
                return param;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so offset is the counter's
                // value at send time.
                Map<String, String> param = new HashMap<String, String>();
                param.put("getAllPost", "");
                param.put("userId", Variables.user_id);
                param.put("offset", String.valueOf(OFFSET_COUNTER));
                param.put("page", "latest");
                return param;
            }
        };
        requestQueue.add(request);
    }


    /**
     * For a video post it preloads the next post, builds and attaches a new player, and wires tap
     * controls. For any other post it releases the player and starts the view countdown with
     * Config.IMAGE_VIEW_TIMEOUT. currentPage must index an item that is laid out on screen.
     */
    public void Set_Player(int currentPage) {
        Post post = postArrayList.get(currentPage);

        if (post.getMediaType().equals("video")) {
            // Preloading the next post runs before the current player is built; it replaces any
            // earlier preload player.
            Call_cache();
            // post.getPostImage() is the video source, passed through the app's proxy to get the
            // URL the player loads.
            final String videoUrl = App.getProxy(getContext()).getProxyUrl(post.getPostImage());

            // Keeps about one second of media buffered. Playback may start once 500 ms is buffered
            // and resume after a stall once 1024 ms is; -1 leaves the byte target to the library
            // default.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .createDefaultLoadControl();


            TrackSelector trackSelector = new DefaultTrackSelector();

            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext()
                    , Util.getUserAgent(getContext(), getContext().getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
            player.prepare(videoSource);
            // REPEAT_MODE_ALL loops the video until the page changes or the player is released.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Registers this fragment for state changes; Release_Privious_Player removes it before
            // releasing.
            player.addListener(this);

            View view = layoutManager.findViewByPosition(currentPage);
            PlayerView playerView = view.findViewById(R.id.playerview);
            playerView.setPlayer(player);
            // Plays at once only if the fragment is visible; setUserVisibleHint starts or pauses
            // it later.
            player.setPlayWhenReady(is_visible_to_user);
            // From here on, the page-change, visibility and tap code act on this player through
            // privious_player.
            privious_player = player;
            RelativeLayout mainLayout = view.findViewById(R.id.mainlayout);
            // The touch listener consumes every touch on the player view. A single tap toggles
            // play and pause, and a double tap only resumes.
            playerView.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        super.onSingleTapUp(e);
                        // Here player and privious_player refer to the same instance, so the state
                        // read from one applies to the other.
                        if (!player.getPlayWhenReady()) {
                            is_user_stop_video = false;
                            privious_player.setPlayWhenReady(true);
                        } else {
                            is_user_stop_video = true;
                            privious_player.setPlayWhenReady(false);

                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);

                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (!player.getPlayWhenReady()) {
                            is_user_stop_video = false;
                            privious_player.setPlayWhenReady(true);
                        }
                        return super.onDoubleTap(e);
                    }



                });

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });

            // Rotates the sound icon of the video item while it is the current page.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.d_clockwise_rotation);
            LinearLayout soundImageLayout = view.findViewById(R.id.sound_image_layout);
            soundImageLayout.startAnimation(animation);
        } else {
            // Non-video posts have no player, so the reference is cleared; the views are found
            // again because the countdown writes into them.
            Release_Privious_Player();
            View view = layoutManager.findViewByPosition(currentPage);
            watchedOrNot = view.findViewById(R.id.watched_or_not);
            postViewed = view.findViewById(R.id.view_txt);
            viewCountDown(Config.IMAGE_VIEW_TIMEOUT);
        }

    }

    /**
     * Preloads the video of the post after currentPage in a separate player. Example: page 3 of 5
     * preloads index 4, while page 4 of 5 preloads nothing. The player is prepared with no view
     * and is not told to play, so it only buffers.
     */
    public void Call_cache() {
        if (currentPage + 1 < postArrayList.size()) {
            if (cache_player != null) {
                // Only one preload player is kept; the earlier one is released before a new one is
                // built.
                cache_player.release();
            }
            final String videoUrl = App.getProxy(getContext()).getProxyUrl(postArrayList.get(currentPage + 1).getPostImage());
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(1024, 1024, 500, 1024)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            TrackSelector trackSelector = new DefaultTrackSelector();
            cache_player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext()
                    , Util.getUserAgent(getContext(), getContext().getResources().getString(R.string.app_name)));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(videoUrl));


            cache_player.prepare(videoSource);
        }
    }


    /**
     * The field is cleared after the release, so a released player is not released or resumed
     * again.
     */
    public void Release_Privious_Player() {
        if (privious_player != null) {
            // Removing the listener first stops this fragment from getting late state callbacks
            // from a player being released.
            privious_player.removeListener(this);
            privious_player.release();
            privious_player = null;
        } else {
            privious_player = null;
        }
    }

    /**
     * A visible fragment resumes the current player only after data has loaded; a hidden one
     * pauses it. The preload player is not touched.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.is_visible_to_user = isVisibleToUser;
        if (is_visible_to_user) {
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
     * Buffering shows the progress bar. When ready after data has loaded, the bar is hidden and
     * the countdown restarts with the video's duration in milliseconds.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {

            progressBar.setVisibility(View.VISIBLE);

        } else if (playbackState == Player.STATE_READY) {
            if (isDataLoaded) {
                progressBar.setVisibility(View.GONE);
                viewCountDown(player.getDuration());
            }
        }
    }

    /**
     * Counts down only for posts whose watched field is "NO". Each tick shows whole seconds left,
     * rounded down (4500 ms left shows 4). On finish it marks the post watched, adds one to its
     * view count and reports the view.
     */
    private void viewCountDown(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A currentPage outside the list, such as -1, makes get throw IndexOutOfBoundsException;
        // it is caught and no countdown starts.
        try {
            if (postArrayList.get(currentPage).getWatchedOrNot().equals("NO")) {
                if (!postArrayList.isEmpty()) {
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long sec = millisUntilFinished / 1000;
                            String currentTime = String.valueOf(sec);
                            watchedOrNot.setTextColor(getContext().getResources().getColor(R.color.blue_700));
                            watchedOrNot.setText(currentTime);
                        }

                        @Override
                        public void onFinish() {
                            // Uses currentPage as of the finish moment, which is why page changes
                            // cancel the timer first.
                            postArrayList.get(currentPage).setWatchedOrNot("YES");
                            // The view count is kept as text, so it must parse as an integer.
                            // Example: "41" becomes 42, shown and stored as "42".
                            int count_view = Integer.parseInt(postArrayList.get(currentPage).getPostViewed());
                            count_view++;
                            postArrayList.get(currentPage).setPostViewed(String.valueOf(count_view));
                            postViewed.setText(String.valueOf(count_view));
                            watchedOrNot.setTextColor(getContext().getResources().getColor(R.color.green_700));

                            watchedOrNot.setText("WATCHED");
                            sendViewToServer();
                        }
                    };
                    countDownTimer.start();
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports a completed view with the current post's id, media type and author, and the
     * fragment's userId. The reply is parsed but not acted on, and errors are ignored.
     */
    private void sendViewToServer() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            String message = jsonObject.getString("message");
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
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sendPostViewToServer", "sendPostViewToServer");
                // Read when Volley sends the request, so these values come from the post at
                // currentPage at send time.
                params.put("postId", postArrayList.get(currentPage).getId());
                params.put("userId", userId);
                params.put("mediaType", postArrayList.get(currentPage).getMediaType());
                params.put("authorId",postArrayList.get(currentPage).getUserId());
                return params;
            }

        };
        requestQueue.add(request);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the view countdown and releases the active and the cache player when the fragment
        // is destroyed.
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
     * Called by the comment and gift dialogs through DialogCallback; each dialog that has been
     * created is dismissed.
     */
    @Override
    public void closeDialog() {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        if (sendGiftDialog != null) {
            sendGiftDialog.dismiss();
        }
    }
}
