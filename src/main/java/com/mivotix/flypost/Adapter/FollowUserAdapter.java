/*
 * Lists users with a follow button and a profile link. Each bind sets the name and avatar and
 * attaches click listeners: the button sends a follow request through a Volley queue shared by all
 * rows, and the profile link opens the profile screen. The request is a form POST to the app's API
 * with Basic authentication; when the JSON reply reports success and a "yes" result, the tapped
 * button turns green and reads "Following".
 */
package com.mivotix.flypost.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.ProfileActivity;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.FollowingUserModel;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row is created;
     * showUserInfo and the follow reply both use it.
     */
    Context context;
    RequestQueue requestQueue;
    ArrayList<FollowingUserModel> arrayList;

    public FollowUserAdapter(ArrayList<FollowingUserModel> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // One request queue serves all rows; it is made with the first row.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.follow_user_listview, parent, false);
        return new FollowingUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowingUserViewHolder myHolder = (FollowingUserViewHolder) holder;

        myHolder.userName.setText(arrayList.get(position).getUserName());
        Picasso.get().load(arrayList.get(position).getUserImage()).into(myHolder.userImage);

        // The listener keeps the position of this bind and the holder's own button, so the reply
        // restyles the button that was tapped.
        myHolder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //start following
                startFollowing(arrayList.get(position).getUserId(), ((FollowingUserViewHolder) holder).followBtn);
            }
        });
        myHolder.showProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserInfo(arrayList.get(position).getUserId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private void showUserInfo(String id) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", id);
        context.startActivity(intent);
    }

    /**
     * Builds and queues a follow request for userId; followBtn is the button the reply will
     * restyle.
     */
    private void startFollowing(String userId, final Button followBtn) {
        //follow the user id
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject objects = new JSONObject(response);
                    String succes = objects.getString("success");

                    // Only the exact text "OK" counts as success; any other value shows the
                    // server's message through Tools.toastIconError, whose call casts the context
                    // to an Activity.
                    if (succes.equals("OK")) {
                        JSONArray jsonArray = objects.getJSONArray("FLYPOST_APP");

                        // Each element of the FLYPOST_APP array is checked; every one whose result
                        // is "yes" restyles the button and shows the top-level message, so two
                        // such elements would show it twice.
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject json = (JSONObject) jsonArray.get(a);
                            String result = json.get("result").toString();

                            if (result.equals("yes")) {
                                followBtn.setBackgroundColor(context.getResources().getColor(R.color.green_700));
                                followBtn.setText("Following");
                                Toast.makeText(context, objects.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        }

                    } else {
                        Tools.toastIconError(context, ((Activity) context), objects.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }, new Response.ErrorListener() {
            // Network or server errors are ignored, leaving the button unchanged and showing
            // nothing.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Example: API_USERNAME "u" and API_PASSWORD "p" give "u:p", sent as "Basic dTpw".
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                // Base64.NO_WRAP appends no newline to the encoded credentials inside the header
                // value.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: a startFollow flag naming the action, the current user's id
                // read from Variables.user_id at send time, and the id of the author being
                // followed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("startFollow", "startFollow");
                params.put("follower_id", Variables.user_id);
                params.put("author_id", userId);
                return params;
            }
        };
        // The queue exists here because onCreateViewHolder ran before any bind could attach this
        // listener.
        requestQueue.add(request);
    }


    /**
     * Keeps the name, avatar, follow button and the layout that opens the profile.
     */
    private class FollowingUserViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        ImageView userImage;
        Button followBtn;
        LinearLayout showProfile;

        public FollowingUserViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.profileName_view);
            userImage = view.findViewById(R.id.profileImage_view);
            followBtn = view.findViewById(R.id.follow_btn);
            showProfile = view.findViewById(R.id.showProfile);

        }
    }
}
