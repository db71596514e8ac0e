/*
 * Shows the logged-in user's notifications in a list fetched from the app's API. onCreate reads
 * the stored user id and the coordinates held in Config, then sets up the toolbar and views. After
 * that, populateData creates the list and calls fetchData, which sends a Basic-auth POST and
 * filters the items that come back. Post items are kept by distance and author; all other items
 * are kept only when addressed to this user. The filtered list then goes into a new adapter, and
 * pull-to-refresh runs fetchData again, which clears and refills the same list.
 */
package com.mivotix.flypost.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mivotix.flypost.Adapter.NotificationAdapter;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.Notification;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    LoginPreferences loginPreferences;
    TextView toolbarTitle;
    RequestQueue requestQueue;
    ImageView btnBack;
    NotificationAdapter notificationAdapter;
    SpinKitView spinKitView;
    /**
     * Created once in populateData, then cleared and refilled by every fetchData response. It must
     * exist before the first response arrives.
     */
    ArrayList<Notification> notificationArrayList;
    RecyclerView recyclerView;
    TextView no_notification;
    /**
     * Id of the logged-in user, read from preferences. Inside fetchData's loop a local userId
     * hides this field, so the code reaches it through NotificationActivity.this.userId.
     */
    String userId;
    /**
     * Captured as strings once in onCreate, so every refresh measures from the position Config
     * held at launch. fetchData parses these strings back to doubles.
     */
    String userLatitude;
    String userLongitude;
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_notification);
        loginPreferences = LoginPreferences.getInstance(this);
        userId = loginPreferences.getPreferences("id");
        userLatitude = Double.toString(Config.userLat);
        userLongitude = Double.toString(Config.userLong);
        initToolbar();
        // init must run before populateData, because fetchData uses the request queue, the spinner
        // and the RecyclerView that init assigns.
        init();
        populateData();
    }

    private void init() {
        requestQueue = Volley.newRequestQueue(this);
        no_notification = findViewById(R.id.no_notification);
        spinKitView = findViewById(R.id.spin_kit);
        recyclerView = findViewById(R.id.recycler_notification);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fetchData only queues the request, so the refresh indicator is cleared here at
                // once. The list and the adapter are replaced later, in the response callback.
                if (swipeRefreshLayout.isRefreshing()){
                    fetchData();
                    if (notificationAdapter != null)
                        notificationAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
               }
            }
        });
    }

    private void initToolbar() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        btnBack = findViewById(R.id.btn_back);
        toolbarTitle.setText(R.string.all_notifications);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void populateData() {
        // The layout manager is set before any response arrives, so the adapter can be attached
        // from the callback without further setup.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationArrayList = new ArrayList<>();
        fetchData();
    }
    private void fetchData() {
    // The spinner stays visible until the response or error handling hides it.
    spinKitView.setVisibility(View.VISIBLE);
    StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String success = object.getString("success");
                // Only a success value of exactly "OK" is processed; any other value shows a
                // generic error toast.
                if (success.equals("OK")){
                    JSONArray jsonArray = object.getJSONArray("FLYPOST_APP");
                    // Clearing first stops a refresh from appending the new results to the earlier
                    // ones.
                    if(!notificationArrayList.isEmpty()){
                        notificationArrayList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = (JSONObject) jsonArray.get(i);
                        String id = object1.getString("id");
                        String postId = object1.getString("postId");
                        String userId = object1.getString("userId");
                        String usererId = object1.getString("usererId");
                        String userPhoto = object1.getString("userPhoto");
                        String notificationText = object1.getString("notification");
                        String notificationType = object1.getString("type");
                        String time = object1.getString("time");
                        String lat = object1.getString("lat");
                        String lon = object1.getString("long");
                        String area = object1.getString("area");

                        if(notificationType.equals("Post")){
                            LatLng userLatLng = new LatLng(Double.parseDouble(userLatitude),Double.parseDouble(userLongitude));
                            LatLng postLatLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
                            // computeDistanceBetween returns metres, so dividing by 1000 gives
                            // kilometres.
                            Double distanceKM = Double.valueOf(SphericalUtil.computeDistanceBetween(userLatLng,postLatLng))/1000.00;
                            // Locale.US keeps '.' as the decimal separator, so Double.valueOf can
                            // parse the formatted text even where the device locale uses a comma.
                            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            // For example, 1234.5 m becomes 1.2345 km, which formats as "1.23" and
                            // parses back to 1.23. The area check uses this rounded value, so with
                            // an area of "1.23" the item is still included.
                            Double dis = Double.valueOf(df.format(distanceKM));


                            // The display text ends up like "1.23 km", followed by the server's
                            // time text.
                            String distance = String.valueOf(dis )+" km";
                            String notification_text = notificationText +" from "+ distance + " about "+time;

                            // Post notifications are shown only inside the post's area and not to their own author
                            if(dis <= Double.parseDouble(area)) {
                                if (!NotificationActivity.this.userId.equals(userId)) {
                                    Notification notification = new Notification(id, postId, userId, usererId, userPhoto, notification_text, notificationType, time);
                                    notificationArrayList.add(notification);
                                }
                            }



                        }else{
                            // Share items and every other non-Post type are handled the same way.
                            // They are kept only when the item's userId is the logged-in user, and
                            // they show the server text with no distance suffix.
                            if(notificationType.equals("Share")){
                                Notification notification = new Notification(id, postId, userId, usererId, userPhoto, notificationText, notificationType, time);
                                if (userId.equals(NotificationActivity.this.userId)) {
                                    notificationArrayList.add(notification);
                                }
                            }else{
                                Notification notification = new Notification(id, postId, userId, usererId, userPhoto, notificationText, notificationType, time);
                                if (userId.equals(NotificationActivity.this.userId)) {
                                    notificationArrayList.add(notification);
                                }
                            }
                        }
                    }

                    // Both branches attach a new adapter, so an empty result also replaces the
                    // previous rows. In both, the spinner hides after a fixed 2000 ms delay.
                    if(notificationArrayList.size() > 0 ) {
                       no_notification.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter wraps the same list instance that the next refresh will
                        // clear and refill.
                        notificationAdapter = new NotificationAdapter(notificationArrayList);
                        recyclerView.setAdapter(notificationAdapter);
                        notificationAdapter.notifyDataSetChanged();
                        // Volley delivers responses on the main thread, so this Handler posts the
                        // spinner change back to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinKitView.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }else{
                        no_notification.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        notificationAdapter = new NotificationAdapter(notificationArrayList);
                        recyclerView.setAdapter(notificationAdapter);
                        notificationAdapter.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinKitView.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                } else{
                   Tools.toastIconError(NotificationActivity.this, NotificationActivity.this, "Something Wrong");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or HTTP failure hides the spinner at once and leaves the current list as
            // it was.
            spinKitView.setVisibility(View.GONE);
            Tools.toastIconError(NotificationActivity.this, NotificationActivity.this, "Something Wrong");
        }
    })
    {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String,String> map = new HashMap<>();
            String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
            // NO_WRAP stops Base64 from adding line breaks, so the header value stays on a single
            // line.
            String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
            map.put("Authorization", auth);
            return map;
        }

        @Override
        protected Map<String, String> getParams() {
            // The server action is chosen by this parameter key, sent with an empty value. No user
            // id is sent, so all per-user filtering happens in onResponse.
            String tag_string_req = "getAllNotification";
            Map<String, String> map = new HashMap<>();
            map.put(tag_string_req, "");
            return map;
        }
    };

    requestQueue.add(request);

}
}
