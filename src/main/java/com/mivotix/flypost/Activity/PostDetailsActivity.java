/*
 * Shows one post fetched from the server by the id passed in the launching Intent, and lets the
 * user like it, follow its author, open its comments, play its video and download its media file.
 * onCreate binds the toolbar and views, then fetchPostDetails sends a Volley POST whose response
 * fills the views and stores postId, postUserId, the counters and the download target in fields
 * that the click handlers read later. Like and follow each send their own authenticated POST and
 * flip isLiked or isFollowed only when the server answers with success. Video posts get an
 * ExoPlayer that is released in onPause and onStop and rebuilt in onResume from resumeFileUrl.
 * Downloads run in an AsyncTask that writes under a FlyPost folder on external storage and reports
 * progress in a dialog and a notification.
 */
package com.mivotix.flypost.Activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.App;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.CommentDialog;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsActivity extends AppCompatActivity implements DialogCallback {
    /**
     * Set true when playback reaches STATE_ENDED, and cleared by the controller visibility
     * listener after it has forced the controller to stay shown with the pause button hidden.
     */
    private boolean itsEnded = false;
    ImageView downloadContent;
    /**
     * Stays empty until a video post is loaded; onResume rebuilds the player only when it is
     * non-empty, so image and emoji posts never create a player.
     */
    private String resumeFileUrl = "";
    ImageView ivHideControllerButton;
    /**
     * Replay overlay, shown only in STATE_ENDED and hidden again on STATE_READY and
     * STATE_BUFFERING.
     */
    private LinearLayout linear_layout_exo_replay;
    //-- Player
    SpinKitView playerProgress;
    Context context;
    SimpleExoPlayerView videoFullScreenPlayer;
    /**
     * Created anew in each initializePlayer call and set to null by releasePlayer.
     */
    private DefaultTrackSelector trackSelector;
    SimpleExoPlayer player;
    MediaSource mediaSource;
    /**
     * Passed to setPlayWhenReady; releasePlayer copies the player's current flag back here, so a
     * video the user paused stays paused when onResume rebuilds the player.
     */
    private boolean shouldAutoPlay;
    // Downloads files
    String downloadType, downloadUrl, fileTitle, CHANNEL_ID;
    /**
     * Set true only by fetchPostDetails for image or video posts; until then the download button
     * shows a toast instead of starting a DownloadFileFromURL.
     */
    boolean readyToDownload = false;
    /**
     * One field shared by all downloads; each onPreExecute replaces it with a fresh id, and
     * progress and completion notifications are posted under the value it holds.
     */
    int notification_id = 0;
    LoginPreferences loginPreferences;
    /**
     * Post id from the launching Intent, sent as postId in fetchPostDetails and appended to the
     * saved file's name.
     */
    String id;
    //-- UI
    ImageView postImage, postComment;
    Button btnFollow;
    ImageView btn_back;
    ImageView likeImage;
    TextView postTitle, postContent;
    TextView postDistance; //Distance between client and post location
    TextView postLikes; // number of user who liked the post
    TextView postComments, postSharedTxt, postViewedTxt; //number of user who commented in the post
    CircularImageView authorImage;
    TextView authorName;
    TextView postLocation;
    TextView timeAgo, commentsCounter, shareText;
    EditText commentsText;
    /**
     * Mirrors the server's like state: set from "liked" on load and from "likeType" after each
     * toggle, and decides whether a click sends "yes" or "no".
     */
    boolean isLiked;
    //-- Volly -> Using for making request to api to return post details
    RequestQueue requestQueue;
    Toolbar toolbar;
    TextView toolbarTitle;
    ActionBar actionBar;
    /**
     * Parsed from totalLikes on load; the like handler leaves it and the likes label unchanged.
     */
    int likesCount;
    int commentsCount;
    String userId;
    String totalLikes;
    /**
     * Kept as the raw string from the response because it is handed straight to CommentDialog.
     */
    String totalComments;
    //Bandwidth
    BandwidthMeter bandwidthMeter;
    /**
     * The media data source factory
     */
    private DataSource.Factory mediaDataSourceFactory;
    CommentDialog commentDialog;
    /**
     * Set in fetchPostDetails to the logged-in user's stored id, not to the author's id.
     */
    String postmanId;
    /**
     * Author's id from the response, used as author_id in follow requests and passed to likes and
     * CommentDialog.
     */
    String postUserId;
    /**
     * Post id as returned by the server; stays null until the details response arrives, and click
     * handlers pass it as is.
     */
    String postId;
    /**
     * Mirrors whether the current user follows the author; set from "isFollow" on load and flipped
     * by followUnfollow responses.
     */
    boolean isFollowed;

    /**
     * Order matters: setContentView must run before initToolbar and init because both look up
     * views, loginPreferences must exist before init reads the stored id, and getData must set id
     * before the details request builds its parameters. init runs before fetchPostDetails so the
     * response handler finds every view already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.hideSystemUI(this);
        Tools.AppTheme(this);
        context = PostDetailsActivity.this;
        setContentView(R.layout.activity_post_details_new);
        initToolbar();
        requestQueue = Volley.newRequestQueue(this);
        loginPreferences = LoginPreferences.getInstance(this);
        initToolbar();
        getData();
        init();
        fetchPostDetails(); // get data about this post from the server
    }

    /**
     * Sends a like or unlike and recolours likeImage from the server's "likeType" answer rather
     * than from the value that was sent. checkLike is "yes" to like and "no" to unlike; a likeType
     * other than "like" or "dislike" leaves both the colour and isLiked unchanged.
     */
    private void postLikes(final ImageView likeImage, final String checkLike, final String postId, final String userId, final String postmanId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        try {

                            JSONObject object = new JSONObject(result);


                            // success must equal "OK" exactly; anything else shows the server's
                            // message as an error toast. A response missing "success", "message"
                            // or "likeType" throws JSONException, which is printed and leaves the
                            // UI untouched.
                            if (object.getString("success").equals("OK")) {


                                // The cast holds because context was set to this activity in
                                // onCreate.
                                Tools.toastIconSuccess(context, (Activity) context, object.getString("message"));
                                if (object.getString("likeType").equals("like")) {
                                    likeImage.setColorFilter(ContextCompat.getColor(context, R.color.red_500), android.graphics.PorterDuff.Mode.SRC_IN);
                                    isLiked = true;


                                } else if (object.getString("likeType").equals("dislike")) {
                                    likeImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_500), android.graphics.PorterDuff.Mode.SRC_IN);
                                    isLiked = false;


                                }

                            } else {
                                Tools.toastIconError(context, (Activity) context, object.getString("message"));

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors have no handling, so the like state simply stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic authentication: user name and password joined by a colon and
                // Base64-encoded with NO_WRAP, because a wrapped encoding would put a line break
                // inside the header value. The other two requests build the same header.
                HashMap<String, String> headers = new HashMap<String, String>();
                String credentials = Config.API_USERNAME + ":" + Config.API_PASSWORD;
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // These values are the method arguments; the click handler passes
                // Variables.user_id as the liker and postUserId as the postman.
                Map<String, String> param = new HashMap<String, String>();
                param.put("sendLikePostId", postId);
                param.put("sendLikeUserId", userId);
                param.put("postmanId", postmanId);
                param.put("isLiked", checkLike);

                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Binds every view, prepares the player factories and attaches the click handlers. It must run
     * after setContentView and after loginPreferences is set, and before any response can call
     * initializePlayer, which recolours exo_pause and exo_play bound here.
     */
    private void init() {
        postImage = (ImageView) findViewById(R.id.post_image);
        postComment = (ImageView) findViewById(R.id.post_comment);
        btnFollow = (Button) findViewById(R.id.btn_follow);
        likeImage = findViewById(R.id.like_image);
        postTitle = (TextView) findViewById(R.id.post_title);
        postContent = (TextView) findViewById(R.id.post_content);
        postDistance = (TextView) findViewById(R.id.post_distance);
        postLikes = (TextView) findViewById(R.id.post_liked);
        postComments = (TextView) findViewById(R.id.post_commented);
        authorImage = (CircularImageView) findViewById(R.id.author_image);
        authorName = (TextView) findViewById(R.id.author_title);
        postLocation = (TextView) findViewById(R.id.txt_location);
        timeAgo = (TextView) findViewById(R.id.txt_time_ago);
        commentsCounter = (TextView) findViewById(R.id.comments_counter);
        commentsText = (EditText) findViewById(R.id.txt_comment);
        shareText = (TextView) findViewById(R.id.txt_share);
        postSharedTxt = (TextView) findViewById(R.id.post_shared);
        postViewedTxt = (TextView) findViewById(R.id.post_viewed);
        // Read from the stored login preferences under "id"; fetchPostDetails later copies it into
        // postmanId.
        userId = loginPreferences.getPreferences("id");
        playerProgress = (SpinKitView) findViewById(R.id.player_progress);
        downloadContent = (ImageView) findViewById(R.id.download_content);
        exo_pause = (ImageView) findViewById(R.id.exo_pause);
        exo_play = (ImageView) findViewById(R.id.exo_play);
        linear_layout_exo_replay = (LinearLayout) findViewById(R.id.linear_layout_exo_replay);
        shouldAutoPlay = true;
        // The bandwidth meter feeds AdaptiveTrackSelection in initializePlayer, and the data
        // source factory is reused by every media source that initializePlayer builds, with a user
        // agent derived from "flypost".
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory =
                new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "flypost"));
        shouldAutoPlay = true;
        ivHideControllerButton = (ImageView) findViewById(R.id.exo_controller_full);
        RelativeLayout allControllers = (RelativeLayout) findViewById(R.id.relative_layout_controller);
        allControllers.setVisibility(View.VISIBLE);
        // Sends the opposite of the current isLiked; the flag itself changes only when the
        // server's response arrives.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLiked) {
                    postLikes(likeImage, "no", postId, Variables.user_id, postUserId);
                } else {
                    postLikes(likeImage, "yes", postId, Variables.user_id, postUserId);

                }
            }
        });
        // downloadType, downloadUrl and fileTitle are read at click time, so they are whatever the
        // last details response set.
        downloadContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readyToDownload) {
                    new DownloadFileFromURL(downloadType, fileTitle).execute(downloadUrl);
                } else {
                    Toast.makeText(getApplicationContext(), "Download Not ready yet", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Before the details response arrives, postId, postUserId and totalComments are still null
        // and are passed on as such.
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(postId, postUserId, totalComments);
            }
        });
        // The action is chosen from isFollowed at click time; the button text changes only after
        // the server confirms.
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollowed) {
                    followUnfollow("stopFollow", btnFollow);
                } else {
                    followUnfollow("startFollow", btnFollow);
                }
            }
        });
    }

    /**
     * Sends a follow or unfollow request in which the action itself is the parameter name
     * ("startFollow" or "stopFollow") and its value is the fixed text "postFollowUnfollow". On
     * success, each FLYPOST_APP entry whose "result" is "yes" flips isFollowed and the button
     * label.
     */
    private void followUnfollow(final String postFollowUnfolow, final Button btnFollow) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("success").equals("OK")) {
                                JSONArray array = object.getJSONArray("FLYPOST_APP");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);

                                    // The direction of the flip comes from isFollowed when the
                                    // response arrives, not from the action that was sent.
                                    if (isFollowed) {
                                        if (jsonObject.getString("result").equals("yes")) {
                                            btnFollow.setText(getString(R.string.follow));
                                            isFollowed = false;
                                        }
                                    } else {
                                        if (jsonObject.getString("result").equals("yes")) {
                                            btnFollow.setText(getString(R.string.following));
                                            isFollowed = true;
                                        }
                                    }
                                }
                                // The success toast is shown even when no entry reported "yes" and
                                // the button therefore did not change.
                                Tools.toastIconSuccess(context, (Activity) context, object.getString("message"));

                            } else {
                                Tools.toastIconError(context, (Activity) context, object.getString("message"));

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
                String credentials = Config.API_USERNAME + ":" + Config.API_PASSWORD;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();


                // follower is the logged-in user from Variables and author is the post owner taken
                // from the details response.
                param.put("follower_id", Variables.user_id);
                param.put("author_id", postUserId);
                param.put(postFollowUnfolow, "postFollowUnfollow");

                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Opens CommentDialog with this activity as its DialogCallback; closeDialog later dismisses
     * this same instance.
     */
    private void showComments(String postId, String postUserId, String totalComments) {
        commentDialog = new CommentDialog(postId, postUserId, totalComments, this);
        // The cast holds because this activity is an AppCompatActivity and so a FragmentActivity.
        commentDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "TAG");
        // Non-cancelable, so back presses and outside touches don't dismiss the dialog.
        commentDialog.setCancelable(false);
    }

    /**
     * Requests the post's details and fills the whole screen from the response. Each entry in
     * FLYPOST_APP overwrites the same fields and views, so with several entries the last one wins.
     * On a non-OK answer the activity shows an error toast and closes itself two seconds later.
     */
    private void fetchPostDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("success").equals("OK")) {
                                JSONArray array = object.getJSONArray("FLYPOST_APP");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    // Overwrites postId with the server's value; the like and
                                    // comment actions use this one, not the Intent's id.
                                    postId = jsonObject.getString("id");
                                    postUserId = jsonObject.getString("userId");
                                    String userName = jsonObject.getString("userName");
                                    String userImage = jsonObject.getString("userImage");
                                    String fileUrl = jsonObject.getString("fileUrl");
                                    String mediaType = jsonObject.getString("mediaType");
                                    String emotion = jsonObject.getString("emotion");
                                    String subject = jsonObject.getString("subject");
                                    String content = jsonObject.getString("content");
                                    String location = jsonObject.getString("location");
                                    String latitude = jsonObject.getString("latitude");
                                    String longitude = jsonObject.getString("longitude");
                                    // distance and postType are read and discarded, but getString
                                    // still throws when either key is missing, and the
                                    // JSONException aborts the rest of the update.
                                    jsonObject.getString("distance");
                                    String time = jsonObject.getString("time");
                                    jsonObject.getString("postType");
                                    totalLikes = jsonObject.getString("totalLikes");
                                    totalComments = jsonObject.getString("totalComments");
                                    String liked = jsonObject.getString("liked");
                                    String isFollow = jsonObject.getString("isFollow");
                                    String share = jsonObject.getString("share");
                                    String view = jsonObject.getString("view");
                                    // computeDistanceBetween returns metres along the sphere, so
                                    // dividing by 1000 gives km. For example 1234.5 m becomes
                                    // 1.2345, "#.##" formats it as 1.23, and the label reads "1.23
                                    // km"; an exact 2 km formats as "2" and, after Double.valueOf
                                    // and String.valueOf, reads "2.0 km".
                                    Double getDistanceBetweenComparedPlaces = SphericalUtil.computeDistanceBetween(new LatLng(Config.userLat, Config.userLong), new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))) / 1000;
                                    // Format with a '.' decimal separator so Double.valueOf can parse it in any locale
                                    String distanceString = String.valueOf(Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(getDistanceBetweenComparedPlaces))) + " km";
                                    // postmanId gets the logged-in user's id; the like handler
                                    // sends postUserId in that slot instead.
                                    postmanId = userId;
                                    likesCount = Integer.parseInt(totalLikes);
                                    commentsCount = Integer.parseInt(totalComments);
                                    String newTitle = Tools.decodeStringUrl(subject);
                                    String newContent = Tools.decodeStringUrl(content);
                                    // The comparisons are case-sensitive: "liked" must be
                                    // uppercase "YES" and "isFollow" lowercase "yes"; any other
                                    // value counts as not liked or not followed.
                                    if (liked.equals("YES")) {
                                        isLiked = true;
                                        likeImage.setColorFilter(ContextCompat.getColor(context, R.color.red_500), android.graphics.PorterDuff.Mode.SRC_IN);

                                    } else {
                                        isLiked = false;
                                        likeImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_500), android.graphics.PorterDuff.Mode.SRC_IN);

                                    }
                                    if (isFollow.equals("yes")) {
                                        isFollowed = true;
                                        btnFollow.setText(getString(R.string.following));
                                    } else {
                                        isFollowed = false;
                                        btnFollow.setText(getString(R.string.follow));

                                    }
                                    // Emptiness is tested on the decoded text, so a field that
                                    // decodes to "" shows the placeholder string.
                                    if (newContent.isEmpty()) {
                                        postContent.setText(R.string.no_content_for_this_post);
                                    } else {
                                        postContent.setText(newContent);

                                    }
                                    if (newTitle.isEmpty()) {
                                        postTitle.setText(R.string.no_content_for_this_post);
                                    } else {
                                        postTitle.setText(newTitle);

                                    }
                                    // A TextView marquee scrolls only while the view is selected,
                                    // so this starts it when the layout uses marquee ellipsizing.
                                    postTitle.setSelected(true);
                                    // Keeps letters, marks, digits, punctuation, separators,
                                    // format and surrogate characters and whitespace, and drops
                                    // the rest, such as symbol characters and control codes. For
                                    // example "Hi ☺ there" becomes "Hi  there". Slashes count as
                                    // punctuation and survive, which is why doInBackground checks
                                    // the final path.
                                    String cleanTitle = newTitle.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
                                    // For example a title "Trip", id "42" and user "user1" give
                                    // "Trip42(user1)", to which doInBackground appends the
                                    // extension.
                                    fileTitle = cleanTitle + id + "(" + userName + ")";
                                    postSharedTxt.setText(share);
                                    postViewedTxt.setText(view);
                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so this branch covers posts without media: one of five
                                    // emotions picks an emoji, any other emotion leaves the
                                    // layout's default image, and the download stays not ready.
                                    if (mediaType.equals("null")) {
                                        if (emotion.equals("happy")) {
                                            postImage.setImageResource(R.drawable.happy_emoji);
                                        } else if (emotion.equals("sad")) {
                                            postImage.setImageResource(R.drawable.sad_emoji);
                                        } else if (emotion.equals("laughing")) {
                                            postImage.setImageResource(R.drawable.laughing_emoji);
                                        } else if (emotion.equals("angry")) {
                                            postImage.setImageResource(R.drawable.angry_emoji);
                                        } else if (emotion.equals("bored")) {
                                            postImage.setImageResource(R.drawable.bored_emoji);
                                        }


                                    } else if (mediaType.equals("video")) {
                                        // The still image is hidden and the URL remembered so
                                        // onResume can rebuild the player after a pause; the
                                        // player is also built right away because the first
                                        // onResume has already passed.
                                        postImage.setVisibility(View.GONE);
                                        resumeFileUrl = fileUrl;
                                        initializePlayer(fileUrl);
                                        downloadType = mediaType;
                                        readyToDownload = true;
                                        downloadUrl = fileUrl;

                                    } else {
                                        // Every other mediaType is loaded as an image.
                                        // downloadType keeps the raw mediaType, so it picks the
                                        // download folder, and only "video" and "image" get a file
                                        // extension.
                                        Picasso.get().load(fileUrl).into(postImage);
                                        downloadType = mediaType;
                                        readyToDownload = true;
                                        downloadUrl = fileUrl;

                                    }
                                    authorName.setText(userName);
                                    // A "null" image URL falls back to the default account icon.
                                    if (userImage.equals("null")) {
                                        authorImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
                                    } else {
                                        Picasso.get().load(userImage).into(authorImage);

                                    }
                                    postDistance.setText(distanceString);
                                    postLikes.setText(totalLikes);
                                    Integer.parseInt(totalComments);
                                    postComments.setText(totalComments);
                                    postLocation.setText(location);
                                    timeAgo.setText(time);

                                }
                            } else {

                                // The delayed finish runs on the main thread two seconds later,
                                // leaving the toast time to be seen.
                                Tools.toastIconError(PostDetailsActivity.this, PostDetailsActivity.this, "Something Wrong");
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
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
                String credentials = Config.API_USERNAME + ":" + Config.API_PASSWORD;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("fetchPostDetails", "fetchPostDetails");
                // id comes from the launching Intent and the viewer's id from Variables; if the
                // Intent had no "id" extra, a null value is sent.
                param.put("postId", id);
                param.put("userId", Variables.user_id);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the post id extra; the result is null when the launching Intent omits it.
     */
    private void getData() {
        id = getIntent().getStringExtra("id");
    }

    /**
     * Installs the custom toolbar as the action bar and clears the built-in title, because
     * toolbarTitle displays the heading; the visible back icon finishes the activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Post Details");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * ExoPlayer Config -----------------------------
     */
    ImageView exo_pause, exo_play;

    /**
     * Builds a new SimpleExoPlayer for the URL, attaches it to videoFullScreenPlayer and starts
     * preparing. It is called from fetchPostDetails for video posts and from onResume, and expects
     * any earlier player to have been released by releasePlayer, which onPause and onStop do
     * before the next onResume.
     */
    private void initializePlayer(final String videoUrl) {
        String exoplayerUrl;
        //Play through the caching proxy so the video can be served from cache.
        exoplayerUrl = App.getProxy(PostDetailsActivity.this).getProxyUrl(videoUrl);
        //Define Exo Player Controllers buttons
        exo_pause.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        // Both controller icons start white; STATE_ENDED later tints them transparent, and the
        // next initializePlayer call restores white.
        exo_play.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        videoFullScreenPlayer = (SimpleExoPlayerView) findViewById(R.id.videoFullScreenPlayer);
        videoFullScreenPlayer.requestFocus();
        videoFullScreenPlayer.setVisibility(View.VISIBLE);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // Keep the controller shown and hide the pause button once playback has ended
        videoFullScreenPlayer.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            // After playback ends, the first visibility change, such as the controller timing out,
            // shows the controller again and hides the pause button so replay stays reachable;
            // clearing itsEnded lets later changes pass through normally.
            @Override
            public void onVisibilityChange(int visibility) {
                if (itsEnded) {
                    videoFullScreenPlayer.showController();
                    itsEnded = false;
                    exo_pause.setVisibility(View.GONE);

                }
            }
        });
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // A 3000 ms timeout hides the controls three seconds after the last touch. STATE_ENDED
        // sets it to 0, which keeps them shown, and STATE_READY restores 3000.
        videoFullScreenPlayer.setControllerShowTimeoutMs(3000); //Set the controller timeout with 3 secs
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        videoFullScreenPlayer.setPlayer(player);
        videoFullScreenPlayer.setControllerAutoShow(false); //Don't show the controller automatically
        // true on the first build; after a release, the flag that releasePlayer saved.
        player.setPlayWhenReady(shouldAutoPlay);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Plays the proxy URL from the cache proxy as a progressive file; the null handler and
        // listener mean no load events are reported.
        mediaSource = new ExtractorMediaSource(Uri.parse(exoplayerUrl),
                mediaDataSourceFactory, extractorsFactory, null, null);
        player.prepare(mediaSource);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Each state check is independent, so exactly one branch runs for READY, BUFFERING
                // or ENDED, and STATE_IDLE changes nothing.
                if (playbackState == Player.STATE_READY) {
                    playerProgress.setVisibility(View.GONE);
                    linear_layout_exo_replay.setVisibility(View.GONE);
                    videoFullScreenPlayer.setControllerShowTimeoutMs(3000);

                }
                if (playbackState == Player.STATE_BUFFERING) {
                    playerProgress.setVisibility(View.VISIBLE);
                    linear_layout_exo_replay.setVisibility(View.GONE);
                    exo_pause.setVisibility(View.GONE);

                }
                // At the end the replay overlay appears, the controller is held open with no
                // timeout, and the play and pause icons are tinted transparent so only replay
                // stands out.
                if (playbackState == Player.STATE_ENDED) {
                    linear_layout_exo_replay.setVisibility(View.VISIBLE);
                    playerProgress.setVisibility(View.GONE);
                    videoFullScreenPlayer.showController();
                    videoFullScreenPlayer.setControllerAutoShow(false);
                    exo_pause.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.transparent), android.graphics.PorterDuff.Mode.SRC_IN);
                    exo_play.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.transparent), android.graphics.PorterDuff.Mode.SRC_IN);
                    videoFullScreenPlayer.setControllerShowTimeoutMs(0);
                    itsEnded = true;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });

        // Passes the current position in milliseconds as a string extra "duration" and the
        // original video URL, not the proxy URL, to the fullscreen player.
        ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailsActivity.this, FullscreenVideoPlayerActivity.class);
                intent.putExtra("duration", "" + player.getContentPosition());
                intent.putExtra("video", videoUrl);
                startActivity(intent);

            }
        });

    }

    /**
     * Release ExoPlayer.
     */
    private void releasePlayer() {
        // The null check makes the second release from onStop, after onPause, do nothing.
        if (player != null) {
            // Saved before release so the next initializePlayer resumes with the same play or
            // pause state.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * finish after super makes the activity close even if the default back handling did not finish
     * it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Releasing here as well as in onStop frees the player whenever the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * The first onResume runs before the details response, while resumeFileUrl is still empty, so
     * the initial player comes from fetchPostDetails instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeFileUrl.isEmpty())
            initializePlayer(resumeFileUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Streams one URL to a file under FlyPost/<downloadType>/ on external storage. onPreExecute
     * and onPostExecute run on the UI thread and set up or close the dialog and notification,
     * doInBackground runs on a worker thread, and onProgressUpdate relays percentages to the
     * dialog. The constructor captures downloadType and fileTitle, which shadow the activity's
     * fields of the same names.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        String downloadType;
        String fileTitle;

        public DownloadFileFromURL(String downloadType, String fileTitle) {
            this.downloadType = downloadType;
            this.fileTitle = fileTitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh id per download lets each download have its own notification entry.
            notification_id = Tools.generateNotificationId();
            progressDialog = new ProgressDialog(PostDetailsActivity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.show();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CHANNEL_ID = "Download_Files";
            // Notification channels exist only from Android O on; creating one with an existing id
            // again is allowed, and IMPORTANCE_LOW keeps progress updates silent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = "File Downloads Notification";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription("Download files from server");
                mChannel.enableLights(true);
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }
            // This builder is reused for every progress update in doInBackground.
            builder = new NotificationCompat.Builder(PostDetailsActivity.this, CHANNEL_ID);
            builder.setContentTitle("File Download")
                    .setContentText("Downloading in progress")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_file_upload_black_24dp)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

        }

        @Override
        protected String doInBackground(String... url) {
            int count;
            try {
                // Both paths are canonical, so ".." is resolved before the containment check. For
                // example a downloadType of "../x" resolves outside FlyPost, and the task returns
                // null without touching storage.
                File baseDir = new File(Environment.getExternalStorageDirectory(), "FlyPost").getCanonicalFile();
                String folderLocation = Environment.getExternalStorageDirectory().toString() + "/FlyPost/" + downloadType + "/";
                File folderDir = new File(folderLocation).getCanonicalFile();
                if (!folderDir.equals(baseDir) && !isInsideDir(baseDir, folderDir)) {
                    return null;
                }
                // mkdirs creates any missing parents. If a plain file sits at that path,
                // dir_exists returns false, mkdirs fails, and the later FileOutputStream throws
                // into the catch.
                if (!dir_exists(folderLocation)) {
                    File file = new File(folderLocation);
                    file.mkdirs();
                    file.mkdir();
                }
                // Types other than "video" and "image" get no extension.
                String fileExtension = "";
                if (downloadType.equals("video")) {
                    fileExtension = ".mp4";
                } else if (downloadType.equals("image")) {
                    fileExtension = ".jpg";
                }
                URL videoUrl = new URL(url[0]);
                // This connection only reads the content length; openStream below opens a second
                // connection for the data. getContentLength returns -1 when the server sends no
                // length.
                URLConnection connection = videoUrl.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(videoUrl.openStream(), 8192);
                // The canonical path must stay inside folderDir, so a fileTitle containing "/" or
                // ".." that resolves elsewhere closes the input and returns null.
                File outputFile = new File(folderLocation + fileTitle + fileExtension).getCanonicalFile();
                if (!isInsideDir(folderDir, outputFile)) {
                    input.close();
                    return null;
                }
                OutputStream output = new FileOutputStream(outputFile);
                // Reads 1 KB at a time; each chunk updates both the dialog and the notification
                // before it is written.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total * 100 is computed as a long before the division. For example 512000
                    // bytes of a 1024000-byte file gives 50.0, published as "50".
                    double progress = (double) (total * 100) / lengthOfFile;
                    publishProgress(String.valueOf((int) progress));
                    builder.setProgress(100, (int) progress, false);
                    notificationManager.notify(notification_id, builder.build());
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The saved file's path tells onPostExecute that the whole file was written.
                return outputFile.getPath();
            } catch (Exception e) {
            }
            // Reached when any exception was caught or a check failed; onPostExecute reports null
            // as a failed download.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[0] holds the whole-number percentage published by doInBackground.
            progressDialog.setMessage("Downloaded " + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The progress notification is cancelled and a new one is posted under the same id.
            // This makes the completion message replace the progress bar. setProgress(0, 0, false)
            // removes the bar. file_url is null when the download failed or was refused.
            progressDialog.dismiss();
            notificationManager.cancel(notification_id);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(PostDetailsActivity.this, CHANNEL_ID);
            builder.setContentText(file_url != null ? "Download complete" : "Download failed");
            builder.setSmallIcon(R.drawable.ic_download);
            builder.setProgress(0, 0, false);
            notificationManager.notify(notification_id, builder.build());
        }
    }

    /**
     * Prefix test on paths that callers have already made canonical. The trailing separator keeps
     * "/…/FlyPost2" from counting as inside "/…/FlyPost". The base directory itself is not inside,
     * which is why doInBackground also checks equality.
     */
    private boolean isInsideDir(File baseDir, File file) {
        String basePath = baseDir.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getPath().startsWith(basePath);
    }

    /**
     * True only when the path exists and is a directory; a regular file at that path returns
     * false.
     */
    public boolean dir_exists(String dir_path) {
        boolean ret = false;
        File dir = new File(dir_path);
        if (dir.exists() && dir.isDirectory())
            ret = true;
        return ret;
    }


    /**
     * DialogCallback hook for CommentDialog; commentDialog is set only in showComments.
     */
    @Override
    public void closeDialog() {
        commentDialog.dismiss();
    }
}
