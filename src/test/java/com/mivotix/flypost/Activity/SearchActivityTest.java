/*
 * Drives SearchActivity under Robolectric against the shared TestServer, reusing the post, user
 * and list helpers of MyPostActivityTest. One test follows a post row's category and hashtag chips
 * into the intents they start, then feeds each intent to a fresh SearchActivity. Another repeats a
 * hashtag search with the default locale switched. The third keeps an ActivityController so it can
 * advance the main looper's clock and drive pause, resume and destroy while it checks the video
 * players. Posts from earlier tests stay on the server, so hashtags are made unique per run and
 * category results are checked row by row.
 */
package com.mivotix.flypost.Activity;

import static com.mivotix.flypost.Activity.MyPostActivityTest.clip;
import static com.mivotix.flypost.Activity.MyPostActivityTest.list;
import static com.mivotix.flypost.Activity.MyPostActivityTest.nearOslo;
import static com.mivotix.flypost.Activity.MyPostActivityTest.open;
import static com.mivotix.flypost.Activity.MyPostActivityTest.players;
import static com.mivotix.flypost.Activity.MyPostActivityTest.post;
import static com.mivotix.flypost.Activity.MyPostActivityTest.row;
import static com.mivotix.flypost.Activity.MyPostActivityTest.text;
import static com.mivotix.flypost.Activity.MyPostActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        nearOslo();
    }

    /** Job 14: a post row's category chip and hashtag chip open the search, which lists the matching posts. */
    @Test
    public void browsesACategoryAndAHashtagFromAPostRow() throws Exception {
        // The nanoTime suffix makes the hashtag unique, so the search can only match posts made
        // here and the count of 2 below holds even with older posts on the server.
        String tag = "t" + System.nanoTime();
        String author = user("Dora");
        // The last argument is a comma-separated tag list: "tag,walk" yields the two chips counted
        // below, and Egon's post carries the tag in second place, so matching does not depend on
        // position.
        post(author, "Tagged sports", "59.92", "3", tag + ",walk");
        post(user("Egon"), "Tagged news", "59.93", "1", "run," + tag);
        // Same author and category as the first post but with no tags: it must appear in the
        // category search and stay out of the hashtag one.
        post(author, "Plain sports", "59.94", "3", "");
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Seeker" + System.nanoTime());
        RecyclerView authorPosts = open(author);
        // Row 1 of the author's own list is the tagged post, whose chips are clicked below.
        assertEquals("Tagged sports", text(authorPosts, 1, R.id.post_title));

        row(authorPosts, 1).findViewById(R.id.category).performClick();
        Intent category = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The category chip passes the post's category id, "3", not its label; the found rows show
        // it as "Sports".
        assertEquals("3", category.getStringExtra("search"));
        assertEquals("category", category.getStringExtra("type"));
        RecyclerView found = search(category);
        assertEquals("Plain sports", text(found, 0, R.id.post_title));
        assertEquals("Tagged sports", text(found, 1, R.id.post_title));
        // Other tests may have left posts in category 3, so every row is checked rather than a
        // fixed count.
        for (int i = 0; i < found.getAdapter().getItemCount(); i++) {
            assertEquals("Sports", text(found, i, R.id.category));
        }

        RecyclerView chips = row(authorPosts, 1).findViewById(R.id.hashtag);
        assertEquals(2, chips.getAdapter().getItemCount());
        // Child 0 is the first tag of "tag,walk", which is the unique tag.
        chips.getChildAt(0).performClick();
        Intent hashtag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tag, hashtag.getStringExtra("search"));
        assertEquals("hashtag", hashtag.getStringExtra("type"));
        found = search(hashtag);
        // Exactly two: both tagged posts, across authors and categories, and not the untagged one.
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("Tagged news", text(found, 0, R.id.post_title));
        assertEquals("Tagged sports", text(found, 1, R.id.post_title));
    }

    /** Job 14 on a device whose locale writes decimals with a comma: a post 1.11 km away is still listed. */
    @Test
    public void listsPostsUnderACommaDecimalLocale() throws Exception {
        String tag = "c" + System.nanoTime();
        post(user("Gerd"), "Komma", "59.92", "1", tag);
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Seeker" + System.nanoTime());
        // The default locale is swapped only around the search and restored in finally, so a
        // failed assertion cannot leave later tests writing numbers with a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView found = search(byTag(tag));
            assertEquals("Komma", text(found, 0, R.id.post_title));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Job 4 on the search list: a countdown running on one post does not count the video that follows it
     * while that video loads; the video then plays, and again after the screen comes back; leaving releases
     * every player, the preload one too.
     */
    @Test
    public void playsTheCurrentVideoCountsOnlyTheWatchedPostAndReleasesItsPlayers() throws Exception {
        // A post row is taller than the default screen; on a taller one a whole row fits and becomes current.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        // Every MediaPlayer the app creates is collected here, so the last assertions can check
        // all of them, preload players included.
        List<MediaPlayer> players = players(6000);
        String tag = "v" + System.nanoTime();
        String author = user("Vera");
        post(author, "Last", "59.92", "1", tag);
        // Posted between the two plain posts, the clip sits at adapter position 1 in the search
        // list.
        post(author, "Clip", "59.92", "1", tag, clip(), "video");
        post(author, "First", "59.92", "1", tag);
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Watcher" + System.nanoTime());
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, byTag(tag)).setup();
        RecyclerView found = list(controller.get());
        // Two seconds let the first row's countdown run before the scroll moves the clip row to
        // the top and makes it current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        found.scrollBy(0, found.getChildAt(1).getTop());
        View clip = found.findViewHolderForAdapterPosition(1).itemView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds after the scroll the clip is still loading, and the countdown begun on the
        // first post must not have marked it watched.
        assertEquals("NOT WATCHED", ((TextView) clip.findViewById(R.id.watched_or_not)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The newest player belongs to the current clip; seven seconds after the scroll it must be
        // playing.
        assertTrue(players.get(players.size() - 1).isPlaying());
        // Pausing and resuming must restart playback, which the same check confirms after another
        // seven seconds.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(players.get(players.size() - 1).isPlaying());
        // Release moves a shadow player to END, so every collected player must have been released
        // by destroy.
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /**
     * Carries the same extras that a hashtag chip puts into its intent.
     */
    private static Intent byTag(String tag) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", tag).putExtra("type", "hashtag");
    }

    /**
     * setup() takes the activity through create, start and resume before its list is read.
     */
    private static RecyclerView search(Intent intent) {
        return list(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
    }
}
