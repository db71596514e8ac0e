/*
 * Checks the Followings page of HomeActivity against the shared server. Users, posts and follows
 * are made by direct API calls. HomeActivity is then built and the page's lists are awaited with
 * TestServer.idleUntil. Each test signs in a new reader, so that reader follows nobody at the
 * start. Other tests stop the server to make loads fail, destroy the activity while a countdown
 * runs, or count request queues through the shared helpers.
 */
package com.mivotix.flypost.fragment;

import static com.mivotix.flypost.Activity.MyPostActivityTest.post;
import static com.mivotix.flypost.Activity.MyPostActivityTest.queues;
import static com.mivotix.flypost.Activity.MyPostActivityTest.row;
import static com.mivotix.flypost.Activity.MyPostActivityTest.text;
import static com.mivotix.flypost.Activity.MyPostActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.Activity.HomeActivity;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Variables;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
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
public class FollowingsFragmentTest {

    /**
     * Id of the signed-in reader; every follow and suggestion query in these tests is made as this
     * user.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Touching SERVER makes TestServer's static setup run before any app code is started.
        TestServer.SERVER.getPort();
        // Variables fields are static and read by the app, so this one is set before the activity
        // is built.
        Variables.app_opening_message = null;
        // Registers Picasso's content provider by hand so image loading in the rows finds it set
        // up.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The nanoTime suffix gives each test a new reader name, so server-side follows start
        // empty for it.
        me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Follower" + System.nanoTime());
    }

    /** Job 9: the followed users strip, their posts, and the suggestions, all from the server. */
    @Test
    public void showsFollowedUsersTheirPostsAndSuggestions() throws Exception {
        String jo = user("Jo"), kit = user("Kit"), lou = user("Lou");
        // Kit's post is made last and Lou is never followed, so the feed below should show Kit's
        // post, then Jo's, and none of Lou's.
        post(jo, "From Jo", "59.92", "1", "");
        post(lou, "From Lou", "59.93", "1", "");
        post(kit, "From Kit", "59.94", "2", "");
        // Follows are stored before the page opens, so its first requests already return them.
        follow(jo);
        follow(kit);
        View tab = openTab();

        RecyclerView followed = tab.findViewById(R.id.following_recyclerview);
        assertTrue(TestServer.idleUntil(() -> followed.getAdapter() != null));
        // Two followed users, in the order they were followed.
        assertEquals(2, followed.getAdapter().getItemCount());
        assertTrue(text(followed, 0, R.id.profileName_view).startsWith("Jo"));
        assertTrue(text(followed, 1, R.id.profileName_view).startsWith("Kit"));

        RecyclerView posts = tab.findViewById(R.id.recycler_post);
        assertTrue(TestServer.idleUntil(() -> posts.getAdapter() != null));
        assertEquals(View.VISIBLE, posts.getVisibility());
        assertEquals(2, posts.getAdapter().getItemCount());
        assertEquals("From Kit", text(posts, 0, R.id.post_title));
        assertEquals("From Jo", text(posts, 1, R.id.post_title));

        RecyclerView suggested = suggestions(tab);
        int count = suggested.getAdapter().getItemCount();
        // The suggestion count must match what the server returns for the same reader at this
        // moment.
        assertEquals(TestServer.call("suggestedUserToFollow", "suggestedUserToFollow", "user_id", me)
                .getJSONArray("FLYPOST_APP").length(), count);
        // Lou, made in this test and not followed, is expected as the last suggestion.
        assertTrue(text(suggested, count - 1, R.id.profileName_view).startsWith("Lou"));
        assertEquals(View.GONE, tab.findViewById(R.id.progressbar1).getVisibility());
    }

    /** Job 10 from a suggestion card: follow stored on the server, the card's button says so. */
    @Test
    public void followsFromASuggestionCard() throws Exception {
        // Max is made just before the page opens, so he should be the last suggestion card.
        String max = user("Max");
        RecyclerView suggested = suggestions(openTab());
        int last = suggested.getAdapter().getItemCount() - 1;
        assertTrue(text(suggested, last, R.id.profileName_view).startsWith("Max"));
        Button follow = row(suggested, last).findViewById(R.id.follow_btn);
        follow.performClick();
        // The button text changes only after the server replies, so the wait runs the looper until
        // it does.
        assertTrue(TestServer.idleUntil(() -> "Following".contentEquals(follow.getText())));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You now follow Max"));
        JSONArray followed = TestServer.call("fetchAllFollowings", "fetchAllFollowings", "user_id", me).getJSONArray("FLYPOST_APP");
        // Exactly one following, because the reader is new to this test.
        assertEquals(1, followed.length());
        assertEquals(max, followed.getJSONObject(0).getString("id"));
    }

    private void follow(String author) throws Exception {
        // The same follow action a button sends, made straight to the API without the UI.
        TestServer.call("startFollow", "startFollow", "follower_id", me, "author_id", author);
    }

    /** The Followings page of HomeActivity, as the app hosts it. */
    private static View openTab() {
        return openTab(Robolectric.buildActivity(HomeActivity.class).setup());
    }

    /**
     * setup has already run create, start and resume, so the fragment's view exists. The first
     * FollowingsFragment found in the support fragment manager is used.
     */
    private static View openTab(ActivityController<HomeActivity> controller) {
        HomeActivity home = controller.get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FollowingsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Followings page");
    }

    /**
     * The suggestions list gets its adapter only when the server's reply has arrived.
     */
    private static RecyclerView suggestions(View tab) {
        RecyclerView suggested = tab.findViewById(R.id.follow_user_recyclerview);
        assertTrue(TestServer.idleUntil(() -> suggested.getAdapter() != null));
        return suggested;
    }

    /** A failed load of the followed users' posts hides the posts spinner. */
    @Test
    public void failedLoadHidesTheSpinner() throws Exception {
        // With the server stopped, every request the page makes fails.
        TestServer.SERVER.stop();
        try {
            View tab = openTab();
            assertTrue(TestServer.idleUntil(() -> tab.findViewById(R.id.progressbar2).getVisibility() == View.GONE));
        } finally {
            // Restarts on the same port, which the base URL property still names, so later tests
            // reach a server.
            TestServer.restart();
        }
    }

    /** Leaving during a post's view countdown: no tick reaches the gone fragment. */
    @Test
    public void leavingStopsTheCountdown() throws Exception {
        // A screen tall enough that the first post row fits whole below the strips.
        RuntimeEnvironment.setQualifiers("h1200dp");
        String jo = user("Jo");
        post(jo, "Watch me", "59.92", "1", "");
        follow(jo);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView posts = openTab(controller).findViewById(R.id.recycler_post);
        // Digits in the counter mean the countdown is running on the first row.
        assertTrue(TestServer.idleUntil(() -> posts.getAdapter() != null
                && text(posts, 0, R.id.watched_or_not).matches("\\d+")));
        // Destroying the activity removes the fragment while the countdown is still scheduled.
        controller.pause().stop().destroy();
        // Six seconds of looper time fire any tick still queued; the test fails only if one throws
        // on the destroyed fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** More suggestion rows made as the list needs them share the adapter's one request queue. */
    @Test
    public void suggestionRowsShareOneRequestQueue() throws Exception {
        // Makes sure at least one suggestion row exists.
        user("Ned");
        RecyclerView suggested = suggestions(openTab());
        // Forces the first row to be made, so any queue the adapter builds is already counted in
        // the snapshot.
        row(suggested, 0);
        long queues = queues();
        suggested.getAdapter().createViewHolder(suggested, 0);
        suggested.getAdapter().createViewHolder(suggested, 0);
        // Two more view holders of type 0 must not add a queue.
        assertEquals(queues, queues());
    }
}
