/*
 * Lets the user send one of three fixed gift amounts to another user whose name and image are
 * shown at the top. Each button posts the matching amount to the API, together with the
 * recipient's and the current user's ids. A progress dialog covers the request, and the server's
 * message or a network error appears as a toast. The labels in gifts and the amounts in giftsValue
 * are paired by index, and closing is left to the caller through DialogCallback.
 */
package com.mivotix.flypost.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftDialog extends DialogFragment {

    Dialog dialog;
    View view;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    DialogCallback dialogCallback;
    /**
     * Recipient data from the constructor; userId is the id sent as authorId.
     */
    String userId, userName, userImage;
    /**
     * Button labels; giftsValue holds the amount sent for the same index, e.g. the second button
     * shows "20 FLYCASH" and sends "20".
     */
    String[] gifts = {"10 FLYCASH", "20 FLYCASH", "30 FLYCASH"};
    String[] giftsValue = {"10", "20", "30"};

    /**
     * Used by the system to rebuild the dialog after a rotation or a restore; such an instance has
     * no data or callback from its caller, and closes itself in onCreate.
     */
    public SendGiftDialog() {
    }

    public SendGiftDialog(String userId, String userName, String userImage, DialogCallback dialogCallback) {
        this.userId = userId;
        this.userName = userName;
        this.userImage = userImage;
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its caller's data and callback, so there is nothing to show.
        if (dialogCallback == null) dismiss();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.my_dialog);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The queue and progress dialog are created here, so they exist before any button can be
        // tapped.
        requestQueue = Volley.newRequestQueue(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Sending Gift..");
        view = inflater.inflate(R.layout.dialog_send_gift, null);

        init();
        builder.setView(view);
        dialog = builder.show();
        return dialog;


    }

    private void init() {

        Button send_gift0 = view.findViewById(R.id.send_gift0);
        Button send_gift1 = view.findViewById(R.id.send_gift1);
        Button send_gift2 = view.findViewById(R.id.send_gift2);
        ImageView closeButton = view.findViewById(R.id.close_btn);

        TextView user_name = view.findViewById(R.id.user_name);
        ImageView user_image = view.findViewById(R.id.user_image);

        user_name.setText(userName);
        // Picasso loads the image into the view asynchronously, so the dialog can appear before
        // the picture arrives.
        Picasso.get().load(userImage).into(user_image);

        // Labels come from gifts, so each button's text matches the value its listener sends.
        send_gift0.setText(gifts[0]);
        send_gift1.setText(gifts[1]);
        send_gift2.setText(gifts[2]);
        send_gift0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button passes the field userId, so the parameter in sendGiftsToServer
                // always equals it.
                sendGiftsToServer(userId, giftsValue[0]);
            }
        });
        send_gift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGiftsToServer(userId, giftsValue[1]);
            }
        });

        send_gift2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGiftsToServer(userId, giftsValue[2]);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCallback.closeDialog();
            }
        });

    }

    /**
     * Posts one gift request; the progress dialog is shown first and dismissed on every outcome
     * below, whether OK, another success value, unparsable JSON or a Volley error.
     */
    private void sendGiftsToServer(String userId, String gift) {

        progressDialog.show();
        StringRequest sendGiftsToServer = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //converting the string to a json object
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    if (success.equals("OK")) {

                        Tools.toastIconSuccess(getContext(), getActivity(), jsonObject.getString("message"));
                        progressDialog.dismiss();


                    } else {
                        Tools.toastIconError(getContext(), getActivity(), jsonObject.getString("message"));
                        progressDialog.dismiss();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, timeouts and server errors included, shows this message.
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A fixed key-value pair sent with the form; authorId is the recipient, userId the
                // current user from the static Variables.user_id, and giftValue the amount as
                // text.
                params.put("sendGiftsToServer", "sendGiftsToServer");
                params.put("authorId", userId);
                params.put("userId", Variables.user_id);
                params.put("giftValue", gift);
                return params;
            }
        };


        requestQueue.add(sendGiftsToServer);
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

    }
}
