/*
 * Loads and shows one user's profile. onCreate reads the "userId" extra and checks whether it is
 * the signed-in user, then fetchUserProfile sends a Volley POST to Config.API_URL with Basic
 * authentication. The response fills the name, points and picture views and appends to the two
 * backing lists that the grid and comment adapters already hold, then notifies both adapters. On
 * the own profile the payout section is shown, and its withdraw button opens a PaymentDialog that
 * is dismissed through DialogCallback.closeDialog.
 */
package com.mivotix.flypost.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivotix.flypost.Adapter.LatestCommentsOnPostAdapter;
import com.mivotix.flypost.Adapter.ProfilePostAdapter;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.PaymentDialog;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.Model.LatestCommentsOnPost;
import com.mivotix.flypost.Model.ProfilePostThumbnail;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile: name, picture, points, the newest post thumbnails with a last tile that opens
 * all the posts, and the latest comments. One's own profile also has the payout buttons.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, DialogCallback {

    String userId;
    /**
     * True when the viewed id equals Variables.user_id; it decides whether the payout section is
     * shown and which id the last grid tile gets.
     */
    boolean isOwnProfile;
    RequestQueue requestQueue;
    TextView profileName, profilePoints;
    ImageView profileImage;
    RecyclerView postRecyclerView, commentRecyclerView;
    /**
     * Shared by reference with ProfilePostAdapter, so items added here appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<ProfilePostThumbnail> profilePostThumbnailArrayList = new ArrayList<>();
    ArrayList<LatestCommentsOnPost> latestCommentsOnPostArrayList = new ArrayList<>();
    PaymentDialog paymentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_profile);
        userId = getIntent().getStringExtra("userId");
        // The "userId" extra must be present, and Variables.user_id is expected to be set already
        // by the sign-in or home screen.
        isOwnProfile = userId.equals(Variables.user_id);
        requestQueue = Volley.newRequestQueue(this);
        initToolbar();
        // init runs before fetchUserProfile, so the views and adapters exist by the time the
        // response arrives.
        init();
        fetchUserProfile();
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.toolbar_title)).setText("Profile");
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void init() {
        profileName = findViewById(R.id.profile_name);
        profilePoints = findViewById(R.id.profile_points);
        profileImage = findViewById(R.id.profile_picture);
        postRecyclerView = findViewById(R.id.recycler_profile_posts);
        // Three tiles per row; the extra view-more tile takes the next free cell after the real
        // posts.
        postRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        postRecyclerView.setAdapter(new ProfilePostAdapter(profilePostThumbnailArrayList));
        commentRecyclerView = findViewById(R.id.recycler_profile_comments);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.setAdapter(new LatestCommentsOnPostAdapter(latestCommentsOnPostArrayList));
        // On other users' profiles the payout section keeps its layout visibility and its buttons
        // get no listeners.
        if (isOwnProfile) {
            findViewById(R.id.own_profile_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_payment_history).setOnClickListener(this);
            findViewById(R.id.btn_withdraw).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_payment_history) {
            startActivity(new Intent(this, PaymentRequestHistory.class));
        } else if (v.getId() == R.id.btn_withdraw) {
            // Each tap creates a new dialog, and closeDialog dismisses the latest one.
            paymentDialog = new PaymentDialog(this);
            paymentDialog.show(getSupportFragmentManager(), "payment");
        }
    }

    @Override
    public void closeDialog() {
        paymentDialog.dismiss();
    }

    private void fetchUserProfile() {
        StringRequest profileRequest = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // success is compared as the string "OK"; any other value shows the server's
                    // message and leaves the lists untouched.
                    if (!object.getString("success").equals("OK")) {
                        Tools.toastIconError(ProfileActivity.this, ProfileActivity.this, object.getString("message"));
                        return;
                    }
                    // The user object is the first element of the FLYPOST_APP array.
                    JSONObject user = object.getJSONArray("FLYPOST_APP").getJSONObject(0);
                    profileName.setText(user.getString("userName"));
                    profilePoints.setText(user.getString("points") + " " + Variables.points_name);
                    // The server sends the text "null" when there is no picture, and then the
                    // image view keeps its default.
                    if (!user.getString("profileImage").equals("null")) {
                        Picasso.get().load(user.getString("profileImage")).into(profileImage);
                    }
                    JSONArray posts = user.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.getJSONObject(i);
                        profilePostThumbnailArrayList.add(new ProfilePostThumbnail(post.getString("id"), post.getString("thumbnail")));
                    }
                    // The last tile opens all the posts of this profile.
                    profilePostThumbnailArrayList.add(new ProfilePostThumbnail(isOwnProfile ? "allpost" : "user" + userId, Config.PROFILE_PAGE_VIEWMORE));
                    JSONArray comments = user.getJSONArray("comments");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        latestCommentsOnPostArrayList.add(new LatestCommentsOnPost(comment.getString("userId"),
                                comment.getString("userName"), comment.getString("profileImage"),
                                comment.getString("comment"), comment.getString("time")));
                    }
                    // Both adapters are refreshed only after both lists are filled; a
                    // JSONException partway through skips this refresh and leaves the lists partly
                    // filled.
                    postRecyclerView.getAdapter().notifyDataSetChanged();
                    commentRecyclerView.getAdapter().notifyDataSetChanged();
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
                Map<String, String> map = new HashMap<>();
                // Basic credentials are built as "username:password", then Base64-encoded with
                // NO_WRAP so the header stays on one line.
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                map.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Form fields of the POST: the fetchUserProfile action key and the id of the
                // profile being viewed.
                map.put("fetchUserProfile", "fetchUserProfile");
                map.put("userId", userId);
                return map;
            }
        };
        requestQueue.add(profileRequest);
    }
}
