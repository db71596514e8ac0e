/*
 * Lists the current user's payment requests in a RecyclerView, with a banner ad at the bottom.
 * onCreate sets up the toolbar, then init wires the list and queues a single Basic-auth POST, and
 * finally initBannerAd places the ad view. The response builds one model per returned item. The
 * list or the empty label is shown depending on whether any rows came back, and a failed result
 * shows the server's own message.
 */
package com.mivotix.flypost.Activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivotix.flypost.Adapter.PaymentRequestAdapter;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.PaymentRequestModel;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.mivotix.flypost.admob.AdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestHistory extends AppCompatActivity {
    RequestQueue requestQueue;
    ImageView btn_back;
    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView recyclerView;
    PaymentRequestAdapter paymentRequestAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Created once in init and only appended to, with one fetch per onCreate.
     */
    ArrayList<PaymentRequestModel> paymentRequestModelArrayList;
    TextView toolbarTitle,noRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);

        setContentView(R.layout.activity_payment_request_history);

        initToolbar();
        init();
        initBannerAd();
    }

    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);

        noRequest = findViewById(R.id.no_request);

        requestQueue = Volley.newRequestQueue(this);
        // The list and the queue must exist before fetchAllPaymentHistory runs, because the
        // response callback appends to this list.
        paymentRequestModelArrayList = new ArrayList<PaymentRequestModel>();

        fetchAllPaymentHistory();
    }

    private void initBannerAd() {
        RelativeLayout container = findViewById(R.id.relative_layout);
        AdView adView = new AdView(this);
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adView.setLayoutParams(adParams);
        adView.setId(R.id.adView);
        // SMART_BANNER lets the ad's size follow the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Variables.banner_ad_id);
        // Any view already holding R.id.adView is removed first, so the container keeps exactly
        // one ad view with that id.
        container.removeView(findViewById(R.id.adView));
        container.addView(adView);
        // The ad view is always added, but it only loads ads when enable_banner is exactly "Yes".
        if (Variables.enable_banner.equals("Yes")) {
            AdsManager adsManager = new AdsManager(this);
            adsManager.createAds(adView);
        }
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.payment_history);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is left blank because the custom toolbar TextView shows it instead.
        actionBar.setTitle("");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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
        // finish() also runs after the default back handling, so the activity closes.
        finish();
    }

    private void fetchAllPaymentHistory() {
        StringRequest fetchRequest = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    if (success.equals("OK")) {
                        JSONArray jsonArray = object.getJSONArray("FLYPOST_APP");
                        for (int i = 0; i<jsonArray.length();i++){
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            // Values pass to the model in this order: time, points, address,
                            // wallet, amount, status. A missing key makes getString throw, and the
                            // catch below then ends processing for this response.
                            PaymentRequestModel paymentRequestModel = new PaymentRequestModel(
                                    data.getString("time"),
                                    data.getString("points"),
                                    data.getString("address"),
                                    data.getString("wallet"),
                                    data.getString("amount"),
                                    data.getString("status"));
                            paymentRequestModelArrayList.add(paymentRequestModel);
                        }
                        // An empty array shows the no-request label and attaches no adapter.
                        if (paymentRequestModelArrayList.size()>0){
                            paymentRequestAdapter = new PaymentRequestAdapter(paymentRequestModelArrayList);
                            recyclerView.setAdapter(paymentRequestAdapter);
                            paymentRequestAdapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            noRequest.setVisibility(View.GONE);
                        }else {
                            recyclerView.setVisibility(View.GONE);
                            noRequest.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // The error text comes from the response's "message" key. If that key is
                        // missing, getString throws and the exception is only logged.
                        Tools.toastIconError(PaymentRequestHistory.this, PaymentRequestHistory.this,
                                object.getString("message"));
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
                Map<String,String> map = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                // This is the same Basic credential header used by the other requests, encoded
                // with NO_WRAP so it stays on one line.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                map.put("Authorization", auth);
                return map;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The key names the server action, and user_id is read from Variables when Volley
                // builds the request body.
                map.put("fetchAllPaymentHistory", "fetchAllPaymentHistory");
                map.put("user_id", Variables.user_id);

                return map;
            }
        };
        requestQueue.add(fetchRequest);
    }

}
