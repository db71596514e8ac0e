/*
 * Tests MyFavoritesPost and the favourite and report actions in a post row's menu, reusing
 * MyPostActivityTest's static helpers for users, posts, list rows and video checks. setUp applies
 * that class's near-Oslo settings: location filter on, no native ads. favourite signs in a fresh
 * user and stores their favourites on the server. menu opens a row's popup, runs one item and
 * waits for its reply toast. Two tests hand a fresh MyFavoritesPost screen to the shared video
 * helpers, one player list preparing at once and one never preparing; a third runs the shared
 * server-down check.
 */
package com.mivotix.flypost.Activity;

import static com.mivotix.flypost.Activity.MyPostActivityTest.clip;
import static com.mivotix.flypost.Activity.MyPostActivityTest.errorShowsAndSpinnerGoesWithTheServerDown;
import static com.mivotix.flypost.Activity.MyPostActivityTest.imageTimerStaysOnTheImage;
import static com.mivotix.flypost.Activity.MyPostActivityTest.list;
import static com.mivotix.flypost.Activity.MyPostActivityTest.nearOslo;
import static com.mivotix.flypost.Activity.MyPostActivityTest.open;
import static com.mivotix.flypost.Activity.MyPostActivityTest.players;
import static com.mivotix.flypost.Activity.MyPostActivityTest.playsAfterReturningAndReleasesAll;
import static com.mivotix.flypost.Activity.MyPostActivityTest.post;
import static com.mivotix.flypost.Activity.MyPostActivityTest.row;
import static com.mivotix.flypost.Activity.MyPostActivityTest.text;
import static com.mivotix.flypost.Activity.MyPostActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFavoritesPostTest {

    @Before
    public void setUp() {
        // The helper posts use latitudes near 59.92 with a 50 km area, so they stay inside the
        // Oslo device's filter.
        nearOslo();
    }

    /** Job 13: favourite two posts and report one from the row menu, then see the favourites. */
    @Test
    public void favouritesAndReportsFromTheRowMenuThenListsFavourites() throws Exception {
        String author = user("Fay");
        String first = post(author, "Keep this", "59.92", "2", "");
        String second = post(author, "And this", "59.93", "2", "");
        // Signed in after the author's posts exist, so the favourites and report below are made as
        // this user, whose id is then queried.
        String me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Collector" + System.nanoTime());
        RecyclerView posts = open(author);

        menu(posts, 0, R.id.context_favourites, "Added to favourites");
        menu(posts, 1, R.id.context_favourites, "Added to favourites");
        // The report is made on a row that is already a favourite, and the stored favourites still
        // count two.
        menu(posts, 1, R.id.context_report, "Thank you, the post has been reported");
        JSONArray stored = TestServer.call("getAllPostByFavorites", "", "userId", me).getJSONArray("FLYPOST_APP");
        assertEquals(2, stored.length());
        // The server returns favourites newest first, so the second post comes before the first.
        assertEquals(second, stored.getJSONObject(0).getString("id"));
        assertEquals(first, stored.getJSONObject(1).getString("id"));

        RecyclerView favourites = list(Robolectric.buildActivity(MyFavoritesPost.class).setup().get());
        assertEquals(2, favourites.getAdapter().getItemCount());
        // The screen keeps the server's order: the later favourite is in row 0.
        assertEquals("And this", text(favourites, 0, R.id.post_title));
        assertEquals("Keep this", text(favourites, 1, R.id.post_title));
    }

    /** Job 4 in the favourites: the video on screen plays, and again after returning; leaving releases every player. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h700dp") // a phone's height: one row whole on screen
    public void playsTheVideoOnScreenAfterReturningAndReleasesAllOnLeaving() throws Exception {
        List<MediaPlayer> players = players(0);
        String author = user("Gus");
        // Both video posts are favourited by a new user, who is then the one signed in while the
        // screen loads.
        favourite(post(author, "First clip", "59.92", "1", "", clip(), "video"),
                post(author, "Second clip", "59.92", "1", "", clip(), "video"));
        playsAfterReturningAndReleasesAll(Robolectric.buildActivity(MyFavoritesPost.class).setup(), players);
    }

    /** Job 4 in the favourites: an image's view timer does not count the video scrolled to while it loads. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h700dp")
    public void imageTimerDoesNotCountTheVideoScrolledTo() throws Exception {
        // A delay of -1 means no player ever prepares, so the video stays in its loading state.
        players(-1);
        String author = user("Hal");
        // The video is favourited before the photo, so with newest first the photo is row 0 and
        // the video row 1, the order imageTimerStaysOnTheImage expects.
        favourite(post(author, "Slow clip", "59.92", "1", "", clip(), "video"), post(author, "Photo", "59.92", "1", ""));
        imageTimerStaysOnTheImage(list(Robolectric.buildActivity(MyFavoritesPost.class).setup().get()));
    }

    /** Job 13 with the server down: the error shows and the spinner goes. */
    @Test
    public void serverDownShowsAnErrorAndHidesTheSpinner() throws Exception {
        // The activity is passed unbuilt, because the helper stops the server before running
        // setup.
        errorShowsAndSpinnerGoesWithTheServerDown(Robolectric.buildActivity(MyFavoritesPost.class));
    }

    /** A new user signed in, with the posts as favourites. */
    private static void favourite(String... posts) throws Exception {
        // A new user each call, so earlier tests' favourites cannot appear in this list.
        String me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Keeper" + System.nanoTime());
        for (String post : posts) {
            // Each id is sent in the order given, which sets the newest-first order of the list.
            TestServer.call("addFavouritesToServer", "addFavouritesToServer", "postId", post, "userId", me);
        }
    }

    private static void menu(RecyclerView posts, int position, int item, String reply) {
        // Resetting first keeps a reply left from an earlier menu action from satisfying the wait
        // below.
        ShadowToast.reset();
        row(posts, position).findViewById(R.id.context_menu_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns true only when the menu handled the item id.
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        assertTrue(TestServer.idleUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast())));
    }
}
