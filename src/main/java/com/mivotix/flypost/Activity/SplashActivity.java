/*
 * Applies the theme on launch, then posts one form request to Config.API_URL with HTTP Basic
 * credentials to fetch the app's server-side settings. A response whose "success" is "OK" has each
 * entry of its "FLYPOST_APP" array copied field by field into OtherPreferences and then into
 * static fields of Variables, after which a delayed task opens WizardActivityNew and finishes the
 * splash. A network error or a non-OK status leaves the user on this screen with a toast, and a
 * JSON error is only logged. onDestroy clears the stored handler so its pending move to the wizard
 * does not run after the activity is gone.
 */
package com.mivotix.flypost.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * These three values come from Config and are used only in this request: the URL as its
     * target, the user name and password in its Authorization header.
     */
    private static final String API_URL = Config.API_URL;
    private static final String API_USERNAME = Config.API_USERNAME;
    private static final String API_PASSWORD = Config.API_PASSWORD;

    /**
     * Created in onCreate and bound to this activity's context; the settings request is its only
     * entry.
     */
    RequestQueue requestQueue;
    /**
     * Stays null until a successful response posts the delayed move; onDestroy checks for that
     * before clearing it.
     */
    Handler handler;
    /**
     * Shared store that the settings are written to, and read back from, in the response handler.
     */
    OtherPreferences otherPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(SplashActivity.this);
        Tools.hideSystemUI(SplashActivity.this);

        setContentView(R.layout.activity_splash);

        // Volley.newRequestQueue builds and starts a queue whose responses are delivered on the
        // main thread.
        requestQueue = Volley.newRequestQueue(this);

        otherPreferences=OtherPreferences.getInstance(this);
        // The request is sent each time onCreate runs; nothing here waits on it, so the splash
        // layout shows until a response arrives.
        fetchAppSettings();


    }

    /**
     * Builds a POST request whose success listener parses and stores the settings, whose error
     * listener shows a toast, and whose overridden headers and params add Basic auth and the form
     * body, then adds it to the queue at the end.
     */
    private void fetchAppSettings() {
        StringRequest appSettingsRequest = new StringRequest(Request.Method.POST, API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if "success" is missing, which lands in the JSONException
                    // handler below with no toast and no navigation.
                    String success = jsonObject.getString("success");
                    if (success.equals("OK"))
                    {
                        // An empty array saves nothing and posts no move, so the user stays on the
                        // splash; with several entries, later values overwrite earlier ones and a
                        // delayed move is posted for each entry.
                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // JSONArray.get returns an Object; each entry must be a JSON object,
                            // since another type fails this cast with a ClassCastException that
                            // the JSONException handler does not catch.
                            JSONObject object = (JSONObject) jsonArray.get(i);


                            // All fields are read before any is saved, so a single missing key
                            // throws here and this entry saves nothing, rather than leaving a
                            // partly updated store.
                            String video_ad_id = object.getString("video_ad_id");
                            String video_upload_size = object.getString("video_upload_size");
                            String photo_upload_size = object.getString("photo_upload_size");
                            String location_post = object.getString("location_post");
                            String ad_type = object.getString("ad_type");
                            String enable_ad = object.getString("enable_ad");
                            String interstitial_ad_id = object.getString("interstitial_ad_id");

                            String enable_banner = object.getString("enable_banner");
                            String enable_interstitial = object.getString("enable_interstitial");
                            String enable_native = object.getString("enable_native");
                            // Numbers such as sizes, points and counts are kept as strings here,
                            // both in preferences and in Variables; code that uses them has to
                            // parse them.
                            String ad_after_how_many_post = object.getString("ad_after_how_many_post");
                            String banner_ad_id = object.getString("banner_ad_id");
                            String native_ad_id = object.getString("native_ad_id");
                            String message_from_admin = object.getString("message_from_admin");
                            String video_upload_points = object.getString("video_upload_points");
                            String user_video_view_points = object.getString("user_video_view_points");
                            String author_points_per_video_view = object.getString("author_points_per_video_view");
                            String video_sharing_points = object.getString("video_sharing_points");
                            String image_upload_points = object.getString("image_upload_points");
                            String user_image_view_points = object.getString("user_image_view_points");
                            String author_points_per_image_view = object.getString("author_points_per_image_view");
                            String image_sharing_points = object.getString("image_sharing_points");
                            String comments_on_any_post_points = object.getString("comments_on_any_post_points");
                            String like_on_any_post_points = object.getString("like_on_any_post_points");
                            String points_to_currency = object.getString("points_to_currency");
                            String min_withdrawal_points = object.getString("min_withdrawal_points");
                            String daily_login_points = object.getString("daily_login_points");
                            String user_signup_points = object.getString("user_signup_points");
                            String invite_user_points = object.getString("invite_user_points");
                            String currency_name = object.getString("currency_name");
                            String currency_sign = object.getString("currency_sign");
                            String points_name = object.getString("points_name");
                            String app_opening_message = object.getString("app_opening_message");
                            // The opening message and image are stored as given, with no check
                            // that they are non-empty.
                            String app_opening_image = object.getString("app_opening_image");
                            String enable_daily_login_points = object.getString("enable_daily_login_points");
                            String min_video_upload_duration = object.getString("min_video_upload_duration");
                            String max_video_upload_duration = object.getString("max_video_upload_duration");
                            String enable_create_new_post = object.getString("enable_create_new_post");
                            String enable_create_world_post = object.getString("enable_create_world_post");


                            // Three keys differ from their JSON names: "videoAdId",
                            // "videoUploadSize" and "photoUploadSize"; the rest keep the server's
                            // field names, and readers must use these exact keys.
                            otherPreferences.savePreferences("videoAdId", video_ad_id);
                            otherPreferences.savePreferences("videoUploadSize", video_upload_size);
                            otherPreferences.savePreferences("photoUploadSize", photo_upload_size);
                            otherPreferences.savePreferences("location_post", location_post);
                            otherPreferences.savePreferences("ad_type", ad_type);
                            otherPreferences.savePreferences("enable_ad", enable_ad);
                            otherPreferences.savePreferences("interstitial_ad_id", interstitial_ad_id);
                            otherPreferences.savePreferences("enable_banner", enable_banner);
                            otherPreferences.savePreferences("enable_interstitial", enable_interstitial);
                            otherPreferences.savePreferences("enable_native", enable_native);
                            otherPreferences.savePreferences("ad_after_how_many_post", ad_after_how_many_post);
                            otherPreferences.savePreferences("banner_ad_id", banner_ad_id);
                            otherPreferences.savePreferences("native_ad_id", native_ad_id);
                            otherPreferences.savePreferences("enable_daily_login_points", enable_daily_login_points);
                            otherPreferences.savePreferences("message_from_admin", message_from_admin);
                            otherPreferences.savePreferences("video_upload_points", video_upload_points);
                            otherPreferences.savePreferences("user_video_view_points", user_video_view_points);
                            otherPreferences.savePreferences("author_points_per_video_view", author_points_per_video_view);
                            otherPreferences.savePreferences("video_sharing_points", video_sharing_points);
                            otherPreferences.savePreferences("image_upload_points", image_upload_points);
                            otherPreferences.savePreferences("user_image_view_points", user_image_view_points);
                            otherPreferences.savePreferences("author_points_per_image_view", author_points_per_image_view);
                            otherPreferences.savePreferences("image_sharing_points", image_sharing_points);
                            otherPreferences.savePreferences("comments_on_any_post_points", comments_on_any_post_points);
                            otherPreferences.savePreferences("like_on_any_post_points", like_on_any_post_points);
                            otherPreferences.savePreferences("points_to_currency", points_to_currency);
                            otherPreferences.savePreferences("min_withdrawal_points", min_withdrawal_points);
                            otherPreferences.savePreferences("daily_login_points", daily_login_points);
                            otherPreferences.savePreferences("user_signup_points", user_signup_points);
                            otherPreferences.savePreferences("invite_user_points", invite_user_points);
                            otherPreferences.savePreferences("currency_name", currency_name);
                            otherPreferences.savePreferences("currency_sign", currency_sign);
                            otherPreferences.savePreferences("points_name", points_name);
                            otherPreferences.savePreferences("app_opening_message", app_opening_message);
                            otherPreferences.savePreferences("app_opening_image", app_opening_image);
                            otherPreferences.savePreferences("min_video_upload_duration", min_video_upload_duration);
                            otherPreferences.savePreferences("max_video_upload_duration", max_video_upload_duration);
                            otherPreferences.savePreferences("enable_create_new_post", enable_create_new_post);
                            otherPreferences.savePreferences("enable_create_world_post", enable_create_world_post);

                            // Each saved value is loaded into Variables by reading it back from
                            // preferences under the key it was just saved with, so the static
                            // fields match what is stored.
                            Variables.location_post=otherPreferences.getPreferences("location_post"); // this setting for post with location add or not
                            Variables.ad_type=otherPreferences.getPreferences("ad_type");
                            Variables.video_ad_id=otherPreferences.getPreferences("videoAdId");
                            Variables.interstitial_ad_id=otherPreferences.getPreferences("interstitial_ad_id");
                            Variables.enable_ad=otherPreferences.getPreferences("enable_ad");
                            Variables.video_upload_size=otherPreferences.getPreferences("videoUploadSize");
                            Variables.photo_upload_size=otherPreferences.getPreferences("photoUploadSize");
                            Variables.enable_banner=otherPreferences.getPreferences("enable_banner");
                            Variables.enable_interstitial=otherPreferences.getPreferences("enable_interstitial");
                            Variables.enable_native=otherPreferences.getPreferences("enable_native");
                            Variables.ad_after_how_many_post=otherPreferences.getPreferences("ad_after_how_many_post");
                            Variables.banner_ad_id=otherPreferences.getPreferences("banner_ad_id");
                            Variables.native_ad_id=otherPreferences.getPreferences("native_ad_id");
                            // Values stay in the form the server sent; no conversion or validation
                            // happens before they reach Variables.
                            Variables.enable_daily_login_points=otherPreferences.getPreferences("enable_daily_login_points");
                            Variables.message_from_admin=otherPreferences.getPreferences("message_from_admin");
                            Variables.video_upload_points=otherPreferences.getPreferences("video_upload_points");
                            Variables.user_video_view_points=otherPreferences.getPreferences("user_video_view_points");
                            Variables.author_points_per_video_view=otherPreferences.getPreferences("author_points_per_video_view");
                            Variables.video_sharing_points=otherPreferences.getPreferences("video_sharing_points");
                            Variables.image_upload_points=otherPreferences.getPreferences("image_upload_points");
                            Variables.user_image_view_points=otherPreferences.getPreferences("user_image_view_points");
                            Variables.author_points_per_image_view=otherPreferences.getPreferences("author_points_per_image_view");
                            Variables.image_sharing_points=otherPreferences.getPreferences("image_sharing_points");
                            Variables.comments_on_any_post_points=otherPreferences.getPreferences("comments_on_any_post_points");
                            Variables.like_on_any_post_points=otherPreferences.getPreferences("like_on_any_post_points");
                            Variables.points_to_currency=otherPreferences.getPreferences("points_to_currency");
                            Variables.min_withdrawal_points=otherPreferences.getPreferences("min_withdrawal_points");
                            Variables.daily_login_points=otherPreferences.getPreferences("daily_login_points");
                            Variables.user_signup_points=otherPreferences.getPreferences("user_signup_points");
                            Variables.invite_user_points=otherPreferences.getPreferences("invite_user_points");
                            Variables.currency_name=otherPreferences.getPreferences("currency_name");
                            Variables.currency_sign=otherPreferences.getPreferences("currency_sign");
                            Variables.points_name=otherPreferences.getPreferences("points_name");
                            Variables.app_opening_message=otherPreferences.getPreferences("app_opening_message");
                            Variables.app_opening_image=otherPreferences.getPreferences("app_opening_image");

                            // The upload duration limits and the two post-creation switches are
                            // loaded last, after the opening message and image.
                            Variables.min_video_upload_duration=otherPreferences.getPreferences("min_video_upload_duration");
                            Variables.max_video_upload_duration=otherPreferences.getPreferences("max_video_upload_duration");
                            Variables.enable_create_new_post=otherPreferences.getPreferences("enable_create_new_post");
                            Variables.enable_create_world_post=otherPreferences.getPreferences("enable_create_world_post");


                            // A Handler made on the main thread posts to the main looper, so the
                            // move to the wizard runs on the UI thread.
                            handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The move happens 3000 ms after the response is handled, not
                                    // after launch, so a slow network lengthens the splash.
                                    Intent i = new Intent(SplashActivity.this, WizardActivityNew.class);
                                    startActivity(i);
                                    // Finishing removes the splash from the back stack, so back
                                    // from the wizard does not return here.
                                    finish();
                                }
                            }, 3000);

                        }
                    } else {

                        // There is no retry; the user stays on the splash after this message.
                        Toast.makeText(getApplicationContext(), "Something Wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged: no toast, and no move to the wizard unless
                    // an earlier entry had already posted one.
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Every Volley error, including timeouts and HTTP error statuses, shows
                        // this same message and leaves the user on the splash.
                        Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Joined as user name, colon, password, which is the form HTTP Basic
                // authentication encodes; getBytes uses the platform's default charset.
                String credentials = String.format("%s:%s", API_USERNAME, API_PASSWORD);
                // Base64.NO_WRAP adds no trailing newline, which the JDK's HTTP client would
                // refuse in a header value.
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The form body carries a single field, getAppSettings, with an empty value.
                Map<String, String> params = new HashMap<String, String>();
                params.put("getAppSettings", "");
                return params;
            }
        };requestQueue.add(appSettingsRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends drops the pending move to the wizard.
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the delayed move to the wizard.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
