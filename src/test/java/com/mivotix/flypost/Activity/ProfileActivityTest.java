/*
 * Tests ProfileActivity against the test server. The first test views another user's profile and
 * checks the name, points, posts grid and latest comments, and that tapping items opens the right
 * screens. The second tests the signed-in user's own payout flow through PaymentDialog. The third
 * checks that after the activity is recreated the dialog is gone and Withdraw opens it again.
 * click waits for a row before tapping it, and assertStarted reads and removes the next started
 * intent.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.PaymentDialog;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Variables;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        // Reading SERVER forces TestServer's class initialisation before any activity is built.
        TestServer.SERVER.getPort();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static String user(String name) throws Exception {
        // The nanoTime suffix lets the same base name, such as "Reader", yield distinct users.
        return TestServer.call("signInUser", "signInUser", "userName", name + System.nanoTime())
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    private static String post(String userId, String subject) throws Exception {
        TestServer.call("createNewPost", "new Post", "userId", userId, "postedFileUrl", Config.BASE_URL + "img/viewmore.png",
                "mediaType", "image", "postSubject", subject, "catId", "1", "latitude", "0", "longitude", "0", "postedArea", "5");
        return TestServer.call("getAllPostByUserId", "getAllPostByUserId", "userId", userId)
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    /**
     * Fetched from the server so the expected name and points match whatever the server holds.
     */
    private static JSONObject profile(String userId) throws Exception {
        return TestServer.call("fetchUserProfile", "fetchUserProfile", "userId", userId).getJSONArray("FLYPOST_APP").getJSONObject(0);
    }

    private static Intent profileIntent(String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userId", userId);
    }

    /**
     * Fails if the row never appears, instead of a null child throwing.
     */
    private static void click(RecyclerView list, int row, int id) {
        assertTrue(TestServer.idleUntil(() -> list.getChildCount() > row));
        list.getChildAt(row).findViewById(id).performClick();
    }

    private static void assertStarted(ProfileActivity activity, Class<?> screen, String key, String value) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
    }

    @Test
    public void showsUserWithPostsAndLatestComments() throws Exception {
        // Signed in as someone other than the author, so the own-profile controls must be hidden.
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Visitor" + System.nanoTime());
        // The points text is the server's value followed by this name, for example "<points>
        // Coins".
        Variables.points_name = "Coins";
        String author = user("Author"), first = user("Reader"), second = user("Reader");
        String older = post(author, "Older"), newer = post(author, "Newer");
        // The comment is sent encoded and expected below as "Nice one", so the list must decode
        // it.
        TestServer.call("sendCommentsPostId", older, "sendCommentUserId", first, "comments", "Nice%20one");
        TestServer.call("sendCommentsPostId", newer, "sendCommentUserId", second, "comments", "Great");
        JSONObject expected = profile(author);

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profileIntent(author)).setup().get();
        TextView name = activity.findViewById(R.id.profile_name);
        assertTrue(TestServer.idleUntil(() -> name.getText().length() > 0));
        assertEquals(expected.getString("userName"), name.getText().toString());
        assertEquals(expected.getString("points") + " Coins", ((TextView) activity.findViewById(R.id.profile_points)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.own_profile_layout).getVisibility());

        RecyclerView posts = activity.findViewById(R.id.recycler_profile_posts);
        // Two posts give three items; row 2 is the extra tile that opens MyPostActivity for the
        // author.
        assertEquals(3, posts.getAdapter().getItemCount());
        click(posts, 0, R.id.post_image);
        assertStarted(activity, PostDetailsActivity.class, "id", newer);
        ImageView thumbnail = posts.getChildAt(0).findViewById(R.id.post_image);
        // Polls up to 100 times, advancing the looper 100 ms and sleeping 20 ms real time, so the
        // image loader's background work can finish; assertNotNull fails if it never does.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(thumbnail.getDrawable());
        click(posts, 2, R.id.post_image);
        assertStarted(activity, MyPostActivity.class, "userId", author);

        RecyclerView comments = activity.findViewById(R.id.recycler_profile_comments);
        // Newest comment first: the second reader's "Great" on the newer post is row 0.
        assertEquals(2, comments.getAdapter().getItemCount());
        click(comments, 0, R.id.user_name);
        assertStarted(activity, ProfileActivity.class, "userId", second);
        click(comments, 1, R.id.profile_image);
        assertStarted(activity, ProfileActivity.class, "userId", first);
        assertEquals("Great", ((TextView) comments.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        assertEquals("Nice one", ((TextView) comments.getChildAt(1).findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void requestsPayoutFromOwnProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String me = TestServer.signIn(app, "Payee" + System.nanoTime());
        // Four gifts of 100 from new givers give this user points to withdraw.
        for (int i = 0; i < 4; i++) {
            TestServer.call("sendGiftsToServer", "sendGiftsToServer", "authorId", me, "userId", user("Giver"), "giftValue", "100");
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profileIntent(me)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.own_profile_layout).getVisibility());

        activity.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("payment") != null));
        Dialog dialog = ((PaymentDialog) activity.getSupportFragmentManager().findFragmentByTag("payment")).getDialog();
        ((Spinner) dialog.findViewById(R.id.wallet_list)).setSelection(3);
        EditText address = dialog.findViewById(R.id.wallet_address);
        assertTrue(TestServer.idleUntil(() -> "Enter Paypal Email".equals(String.valueOf(address.getHint()))));
        dialog.findViewById(R.id.cash_out).performClick();
        // An empty address is refused with a toast before any request is sent.
        assertEquals("Please enter wallet address", ShadowToast.getTextOfLatestToast());

        address.setText("payee@example.com");
        dialog.findViewById(R.id.cash_out).performClick();
        assertTrue(TestServer.idleUntil(() -> "Your request is pending".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject payment = TestServer.call("fetchAllPaymentHistory", "fetchAllPaymentHistory", "user_id", me)
                .getJSONArray("FLYPOST_APP").getJSONObject(0);
        assertEquals("Paypal", payment.getString("wallet"));
        assertEquals("payee@example.com", payment.getString("address"));
        assertEquals("500", payment.getString("points"));
        assertEquals("pending", payment.getString("status"));
        // After the request the balance is zero, so the whole balance was withdrawn as the "500"
        // points above.
        assertEquals("0", profile(me).getString("points"));

        activity.findViewById(R.id.btn_payment_history).performClick();
        assertEquals(PaymentRequestHistory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device turned while the payout dialog shows: the screen is rebuilt, the dialog closes, and Withdraw opens it again. */
    @Test
    public void payoutDialogAfterTheScreenIsRebuilt() throws Exception {
        String me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Turner" + System.nanoTime());
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, profileIntent(me)).setup();
        controller.get().findViewById(R.id.btn_withdraw).performClick();
        assertTrue(TestServer.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("payment") != null));
        // Recreating the activity the way a turned device does.
        controller.recreate();
        // Runs the posted fragment work so the check below sees the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        ProfileActivity activity = controller.get();
        // The dialog must not be restored with the new activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("payment"));
        activity.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("payment") != null));
    }
}
