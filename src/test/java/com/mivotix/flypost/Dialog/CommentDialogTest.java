/*
 * Tests CommentDialog against TestServer. The first test seeds a post with two comments and opens
 * the dialog from the post row. It refuses an empty comment, sends one, and checks the list, the
 * counter, the input box and the comment stored on the server. The second test opens the dialog
 * while the server is down, brings the server back, and checks that sending still works and loads
 * the list.
 */
package com.mivotix.flypost.Dialog;

import static com.mivotix.flypost.Activity.MyPostActivityTest.nearOslo;
import static com.mivotix.flypost.Activity.MyPostActivityTest.open;
import static com.mivotix.flypost.Activity.MyPostActivityTest.post;
import static com.mivotix.flypost.Activity.MyPostActivityTest.row;
import static com.mivotix.flypost.Activity.MyPostActivityTest.text;
import static com.mivotix.flypost.Activity.MyPostActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

    /** Job 6 from a post row: comments listed; an empty one refused; a new one stored, list and counter refreshed. */
    @Test
    public void listsAndWritesComments() throws Exception {
        nearOslo();
        Variables.location_post = "No";
        String author = user("Gus");
        String postId = post(author, "Talk to me", "59.92", "2", "");
        // Seeded through the same request the app sends, so they read back the way the dialog
        // expects.
        comment(postId, author, user("Hal"), "First!");
        // The % sign checks that URL encoding round-trips.
        comment(postId, author, user("Ida"), "Nice 100% view");
        String me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Talker" + System.nanoTime());
        RecyclerView posts = open(author);
        // The post row counts the two seeded comments before the dialog opens.
        assertEquals("2", text(posts, 0, R.id.post_commented));

        row(posts, 0).findViewById(R.id.comment_layout).performClick();
        // Idling runs the fragment transaction, so the dialog exists before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((CommentDialog) ((FragmentActivity) posts.getContext()).getSupportFragmentManager()
                .findFragmentByTag("TAG")).getDialog();
        RecyclerView comments = dialog.findViewById(R.id.recycler_comment);
        // Comments load asynchronously, and the adapter is set only when they arrive.
        assertTrue(TestServer.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2));
        assertEquals("Nice 100% view", text(comments, 1, R.id.txt_comment));
        TextView counter = dialog.findViewById(R.id.comments_counter);
        assertEquals("Comments 2", counter.getText().toString());

        View send = dialog.findViewById(R.id.btn_comment);
        // Rows of the comment list also use txt_comment, so the input box is found through the
        // send button's parent.
        EditText box = ((View) send.getParent()).findViewById(R.id.txt_comment);
        send.performClick();
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        box.setText("Lovely, 50% sun!");
        send.performClick();
        // After sending, the list reloads with three items.
        assertTrue(TestServer.idleUntil(() -> comments.getAdapter().getItemCount() == 3));
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        assertEquals("Comments 3", counter.getText().toString());
        // The box is cleared after a successful send.
        assertEquals("", box.getText().toString());
        assertEquals("Lovely, 50% sun!", text(comments, 2, R.id.txt_comment));
        // The server keeps comments URL-encoded and in the order sent.
        JSONArray stored = TestServer.call("commentsPostId", postId).getJSONArray("FLYPOST_APP");
        assertEquals(3, stored.length());
        assertEquals("Lovely, 50% sun!", Tools.decodeStringUrl(stored.getJSONObject(2).getString("comments")));
        // The author is the signed-in user, whose name starts with Talker.
        assertTrue(stored.getJSONObject(2).getString("authorName").startsWith("Talker"));
    }

    /** As the app sends a comment: url-encoded text. */
    private static void comment(String postId, String author, String userId, String text) throws Exception {
        // Keys of the comment request; the text is URL-encoded as the app does it.
        TestServer.call("sendCommentsPostId", postId, "sendCommentUserId", userId, "postmanId", author,
                "comments", Tools.encodeStringUrl(text));
    }

    /** The first load finds no server; once it is back, a comment is sent and the list shows it. */
    @Test
    public void writesACommentAfterTheFirstLoadFailed() throws Exception {
        // A fresh server gives the same ids again, so the post is known before the server goes away.
        TestServer.SERVER.stop();
        // Restarted so the ids given out here are the ones a later restart gives out again.
        TestServer.restart();
        String author = user("Una"), postId = post(author, "Back again", "59.92", "1", "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built while the server is up, with the known post and author.
        CommentDialog commentDialog = new CommentDialog(postId, author, "0", () -> { });
        // Stopped so the dialog's first load fails.
        TestServer.SERVER.stop();
        try {
            commentDialog.show(activity.getSupportFragmentManager(), "TAG");
            // 25 rounds of idling and 20 ms sleeps give the failing request time to finish.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            TestServer.restart();
        }
        // The restarted server hands out the same ids again, so author and postId still name a
        // user and post on it.
        assertEquals(author, user("Una"));
        assertEquals(postId, post(author, "Back again", "59.92", "1", ""));
        // No one signed in, so the sender is set directly.
        Variables.user_id = author;
        Dialog dialog = commentDialog.getDialog();
        RecyclerView comments = dialog.findViewById(R.id.recycler_comment);
        // The failed load left no adapter.
        assertNull(comments.getAdapter());
        View send = dialog.findViewById(R.id.btn_comment);
        ((EditText) ((View) send.getParent()).findViewById(R.id.txt_comment)).setText("Still here");
        send.performClick();
        // Sending must load the list anew, now holding the one new comment.
        assertTrue(TestServer.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1));
        assertEquals("Comments 1", ((TextView) dialog.findViewById(R.id.comments_counter)).getText().toString());
    }
}
