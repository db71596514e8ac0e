/*
 * Builds and submits a "world" post: the user picks a photo or video, or at least an emotion, plus
 * a location from MapsActivity, a distance from a seek bar and a category loaded from the server.
 * Pressing Create runs validation in onClick, then for a video uploads a JPEG of its first frame
 * to Firebase Storage in uploadVideoThumbs, which chains into uploadFile for the video itself; a
 * photo goes straight to uploadFile, and a post without media calls createNewPost directly. Each
 * upload success stores its download URL in a field (videoThumbsUrl, postedFileUrl) that
 * createNewPost later sends as a form parameter in a Volley POST with Basic auth. isCreatingPost
 * keeps a second post request from starting while one is pending, and uploadTask lets onClick
 * refuse a new photo upload while one runs. An ExoPlayer previews the picked video and follows the
 * activity lifecycle.
 */
package com.mivotix.flypost.Activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.zhouyou.view.seekbar.SignSeekBar;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick branches on the view id to handle the two media
 * buttons, the eight emotion icons, the location field and the Create button.
 */
public class CreatePostAroundTheWorldNew extends AppCompatActivity implements View.OnClickListener {

    ImageView clearView;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these same values to
     * tell a photo, video or location result apart.
     */
    private static final int PICK_PHOTO = 0;
    private static final int PICK_VIDEO = 1;
    public static final int PICK_LOCATION = 2;


    private ImageView photoView;
    private VideoView videoView;

    private ImageView happy;
    private ImageView laughing;
    private ImageView sad;
    private ImageView angry;
    private ImageView bored;
    private ImageView love;
    private ImageView like;
    private ImageView dislike;

    private Button addPhoto;
    private Button addVideo;

    private EditText subject;
    private EditText content;

    private Button createPost;
    private TextView addLocation;

    private LinearLayout photoLayout;
    private LinearLayout videoLayout;

    SimpleExoPlayer player;
    PlayerView videoFullScreenPlayer;

    /**
     * The literal string "null" marks "no emotion chosen"; Create rejects the post when both this
     * and mediaType still hold it, and createNewPost sends the value as is.
     */
    String postEmotion = "null";
    /**
     * Start from Config's stored user coordinates; Create still rejects either value being exactly
     * 0, and a MapsActivity result replaces both.
     */
    double latitude = Config.userLat;
    double longitude = Config.userLong;
    /**
     * Stays "null" until a location result arrives, and Create refuses to continue while no
     * location has been picked.
     */
    String location = "null";
    /**
     * URIs returned by the pickers; if both are set when Create is pressed, the video is the one
     * uploaded.
     */
    Uri selectedImage = null;
    Uri selectedVideo = null;
    /**
     * "image", "video" or "null", set by onActivityResult and reset by clear_view, and sent to the
     * server as the post's media type.
     */
    String mediaType = "null";

    LoginPreferences loginPreferences;
    private SignSeekBar distanceSeekbar;
    /**
     * Read from the seek bar only when Create is pressed; a value of 0 stops the post with "Please
     * Select Post Area".
     */
    int distanceValue = 0;

    /**
     * Captured in onClick at Create time; getParams reads these fields later, when Volley builds
     * the request body.
     */
    String subjectValue = "null";
    String contentValue = "null";
    FirebaseStorage firebaseStorage;
    StorageReference storageReference;
    /**
     * Holds the most recent Firebase upload, thumbnail or file, so onClick can check isInProgress
     * before starting a photo upload.
     */
    StorageTask uploadTask;

    /**
     * Chosen at Create time: the video URI if one is set, otherwise the image URI, otherwise null,
     * which skips uploading.
     */
    Uri firebaseUploadUri = null;

    /**
     * First frame of the picked video; a non-null value is what routes Create down the video path
     * (size, duration, thumbnail upload).
     */
    Bitmap vThumbs;

    String userId = "null";

    /**
     * Download URLs filled in by the upload callbacks; they stay "null" for a post without media
     * and are sent that way.
     */
    String postedFileUrl = "null";
    String videoThumbsUrl = "null";

    RequestQueue requestQueue;

    TextView photoSize;
    TextView videoSize;

    /**
     * Upload limits parsed from OtherPreferences in onCreate, shown in the labels as MB and
     * compared against Tools.getFileSize of the picked file's real path.
     */
    Double videoUploadSize;
    Double photoUploadSize;

    OtherPreferences otherPreferences;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView btnBack;

    Spinner spinner;
    ArrayAdapter spinnerAdapter;
    /**
     * Set by the spinner listener to the entry at the selected index and sent with the post.
     */
    String selectedCatName;

    /**
     * categories and catId are parallel lists filled together by fetchCategories, so index i of
     * one names the id at index i of the other.
     */
    ArrayList<String> categories;
    String selectedCatId;
    ArrayList<String> catId;
    TextView selecetedImoji;
    EditText hashtag;

    /**
     * One id per screen, so the progress, "Upload complete" and "Upload Failed" updates replace
     * the same notification instead of stacking new ones.
     */
    int notification_id;

    /**
     * Set true when createNewPost starts and cleared on a non-OK answer or a network error; on
     * success it stays true until the screen finishes.
     */
    boolean isCreatingPost;

    boolean hasCategory; //For check ture if we have category if false then user muj select category

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.hideSystemUI(this);
        Tools.AppTheme(CreatePostAroundTheWorldNew.this);
        setContentView(R.layout.activity_create_post_around_the_world_new);
        // Generated once in onCreate; every notify call in uploadFile reuses it.
        notification_id = Tools.generateNotificationId();


        loginPreferences = LoginPreferences.getInstance(this);
        otherPreferences = OtherPreferences.getInstance(this);



        // parseDouble throws if either stored value is missing or not a number, so both
        // preferences must be stored before this screen opens.
        videoUploadSize = Double.parseDouble(otherPreferences.getPreferences("videoUploadSize"));
        photoUploadSize = Double.parseDouble(otherPreferences.getPreferences("photoUploadSize"));

        Log.e("Size", videoUploadSize.toString());
        Log.e("Size", photoUploadSize.toString());

        userId = loginPreferences.getPreferences("id");

        // The queue must exist before fetchCategories and createNewPost add requests to it.
        requestQueue = Volley.newRequestQueue(CreatePostAroundTheWorldNew.this);
        initToolbar();
        // init must run before fetchCategories, because its response adds to the lists init
        // creates and fills the spinner init looks up.
        init();
        fetchCategories();

    }


    /**
     * Resets the flags, creates the empty category lists, binds the views, wires every click
     * listener and gets the root Firebase Storage reference under which uploads are placed.
     */
    private void init() {
        isCreatingPost = false;
        hasCategory = false;
        categories = new ArrayList<>();
        catId = new ArrayList<>();
        hashtag = findViewById(R.id.hashtag);

        addPhoto = findViewById(R.id.add_photo);
        addVideo = findViewById(R.id.add_video);

        happy = findViewById(R.id.happy);
        laughing = findViewById(R.id.laughing);
        sad = findViewById(R.id.sad);
        angry = findViewById(R.id.angry);
        bored = findViewById(R.id.bored);
        like = findViewById(R.id.like);
        dislike = findViewById(R.id.dislike);
        love = findViewById(R.id.love);

        subject = findViewById(R.id.subject);
        content = findViewById(R.id.content);
        addLocation = findViewById(R.id.add_location);
        distanceSeekbar = findViewById(R.id.distance_seekbar);

        photoView = findViewById(R.id.photo_view);
        videoView = findViewById(R.id.video_view);

        createPost = findViewById(R.id.create_post);

        photoLayout = findViewById(R.id.photo_layout);
        videoLayout = findViewById(R.id.video_layout);

        selecetedImoji = findViewById(R.id.selected_emoji);

        clearView = findViewById(R.id.clear_view);

        spinner = findViewById(R.id.category);

        // Clearing the media resets the screen to a no-media state, vThumbs, firebaseUploadUri and
        // the stored files' URLs included, so a later Create neither uploads nor sends the earlier pick.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = null;
                selectedVideo = null;
                firebaseUploadUri = null;
                vThumbs = null;
                postedFileUrl = "null";
                videoThumbsUrl = "null";
                mediaType = "null";
                photoView.setVisibility(View.GONE);
                videoFullScreenPlayer.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);

                // The player is paused, released and dropped. Dropping the reference lets
                // initializePlayer build a new one for the next video.
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.release();
                    player = null;
                }
            }
        });

        photoSize = findViewById(R.id.photo_size);
        videoSize = findViewById(R.id.video_size);
        // The limits are Doubles, so a stored value of 5 appears as "5.0 MB".
        photoSize.setText(getString(R.string.select_photo_within) + " " + photoUploadSize + " MB");
        videoSize.setText(getString(R.string.select_video_within) + " " + videoUploadSize + " MB");


        addPhoto.setOnClickListener(this);
        addVideo.setOnClickListener(this);

        happy.setOnClickListener(this);
        laughing.setOnClickListener(this);
        sad.setOnClickListener(this);
        angry.setOnClickListener(this);
        bored.setOnClickListener(this);
        like.setOnClickListener(this);
        dislike.setOnClickListener(this);
        love.setOnClickListener(this);


        createPost.setOnClickListener(this);
        addLocation.setOnClickListener(this);
        // Bound after clearView's listener is registered; the listener reads this field only when
        // clicked, after init has returned.
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        firebaseStorage = FirebaseStorage.getInstance();
        // Root of the default bucket; both upload methods add a child "files/" plus a random UUID.
        storageReference = firebaseStorage.getReference();
    }


    @Override
    public void onClick(View v) {
        // Each branch below compares the clicked view's id; ids not listed here do nothing.
        if (v.getId() == R.id.add_photo) {
            pickPhoto();
        } else if (v.getId() == R.id.add_video) {
            pickVideo();
        } else if (v.getId() == R.id.happy) {
            // Each emotion branch shows its label above the icon and stores the lowercase key; the
            // last tapped icon wins, and nothing here clears a chosen emotion.
            final ImageView view = happy;
            String style = "Happy";
            showToolTip(view, style);
            postEmotion = "happy";
        } else if (v.getId() == R.id.laughing) {
            final ImageView view = laughing;
            String style = "Laughing";
            showToolTip(view, style);
            postEmotion = "laughing";
        } else if (v.getId() == R.id.sad) {
            final ImageView view = sad;
            String style = "Sad";
            showToolTip(view, style);
            postEmotion = "sad";
        } else if (v.getId() == R.id.angry) {
            final ImageView view = angry;
            String style = "Angry";
            showToolTip(view, style);
            postEmotion = "angry";
        } else if (v.getId() == R.id.bored) {
            final ImageView view = bored;
            String style = "Bored";
            showToolTip(view, style);
            postEmotion = "bored";
        } else if (v.getId() == R.id.like) {
            final ImageView view = like;
            String style = "Like";
            showToolTip(view, style);
            postEmotion = "like";
        } else if (v.getId() == R.id.dislike) {
            final ImageView view = dislike;
            String style = "Dislike";
            showToolTip(view, style);
            postEmotion = "dislike";
        } else if (v.getId() == R.id.love) {
            final ImageView view = love;
            String style = "Love";
            showToolTip(view, style);
            postEmotion = "love";

        } else if (v.getId() == R.id.add_location) {

            // The map screen's answer returns through onActivityResult under PICK_LOCATION with
            // latitude, longitude and location extras.
            Intent intent = new Intent(this, MapsActivity.class);
            startActivityForResult(intent, PICK_LOCATION);
        } else if (v.getId() == R.id.create_post) {
            {

                // Values are read only now, so edits after pressing Create do not change the
                // fields the request will send, except hashtag, which getParams reads itself.
                distanceValue = distanceSeekbar.getProgress();
                subjectValue = subject.getText().toString();
                contentValue = content.getText().toString();


                // Checks run in this order and the first failure shows its toast and stops: media
                // or emotion, subject, location, distance, category; with an empty subject and no
                // location, only the subject error appears.
                if (mediaType.equals("null") && postEmotion.equals("null")) {

                    Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "No image or video or emoticon selected");
                } else if (subjectValue == "null" || subjectValue.isEmpty()) {
                    Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Please Enter subject");
                } else if (location == "null" || latitude == 0 || longitude == 0) {
                    Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Please Select  Location");
                } else if (distanceValue == 0) {
                    Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Please Select  Post Area");
                } else if (!hasCategory) {
                    Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Please Select  a category");
                } else {


                    // A picked video takes priority over a picked photo; its first frame is taken
                    // now for the thumbnail upload and for routing below.
                    if (selectedVideo != null) {
                        firebaseUploadUri = selectedVideo;
                        vThumbs = Tools.getFirstFrame(CreatePostAroundTheWorldNew.this, selectedVideo);

                    } else if (selectedImage != null) {
                        firebaseUploadUri = selectedImage;
                    }


                    //Uploading files to firebase
                    if (firebaseUploadUri == null) {
                        //onclick create new post
                        if (!isCreatingPost) {
                            // Post without media: nothing is uploaded, and the request goes out
                            // with whatever postedFileUrl and videoThumbsUrl hold, "null" after a
                            // clear.
                            createNewPost();
                        }
                    } else if (vThumbs == null || firebaseUploadUri == null) {


                        // Reached when vThumbs is null, which is the case for a picked photo
                        // because a photo pick and clear_view both reset it.
                        if (uploadTask != null && uploadTask.isInProgress()) {

                            Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Another Create new post is in progress");
                        } else {

                            // A file larger than photoUploadSize is refused before any upload;
                            // with a 5.0 limit a 6.2 file shows "Photo size is too long".
                            if (Tools.getFileSize(Tools.getRealPathFromURI(this, firebaseUploadUri)) > photoUploadSize) {
                                Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Photo size is too long");
                            } else {
                                uploadFile(firebaseUploadUri);
                            }


                        }


                    } else if (Tools.getFileSize(Tools.getRealPathFromURI(this, firebaseUploadUri)) > videoUploadSize) {
                        // Video path: the file must fit videoUploadSize, then its duration must
                        // lie between the min and max seconds in Variables, before the thumbnail
                        // upload starts.
                        Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Video size is too long");

                    } else if (Integer.parseInt(Variables.min_video_upload_duration) > Tools.getVideoDuration(getApplicationContext(), selectedVideo)) {
                        // Variables holds the bounds as strings, parsed here; a video shorter than
                        // the minimum is refused.
                        Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Minimum video duration " + Variables.min_video_upload_duration + " Secs");
                    } else if (Integer.parseInt(Variables.max_video_upload_duration) < Tools.getVideoDuration(getApplicationContext(), selectedVideo)) {
                        // Duration is read a second time for the upper bound; a video longer than
                        // the maximum is refused.
                        Tools.toastIconError(CreatePostAroundTheWorldNew.this, this, "Maximum video duration " + Variables.max_video_upload_duration + " Secs");
                    } else {
                        //First upload video thumbs
                        uploadVideoThumbs(vThumbs, firebaseUploadUri);

                    }


                }
            }
        }

    }

    /**
     * Anchors a tooltip above the tapped icon and writes the label into the selected-emotion text,
     * e.g. "( Happy )".
     */
    private void showToolTip(ImageView view, String style) {
        new SimpleTooltip.Builder(this)
                .anchorView(view)
                .text(style)
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(true)
                .build()
                .show();
        selecetedImoji.setText("( " + style + " )");
    }

    /**
     * Compresses the frame to a JPEG at quality 100 in memory, uploads the bytes, then fetches the
     * download URL and only after storing it as videoThumbsUrl starts uploadFile for the video, so
     * the thumbnail URL is set before createNewPost can run.
     */
    private void uploadVideoThumbs(Bitmap bitmap, final Uri filepath) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading...");
        progressDialog.show();


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        // A random UUID name gives every upload its own object, so posts never overwrite each
        // other's files.
        final StorageReference ref = storageReference.child("files/" + UUID.randomUUID().toString());
        // Kept in the field so onClick can see whether an upload is still running.
        uploadTask = ref.putBytes(data)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The dialog is dismissed when the bytes finish, before the download URL
                        // lookup and the video upload, which shows its own dialog.
                        progressDialog.dismiss();
                        ref.getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        videoThumbsUrl = uri.toString();
                                        uploadFile(filepath); //for upload video file
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {

                                    }
                                });


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(CreatePostAroundTheWorldNew.this, "Failed Uploading Video Thumbs" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent, truncated for display: 250 of 1000 bytes gives
                        // 25.0, shown as "25%".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploading Video Thumbs " + (int) progress + "%");
                    }
                });

    }

    /**
     * With a non-null URI, shows a progress dialog and a notification, uploads the file under a
     * random name, then stores its download URL in postedFileUrl and calls createNewPost unless a
     * post request is already pending; a null URI does nothing.
     */
    private void uploadFile(Uri filepath) {

        if (filepath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            //Show nofication
            final NotificationManager[] notificationManager = new NotificationManager[1];
            // Held in one-element final arrays so the anonymous listeners below can reach them.
            notificationManager[0] = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder[] builder = new NotificationCompat.Builder[1];
            String Channel_id = "Upload Files";
            // Notification channels exist only from Android 8.0 on; creating a channel whose id
            // already exists is allowed, so repeating this on each upload is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence Channel_name = "upload_files";
                String Channel_description = "Upload files to firebase";

                // Low importance shows the notification without sound.
                int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level

                NotificationChannel mChannel = new NotificationChannel(Channel_id, Channel_name, importance);
                mChannel.setDescription(Channel_description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);
                notificationManager[0].createNotificationChannel(mChannel);
            }

            // NotificationCompat ignores the channel id on versions before 8.0, where the priority
            // set below applies instead.
            builder[0] = new NotificationCompat.Builder(this, Channel_id);
            builder[0].setContentTitle("File Upload")
                    .setContentText("Uploading in progress")
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_file_upload_black_24dp)
                    .setPriority(Notification.PRIORITY_MAX);


            final StorageReference ref = storageReference.child("files/" + UUID.randomUUID().toString());
            uploadTask = ref.putFile(filepath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            //Notification
                            builder[0].setContentText("Upload complete")
                                    .setProgress(0, 0, false);


                            // Same id, so the progress notification turns into "Upload complete";
                            // setProgress(0, 0, false) removes its bar.
                            notificationManager[0].notify(notification_id, builder[0].build());
                            progressDialog.dismiss();
                            ref.getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            // Stored before createNewPost so getParams sends the
                                            // uploaded file's URL.
                                            postedFileUrl = uri.toString();
                                            //onclick create new post
                                            if (!isCreatingPost) {
                                                // The flag stops a second request if one is already
                                                // pending.
                                                createNewPost();
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {

                                        }
                                    });


                        }


                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //Notification
                            builder[0].setContentText("Upload Failed")
                                    .setProgress(0, 0, false);
                            // Replaces the progress notification with "Upload Failed" and removes
                            // its bar.
                            notificationManager[0].notify(notification_id, builder[0].build());


                            progressDialog.dismiss();
                            Toast.makeText(CreatePostAroundTheWorldNew.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Each progress event updates both the dialog text and the
                            // notification's bar out of 100; 40 percent sets the bar to 40 of 100.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");

                            //notifications
                            builder[0].setProgress(100, (int) progress, false);
                            notificationManager[0].notify(notification_id, builder[0].build());


                        }
                    });

        }


    }


    /**
     * Sets the pending flag and POSTs the post's fields to Config.API_URL; a "success" of "OK"
     * shows the server's message and opens HomeActivity two seconds later, while any other value
     * shows the message and clears the flag.
     */
    private void createNewPost() {
        isCreatingPost = true;
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be JSON with "success" and "message" keys; a parse failure
                    // is only logged.
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("success").equals("OK")) {


                        Tools.toastIconSuccess(CreatePostAroundTheWorldNew.this, CreatePostAroundTheWorldNew.this, obj.getString("message"));
                        // The two-second delay leaves the success toast on screen before
                        // HomeActivity opens with isRefresh set and this screen finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CreatePostAroundTheWorldNew.this, HomeActivity.class);
                                intent.putExtra("isRefresh", true);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);


                    } else {

                        Tools.toastIconError(CreatePostAroundTheWorldNew.this, CreatePostAroundTheWorldNew.this, obj.getString("message"));
                        isCreatingPost = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets a later Create press or upload success send the post
                // again.
                isCreatingPost = false;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each request sends HTTP Basic auth built from these strings. Base64.NO_WRAP adds
                // no trailing newline to the encoded value.
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body, so it reads the fields as they are at
                // send time; only subject and content pass through Tools.encodeStringUrl, every
                // other value is sent as stored.
                Map<String, String> params = new HashMap<>();

                params.put("userId", userId);
                params.put("postedFileUrl", postedFileUrl);
                params.put("mediaType", mediaType);
                params.put("postEmotion", postEmotion);
                params.put("postSubject", Tools.encodeStringUrl(subjectValue));
                params.put("postContent", Tools.encodeStringUrl(contentValue));
                params.put("location", location);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("postedArea", String.valueOf(distanceValue));
                // This key and postType "world" go with every post from this screen;
                // fetchCategories sends a different key to the same URL.
                params.put("createNewPost", "new Post");
                params.put("postType", "world");
                params.put("vthumbs", videoThumbsUrl);
                // Both category values come from the spinner's last selection.
                params.put("catId", selectedCatId);
                params.put("catName", selectedCatName);
                // Read from the field at send time rather than captured when Create was pressed.
                params.put("hashtag", hashtag.getText().toString());

                return params;
            }

        };
        requestQueue.add(request);
    }

    /**
     * POSTs the fetchAllCategory key and reads the "FLYPOST_APP" array of objects with "name" and
     * "id", adding each pair to the parallel lists, then enables category selection and fills the
     * spinner if the lists are usable; on a network error nothing changes, so hasCategory stays
     * false and Create reports a missing category.
     */
    private void fetchCategories() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws JSONException when an entry lacks "name" or "id";
                            // the catch below then skips the check, leaving earlier entries in the
                            // lists and hasCategory unchanged.
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String name = obj.getString("name");
                            String id = obj.getString("id");
                            categories.add(name);
                            catId.add(id);
                        }

                    }
                    // A non-OK answer or an empty array leaves the lists empty and keeps
                    // hasCategory false; three categories give size 3 for both lists and enable
                    // it.
                    if (categories.size() == 0 || categories.size() != catId.size()) {
                        hasCategory = false;
                    } else {
                        hasCategory = true;
                        initSpinner();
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
                Map<String, String> params = new HashMap<>();
                params.put("fetchAllCategory", "fetchAllCategory");
                return params;
            }

        };
        requestQueue.add(request);
    }

    /**
     * The adapter shows the categories list directly, so spinner position i maps to catId.get(i);
     * a Spinner reports its initial selection through onItemSelected once laid out, so the first
     * category becomes selected without a tap.
     */
    private void initSpinner() {
        spinnerAdapter = new ArrayAdapter<>(CreatePostAroundTheWorldNew.this, android.R.layout.simple_spinner_item, categories);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                if (hasCategory) {
                    selectedCatId = catId.get(i);
                    selectedCatName = categories.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing hasCategory makes Create stop with "Please Select a category".
                hasCategory = false;
            }
        });
    }

    private void pickPhoto() {
        // ACTION_PICK against the external MediaStore collection lets the user choose an existing
        // image; the URI comes back under PICK_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_PHOTO);
    }

    private void pickVideo() {
        // Same as pickPhoto, but for the video collection, answered under PICK_VIDEO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled picker leaves every field unchanged.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case PICK_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        if (result != null) {
                            // Picking a photo clears an earlier selectedVideo, which would
                            // otherwise take priority when Create is pressed.
                            selectedImage = result.getData();
                            if (selectedImage != null) {
                                selectedVideo = null;
                                vThumbs = null;
                                photoLayout.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);
                                photoView.setImageURI(selectedImage);
                                mediaType = "image";
                            }
                        }
                    }
                    break;
                case PICK_VIDEO:
                    if (resultCode == Activity.RESULT_OK) {
                        if (result != null) {
                            // selectedImage is not cleared here, but Create prefers the video
                            // anyway; the preview starts through initializePlayer, which does
                            // nothing while a player exists.
                            selectedVideo = result.getData();
                            if (selectedVideo != null) {
                                photoLayout.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                                initializePlayer(selectedVideo);
                                mediaType = "video";

                            }
                        }
                    }
                    break;
                case PICK_LOCATION:
                    // Any non-cancelled result is read here; a missing coordinate defaults to 0,
                    // which Create rejects.
                    if (requestCode == PICK_LOCATION) {
                        if (result != null) {
                            latitude = result.getDoubleExtra("latitude", 0);
                            longitude = result.getDoubleExtra("longitude", 0);
                            location = result.getStringExtra("location");
                            addLocation.setText(location);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Builds a player only when none exists: adaptive track selection, the PlayerView made visible
     * with controls not shown automatically, playback set to start when ready, then the content
     * URI prepared as an extractor source through DefaultDataSourceFactory.
     */
    private void initializePlayer(Uri videoUri) {
        if (player == null) {

            //Bandwidth Management
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "flypost"));

            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);


            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            //Set player on view
            videoFullScreenPlayer.setVisibility(View.VISIBLE);
            videoFullScreenPlayer.setPlayer(player);
            //hide the controller
            videoFullScreenPlayer.setControllerAutoShow(false);
            player.setPlayWhenReady(true);

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            MediaSource videoSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);

            player.prepare(videoSource);
        }


    }


    /**
     * Binds the custom toolbar, sets its title and makes the back arrow finish the screen.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        btnBack = findViewById(R.id.btn_back);
        toolbarTitle.setText("Create post around the world");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up button through onBackPressed, which finishes the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so the screen closes either way.
        finish();
    }

    /**
     * Playback is paused while the screen is hidden and resumed in onResume, only while a player
     * exists. The player is released in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null)
            pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            startPlayer();
    }

    @Override
    protected void onDestroy() {
        // The player is released here; onPause and onResume only toggle playWhenReady.
        super.onDestroy();
        if (player != null)
            player.release();
    }

    /**
     * Pausing keeps the player and its position; startPlayer resumes from there.
     */
    private void pausePlayer() {
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }
}
