/*
 * Robolectric tests drive NotificationActivity against the shared test server. setUp signs in a
 * new reader and puts the device at the London point, and the helpers create users, posts and
 * likes through TestServer calls. Each test then builds the activity and waits for the list to
 * fill. The first test checks the row texts and that tapping a row opens PostDetailsActivity. The
 * second keeps only its own posts' rows and checks their order and the area rule. The third stops
 * the server before the first request, restarts it, and fires the refresh listener by reflection.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.Notification;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Tools;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Kept as strings because they are sent as request fields to the server and also parsed into
     * Config, so posts and reader sit at exactly the same point.
     */
    private static final String LONDON_LAT = "51.5074", LONDON_LONG = "-0.1278";

    private String me;
    /**
     * Captured when the test object is built so tearDown can restore it after the second test
     * switches the default to GERMANY; without that, later tests in the same JVM would format
     * numbers with a comma.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives every test a user name not used before, so the rows read by
        // position below come only from what this test creates.
        me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Reader" + System.nanoTime());
        // With the reader on the same coordinates as the London posts, a new-post row reads "from
        // 0.0 km" in the first test.
        Config.userLat = Double.parseDouble(LONDON_LAT);
        Config.userLong = Double.parseDouble(LONDON_LONG);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static String user(String name) throws Exception {
        return TestServer.call("signInUser", "signInUser", "userName", name)
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    /**
     * Reads entry 0 of the user's posts as the new post's id, so it relies on that list putting
     * the latest post first.
     */
    private static String post(String userId, String lat, String lng, String area) throws Exception {
        TestServer.call("createNewPost", "new Post", "userId", userId, "postedFileUrl", "null", "mediaType", "null",
                "postSubject", "Nearby", "catId", "2", "latitude", lat, "longitude", lng, "postedArea", area);
        return TestServer.call("getAllPostByUserId", "getAllPostByUserId", "userId", userId)
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    private static void like(String postId, String userId) throws Exception {
        TestServer.call("sendLikePostId", postId, "sendLikeUserId", userId, "isLiked", "yes");
    }

    @Test
    public void listsMyNotificationsAndOpensThePost() throws Exception {
        String other = "Neighbour" + System.nanoTime(), otherId = user(other);
        String mine = post(me, LONDON_LAT, LONDON_LONG, "5");
        String theirs = post(otherId, LONDON_LAT, LONDON_LONG, "5");
        like(mine, otherId);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_notification);
        // Waits for at least two bound rows: the like on my post and the new-post notice for
        // theirs.
        assertTrue(TestServer.idleUntil(() -> list.getChildCount() > 1));
        assertEquals(other + " liked your post",
                ((TextView) list.getChildAt(0).findViewById(R.id.notificationText)).getText().toString());
        assertEquals(other + " created a new post from 0.0 km about just now",
                ((TextView) list.getChildAt(1).findViewById(R.id.notificationText)).getText().toString());

        String[] opens = {mine, theirs};
        // Row 0 is the like on my post and row 1 is the neighbour's new post; each tap must start
        // PostDetailsActivity carrying that post's id.
        for (int row = 0; row < opens.length; row++) {
            list.getChildAt(row).findViewById(R.id.notification_layout).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(opens[row], next.getStringExtra("id"));
        }
    }

    @Test
    public void keepsPostsInTheirAreaNotMineAndOnlyActivityAddressedToMe() throws Exception {
        String other = "Parisian" + System.nanoTime(), otherId = user(other);
        String mine = post(me, LONDON_LAT, LONDON_LONG, "5");
        // London to Paris is roughly 340 km, so the 500 km post reaches the reader and the 100 km
        // one does not; the 3\d\d pattern below expects that distance.
        String wide = post(otherId, "48.8566", "2.3522", "500");
        String narrow = post(otherId, "48.8566", "2.3522", "100");
        like(mine, otherId);
        TestServer.call("sendCommentsPostId", mine, "sendCommentUserId", otherId, "comments", "Hi");
        TestServer.call("sharePost", "sharePost", "postId", mine, "userId", otherId);
        // My own like and comment on the other user's posts must produce no rows, which is why
        // only four rows are expected.
        like(wide, me);
        TestServer.call("sendCommentsPostId", narrow, "sendCommentUserId", me, "comments", "Hi");
        // A comma decimal separator: the fractional distance still parses.
        Locale.setDefault(Locale.GERMANY);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(TestServer.idleUntil(() -> !activity.notificationArrayList.isEmpty()));
        List<String> rows = new ArrayList<>();
        for (Notification n : activity.notificationArrayList) {
            // Other notifications on the shared server are ignored by keeping only rows whose post
            // id belongs to this test.
            if (List.of(mine, wide, narrow).contains(n.getPostId())) {
                rows.add(n.getPostId() + ": " + Tools.decodeStringUrl(n.getNotification()));
            }
        }
        assertEquals(4, rows.size());
        assertEquals(List.of(mine + ": " + other + " shared your post", mine + ": " + other + " commented on your post",
                mine + ": " + other + " liked your post"), rows.subList(0, 3));
        // The failure message is the row itself; the optional fraction must use a dot even though
        // the default locale is now German.
        assertTrue(rows.get(3), rows.get(3).matches(wide + ": " + other + " created a new post from 3\\d\\d(\\.\\d+)? km about just now"));
    }

    /** The pull-down gesture after the first request failed: the list comes once the server is back. */
    @Test
    public void refreshAfterAFailedFirstRequestLists() throws Exception {
        // With the server stopped, the activity's first request fails.
        TestServer.SERVER.stop();
        NotificationActivity activity;
        try {
            activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            // The spinner going GONE shows the failed first request has finished.
            assertTrue(TestServer.idleUntil(() -> activity.findViewById(R.id.spin_kit).getVisibility() == View.GONE));
        } finally {
            // In finally so the server comes back for the refresh below and for later tests even
            // if the wait above fails.
            TestServer.restart();
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // No touch gesture is simulated, so the listener the activity registered is read from
        // SwipeRefreshLayout's private mListener field and called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The adapter is set only once a request succeeds, so a non-null adapter shows the refresh
        // loaded the list.
        assertTrue(TestServer.idleUntil(() -> activity.notificationAdapter != null));
    }
}
