/*
 * Builds a withdrawal form with a wallet-type spinner and an address field, and posts the request
 * to the API when the cash-out button is pressed. The spinner listener records the chosen type and
 * changes the field's hint to match; the cash-out handler checks both values before sending. A
 * progress dialog covers the request and is closed on every outcome, with the server's message or
 * a network error shown as a toast. Closing goes through DialogCallback rather than a direct
 * dismiss.
 */
package com.mivotix.flypost.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for asking to withdraw to a chosen wallet; it sends the request and shows the server's
 * message.
 */
public class PaymentDialog extends DialogFragment {

    Dialog dialog;
    View view;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    /**
     * Spinner entries; positions 3 and 4 get their own hints, every other position the
     * wallet-address hint.
     */
    final String[] wallets = {"Bitcoin", "Litecoin", "Ethereum", "Paypal", "Mobile Recharge"};
    /**
     * Filled by the spinner and cash-out listeners and read by getParams when the request body is
     * built.
     */
    String selectedWallets,walletDetails;
    DialogCallback dialogCallback;

    /**
     * Used by the system to rebuild the dialog after a rotation or a restore; such an instance has
     * no data or callback from its caller, and closes itself in onCreate.
     */
    public PaymentDialog() {
    }

    public PaymentDialog(DialogCallback dialogCallback) {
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
         requestQueue = Volley.newRequestQueue(getContext());
        // Created here with its message so sendWithdrawRequestToServer only has to show and
        // dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Withdrawing...");
        view = inflater.inflate(R.layout.payment_dialog, null);



        init();
        builder.setView(view);
        dialog = builder.show();
        return dialog;

    }

    private void init() {

        EditText walletAddress = view.findViewById(R.id.wallet_address);
        Spinner wallet = view.findViewById(R.id.wallet_list);
        // Plain ArrayAdapter with the platform's simple spinner layouts; each row shows one entry
        // of wallets.
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, wallets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wallet.setAdapter(adapter);
        wallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored string is the array element itself, so the == checks below match by
                // reference, e.g. position 3 gives wallets[3] and the PayPal email hint.
                selectedWallets = wallets[position];

                if (selectedWallets == wallets[3]) {
                    walletAddress.setHint("Enter Paypal Email");
                } else if (selectedWallets == wallets[4]) {
                    walletAddress.setHint("Enter Mobile Number With Country Code");

                } else {
                    walletAddress.setHint("Enter wallet address");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty string makes the cash-out check report that no method is chosen.
                selectedWallets = "";
            }
        });
        ImageButton closeButton = view.findViewById(R.id.bt_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCallback.closeDialog();
            }
        });
        AppCompatButton cashOut = view.findViewById(R.id.cash_out);
        cashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each press so the latest text is sent; the payment method is checked
                // before the address.
                walletDetails = walletAddress.getText().toString();
                if (selectedWallets.isEmpty()) {
                    Tools.toastIconError(getContext(), getActivity(), "Please select a payment method");

                } else if (walletDetails.isEmpty()) {
                    Tools.toastIconError(getContext(), getActivity(), "Please enter wallet address");

                } else {
                 sendWithdrawRequestToServer();
                }
            }
        });


    }

    /**
     * Shows the progress dialog and posts the chosen type, the details and the current user's id;
     * each of the four outcomes below dismisses the progress dialog.
     */
    private void sendWithdrawRequestToServer() {

        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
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
                // Any Volley error, not only a missing connection, shows this message.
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
                // A fixed key whose value repeats its name, sent along with the other form fields.
                params.put("sendWithdrawRequestToServer", "sendWithdrawRequestToServer");
                params.put("selectedWallets", selectedWallets);
                params.put("walletDetails", walletDetails);
                params.put("userId", Variables.user_id);
                return params;
            }
        };


        requestQueue.add(request);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
