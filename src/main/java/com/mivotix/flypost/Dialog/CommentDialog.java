/*
 * Shows the comments of one post in a dialog and lets the user add one. On creation it inflates
 * the layout, wires the close and send buttons, and loads the comments with a POST to the API that
 * fills a list and sets a fresh adapter. Sending posts the text with the post, user and postman
 * ids; on success it clears the field, reloads the list and raises the counter by one. The shared
 * isCommentPosted flag blocks a second send until the first one ends, and closing is left to the
 * caller through DialogCallback.
 */
package com.mivotix.flypost.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivotix.flypost.Adapter.CommentsAdapterDark;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.Model.Comments;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends DialogFragment {

    /**
     * Rows shown by the adapter; filled by fetchComments, which clears it before each reload so
     * comments are replaced rather than appended.
     */
    ArrayList<Comments> commentsArrayList;
    RecyclerView recyclerComments;
    CommentsAdapterDark commentsAdapterDark;
    RequestQueue requestQueue;
    TextView commentsCounter, commentsText, no_comments;
    ImageButton sendComment;
    /**
     * True from the start of postComments until its request ends in any way (success, another
     * success value, bad JSON or a network error); the send button does nothing while it is set.
     */
    boolean isCommentPosted = false;

    View view;
    String postId;
    String postmanId;
    /**
     * Count passed in by the caller as text; after a successful post it is parsed and raised by
     * one, so it must hold a decimal integer, e.g. "4" becomes "5".
     */
    String totalComments;
    /**
     * Receives closeDialog when the close button is pressed; that button does not dismiss the
     * dialog itself.
     */
    DialogCallback dialogCallback;





    /**
     * Used by the system to rebuild the dialog after a rotation or a restore; such an instance has
     * no data or callback from its caller, and closes itself in onCreate.
     */
    public CommentDialog() {
    }

    public CommentDialog(String postId, String postmanId, String totalComments,DialogCallback dialogCallback) {
        this.postId = postId;
        this.postmanId = postmanId;
        this.totalComments = totalComments;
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

        // The queue must exist before init, which starts the first load by adding a request to it.
        requestQueue = Volley.newRequestQueue(getContext());
        // Inflated before init, since init looks up every widget in this view.
        view = getActivity().getLayoutInflater().inflate(R.layout.comment_dialog, null);

        init();
        builder.setView(view);
        return builder.show();

    }


    /**
     * Finds the widgets, hooks the close and send buttons, starts the first load and writes the
     * initial counter.
     */
    private void init() {

        commentsArrayList = new ArrayList<>();
        recyclerComments = view.findViewById(R.id.recycler_comment);
        no_comments = view.findViewById(R.id.no_comments);
        recyclerComments.setLayoutManager(new LinearLayoutManager(getContext()));
        commentsCounter = view.findViewById(R.id.comments_counter);
        commentsText = view.findViewById(R.id.txt_comment);
        sendComment = view.findViewById(R.id.btn_comment);
        ImageView closeButton = view.findViewById(R.id.close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCallback.closeDialog();

            }
        });


        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gives an error toast and sends nothing; text made only of spaces
                // is not empty and is sent.
                if (commentsText.getText().toString().isEmpty()) {
                    Tools.toastIconError(getContext(), getActivity(), "Please write something");
                } else {
                    // ignore taps while a comment is still being sent
                    if (!isCommentPosted)
                        postComments(commentsText.getText().toString());
                }
            }
        });
        fetchComments();

        // Appends the caller's total to the label text taken from the layout, e.g. a label of "X"
        // and a total of "4" give "X 4".
        commentsCounter.setText(commentsCounter.getText()+" "+totalComments);
    }

    /**
     * Requests all comments of postId and rebuilds the list; the reply must carry "success" equal
     * to "OK" and an array FLYPOST_APP of objects with authorName, authorImage, comments and time.
     */
    private void fetchComments() {
//GET COMMENTS
        StringRequest fetchCommentsRequest = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //converting the string to a json object
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    if (success.equals("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("FLYPOST_APP");
                        if (commentsArrayList != null)
                            commentsArrayList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            //getting comment object from json array
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String comment_author_name = object.getString("authorName");
                            String comment_author_profile = object.getString("authorImage");
                            String the_comment = object.getString("comments");
                            String comment_time = object.getString("time");

                            // The constructor takes image, name, time, then text, which is not the
                            // order the values are read above.
                            Comments comments = new Comments(comment_author_profile, comment_author_name, comment_time, the_comment);
                            commentsArrayList.add(comments);
                        }
                        // With no comments the placeholder text takes the list's place; an adapter
                        // is still attached to the empty list in both branches.
                        if ((commentsArrayList.size()) < 1) {
                            no_comments.setVisibility(View.VISIBLE);
                            recyclerComments.setVisibility(View.GONE);
                            commentsAdapterDark = new CommentsAdapterDark(commentsArrayList);
                            recyclerComments.setAdapter(commentsAdapterDark);
                        } else {
                            no_comments.setVisibility(View.GONE);
                            recyclerComments.setVisibility(View.VISIBLE);

                            commentsAdapterDark = new CommentsAdapterDark(commentsArrayList);
                            recyclerComments.setAdapter(commentsAdapterDark);

                        }


                    } else {
                        // Any other success value only shows a toast and leaves the list as it
                        // was.
                        Tools.toastIconError(getContext(), getActivity(), "Something Wrong");
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key stops parsing here; rows added before the
                    // error stay in the list, but no new adapter is set for them.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are dropped silently; the list keeps its previous state.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent with every request as Basic auth, e.g. "a:b" becomes "Basic YTpi" with no
                // line break (NO_WRAP).
                String creds = String.format("%s:%s", Config.API_USERNAME, Config.API_PASSWORD);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only form field: the post id given to the constructor.
                params.put("commentsPostId", postId);
                return params;
            }
        };

        requestQueue.add(fetchCommentsRequest);
    }

    /**
     * Sends the text as a new comment on postId for the current user; the flag is set first so
     * taps made before the reply are ignored.
     */
    private void postComments(String comments) {

        isCommentPosted = true;

        StringRequest submitComments = new StringRequest(Request.Method.POST, Config.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //converting the string to a json object
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    if (success.equals("OK")) {

                        Tools.toastIconSuccess(getContext(), getActivity(), jsonObject.getString("message"));

                        commentsText.setText("");
                        Tools.hideKeyboard(getActivity());

                        // Starts a second, asynchronous load; the lines below run before it
                        // returns, so the list is shown at once and the reload later swaps in a
                        // new adapter.
                        fetchComments();

                        recyclerComments.setVisibility(View.VISIBLE);
                        no_comments.setVisibility(View.GONE);
                        totalComments = String.valueOf(Integer.parseInt(totalComments) + 1);
                        // Built from the string resource rather than the current text, so each
                        // update replaces the number instead of appending another one.
                        commentsCounter.setText(getString(R.string.comments_counter)+" "+totalComments);
                        // No adapter yet when the first load failed; the load above sets one.
                        if (commentsAdapterDark != null) commentsAdapterDark.notifyDataSetChanged();
                        isCommentPosted = false;



                    } else {
                        // Any other success value shows the server's message and lets the user
                        // send again.
                        Tools.toastIconError(getContext(), getActivity(), jsonObject.getString("message"));
                        isCommentPosted = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCommentPosted = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isCommentPosted = false;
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
                params.put("sendCommentsPostId", postId);
                params.put("sendCommentUserId", Variables.user_id);
                params.put("postmanId", postmanId);
                // The text passes through Tools.encodeStringUrl before sending; the author id is
                // the static Variables.user_id, not a constructor argument.
                params.put("comments", Tools.encodeStringUrl(comments));
                return params;
            }
        };

        requestQueue.add(submitComments);

    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

    }
}
