package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyPostActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore it after a test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        nearOslo();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The server's list settings (location filter on, no ads) and a device in Oslo. */
    public static void nearOslo() {
        // Called for its side effect; the port is not kept.
        TestServer.SERVER.getPort();
        Variables.location_post = "Yes";
        // No native ads, so every row is a post.
        Variables.enable_native = "No";
        Variables.ad_after_how_many_post = "5";
        // Device position; posts near 59.91, 10.75 are inside their 50 km area.
        Config.userLat = 59.91;
        Config.userLong = 10.75;
    }

    /** Job 16: the posts of the user in the extra, not the viewer's; posts outside their own area are left out. */
    @Test
    public void listsTheUsersPosts() throws Exception {
        String author = user("Bea");
        post(author, "First walk", "59.92", "1", "");
        // A latitude far outside the post's 50 km area, so this post is left out.
        post(author, "Far away", "-33.86", "1", "");
        post(author, "Second walk", "59.93", "2", "");
        TestServer.signIn(app, "Viewer" + System.nanoTime());
        // The viewer's own post must not show on the author's list.
        post(Variables.user_id, "Mine", "59.91", "1", "");
        // A comma decimal separator: the rows' fractional distances still parse.
        Locale.setDefault(Locale.GERMANY);
        RecyclerView list = open(author);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first.
        assertEquals("Second walk", text(list, 0, R.id.post_title));
        assertEquals("First walk", text(list, 1, R.id.post_title));
        assertTrue(text(list, 0, R.id.author_title).startsWith("Bea"));
    }

    /** Job 10 from a post row: follow stored on the server, the button goes. */
    @Test
    public void followsTheAuthorFromARow() throws Exception {
        String author = user("Cid");
        post(author, "Follow me", "59.92", "3", "");
        String viewer = TestServer.signIn(app, "Fan" + System.nanoTime());
        RecyclerView list = open(author);
        View follow = row(list, 0).findViewById(R.id.follow_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        assertTrue(TestServer.idleUntil(() -> follow.getVisibility() == View.GONE));
        assertEquals("Successfully started to follow", ShadowToast.getTextOfLatestToast());
        // The follow is checked on the server as well as on screen.
        JSONArray followed = TestServer.call("fetchAllFollowings", "fetchAllFollowings", "user_id", viewer).getJSONArray("FLYPOST_APP");
        assertEquals(1, followed.length());
        assertEquals(author, followed.getJSONObject(0).getString("id"));
    }

    /** Job 4: the video on screen plays, and again after the screen comes back; leaving releases every player. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h700dp") // a phone's height: one row whole on screen
    public void playsTheVideoOnScreenAfterReturningAndReleasesAllOnLeaving() throws Exception {
        List<MediaPlayer> players = players(0);
        String author = user("Dee");
        post(author, "First clip", "59.92", "1", "", clip(), "video");
        post(author, "Second clip", "59.92", "1", "", clip(), "video");
        playsAfterReturningAndReleasesAll(Robolectric.buildActivity(MyPostActivity.class, new Intent(app,
                MyPostActivity.class).putExtra("userId", author)).setup(), players);
    }

    /** Job 4: an image's view timer, still running when a video that is loading scrolls in, does not count that video. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h700dp")
    public void imageTimerDoesNotCountTheVideoScrolledTo() throws Exception {
        players(-1);
        String author = user("Eve");
        post(author, "Slow clip", "59.92", "1", "", clip(), "video");
        post(author, "Photo", "59.92", "1", "");
        imageTimerStaysOnTheImage(open(author));
    }

    /** Job 16 with the server down: the error shows and the spinner goes. */
    @Test
    public void serverDownShowsAnErrorAndHidesTheSpinner() throws Exception {
        errorShowsAndSpinnerGoesWithTheServerDown(Robolectric.buildActivity(MyPostActivity.class, new Intent(app,
                MyPostActivity.class).putExtra("userId", "1")));
    }

    /** A video post's URL; players() describes what any source plays. */
    public static String clip() {
        // Any source plays as players() sets it, so the URL is never fetched as a real clip.
        return Config.BASE_URL + "clip.mp4";
    }

    /** The MediaPlayers the screen builds, each preparing a 60 s clip after the delay (-1: never). */
    public static List<MediaPlayer> players(int preparationDelay) {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 60000 ms clip that prepares after the given delay; -1 never
        // prepares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, preparationDelay));
        // Players are collected in the order the screen creates them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** A list whose first of two rows is a video: the first row's player (built after the next row's preload) plays. */
    public static void playsAfterReturningAndReleasesAll(ActivityController<?> screen, List<MediaPlayer> players) {
        list(screen.get());
        // Two players: the next row's preload is created first, so index 1 is the first row's.
        assertTrue(TestServer.idleUntil(() -> players.size() == 2 && players.get(1).isPlaying()));
        screen.pause().resume();
        // Returning builds two new players; index 3 is the first row's again.
        assertTrue(TestServer.idleUntil(() -> players.size() == 4 && players.get(3).isPlaying()));
        screen.pause().stop().destroy();
        // Every player, including those from before the pause, must have been released.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** A list of an image, then a video still loading: scrolling to the video before the image's timer ends counts neither. */
    public static void imageTimerStaysOnTheImage(RecyclerView list) {
        // One second on the image, then one screen height down to the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollBy(0, list.getHeight());
        // Six more seconds, past the point where the image's timer would end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        // The video's view count stays "0" though the timer ended while it was on screen.
        assertEquals("0", text(list, 1, R.id.post_viewed));
    }

    public static void errorShowsAndSpinnerGoesWithTheServerDown(ActivityController<?> screen) throws Exception {
        TestServer.SERVER.stop();
        try {
            // So the toast read is this screen's, not one left by an earlier test.
            ShadowToast.reset();
            Activity activity = screen.setup().get();
            assertTrue(TestServer.idleUntil(() -> activity.findViewById(R.id.spin_kit).getVisibility() == View.GONE));
            assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());
        } finally {
            // In finally, so later tests have a server even when an assertion fails.
            TestServer.restart();
        }
    }

    /** The activity's post list, once filled from the server. */
    public static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_post);
        // The adapter is only set once the server's posts have arrived.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    public static RecyclerView open(String userId) {
        return list(Robolectric.buildActivity(MyPostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyPostActivity.class).putExtra("userId", userId)).setup().get());
    }

    public static String user(String name) throws Exception {
        // A new user with a unique name; returns the user's id.
        return TestServer.call("signInUser", "signInUser", "userName", name + System.nanoTime())
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    /** A post without media, its area 50 km around (lat, 10.75); its id. */
    public static String post(String userId, String subject, String lat, String catId, String tags) throws Exception {
        // The string "null" stands for no media, as the app sends it.
        return post(userId, subject, lat, catId, tags, "null", "null");
    }

    /** The same, with media. */
    public static String post(String userId, String subject, String lat, String catId, String tags, String fileUrl,
                              String mediaType) throws Exception {
        TestServer.call("createNewPost", "new Post", "userId", userId, "postedFileUrl", fileUrl, "mediaType", mediaType,
                "postEmotion", "happy", "postSubject", Tools.encodeStringUrl(subject), "location", "Oslo",
                "latitude", lat, "longitude", "10.75", "postedArea", "50", "catId", catId, "hashtag", tags);
        // The newest post is at index 0, so this is the one just created.
        return TestServer.call("getAllPostByUserId", "", "userId", userId).getJSONArray("FLYPOST_APP")
                .getJSONObject(0).getString("id");
    }

    public static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the row be laid out and bound; otherwise the view holder
        // is null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Rows bound again, and a like and a share sent from a row, all go through the adapter's one request queue. */
    @Test
    public void rowsShareOneRequestQueue() throws Exception {
        String author = user("Eli");
        String id = post(author, "Bind me", "59.92", "1", "");
        String viewer = TestServer.signIn(app, "Binder" + System.nanoTime());
        RecyclerView list = open(author);
        row(list, 0);
        // Counted after the first bind, so only queues made by rebinding or by the clicks are
        // counted.
        long queues = queues();
        list.getAdapter().notifyItemChanged(0);
        row(list, 0).findViewById(R.id.like_layout).performClick();
        row(list, 0).findViewById(R.id.shared_layout).performClick();
        // Like and share are sent in the background, so the server is polled until both are
        // stored.
        assertTrue(TestServer.idleUntil(() -> {
            try {
                JSONObject post = TestServer.call("fetchPostDetails", "", "postId", id, "userId", viewer)
                        .getJSONArray("FLYPOST_APP").getJSONObject(0);
                return "YES".equals(post.optString("liked")) && "1".equals(post.optString("share"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // No new queue for the rebind, the like or the share.
        assertEquals(queues, queues());
    }

    /** Volley request queues started so far in this run (each runs one cache thread until stopped). */
    public static long queues() {
        // Each queue's cache thread is a CacheDispatcher, so live ones are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }
}
