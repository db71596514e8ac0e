/*
 * Entry screen that signs the user in by name. If LoginPreferences already hold an id, onCreate
 * skips the layout and goes straight to openHome. Otherwise a non-blank name triggers signInUser,
 * a Volley POST to Config.API_URL with Basic authentication. On success the returned id, name and
 * picture are saved, and openHome copies them into the shared Variables, starts HomeActivity and
 * finishes this screen so that back does not return here.
 */
package com.mivotix.flypost.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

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
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: a user signed in before goes straight to HomeActivity; otherwise the name entered here
 * is sent to signInUser and the returned user is saved in LoginPreferences.
 */
public class WizardActivityNew extends AppCompatActivity {

    LoginPreferences loginPreferences;
    RequestQueue requestQueue;
    EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        loginPreferences = LoginPreferences.getInstance(this);
        // An empty saved id means no one has signed in on this device yet.
        if (!loginPreferences.getPreferences("id").isEmpty()) {
            openHome();
            // Returning here skips setContentView and the listener setup, which only a first
            // sign-in needs.
            return;
        }
        setContentView(R.layout.activity_wizard_new);
        // Created only on the sign-in path, since the already-signed-in path sends no request.
        requestQueue = Volley.newRequestQueue(this);
        userName = findViewById(R.id.edit_user_name);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed before the name is checked and sent.
                String name = userName.getText().toString().trim();
                if (name.isEmpty()) {
                    Tools.toastIconError(WizardActivityNew.this, WizardActivityNew.this, "Please enter your name");
                } else {
                    signInUser(name);
                }
            }
        });
    }

    /**
     * Reads the values back from the preferences rather than from the response, so both entry
     * paths fill Variables the same way.
     */
    private void openHome() {
        Variables.user_id = loginPreferences.getPreferences("id");
        Variables.user_name = loginPreferences.getPreferences("name");
        Variables.user_pic = loginPreferences.getPreferences("picture");
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void signInUser(final String name) {
        StringRequest signInRequest = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the string "OK" counts as success; any other value shows the server's
                    // message and lets the user try again.
                    if (object.getString("success").equals("OK")) {
                        JSONObject user = object.getJSONArray("FLYPOST_APP").getJSONObject(0);
                        // Saved before openHome, which reads back these same three keys.
                        loginPreferences.savePreferences("id", user.getString("id"));
                        loginPreferences.savePreferences("name", user.getString("userName"));
                        loginPreferences.savePreferences("picture", user.getString("profileImage"));
                        openHome();
                    } else {
                        Tools.toastIconError(WizardActivityNew.this, WizardActivityNew.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, not only a lost connection, shows this message.
                Tools.toastIconError(WizardActivityNew.this, WizardActivityNew.this, "No Internet Connection");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                // These are the same Basic credentials as the other API calls: Config.API_USERNAME
                // and Config.API_PASSWORD joined by a colon and Base64-encoded without line wraps.
                map.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("signInUser", "signInUser");
                map.put("userName", name);
                return map;
            }
        };
        requestQueue.add(signInRequest);
    }
}
