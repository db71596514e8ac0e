/*
 * Tests PostDetailsActivity against the test server. Posts are created the way the app creates
 * them, and the activity is opened with the post id as the "id" extra. One test plays a video post
 * with ShadowMediaPlayer, likes, follows, then continues in FullscreenVideoPlayerActivity and
 * checks that playback resumes. Others cover an unknown id, image download success and failure
 * reported through notifications, and subjects containing "+" and "%". details returns an
 * unstarted controller so each test chooses how far to run the lifecycle.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Tools;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

    private String me;

    @Before
    public void signIn() throws Exception {
        // A fixed name, so every test here reads as the same user.
        me = TestServer.signIn(RuntimeEnvironment.getApplication(), "Reader11");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Near the Brighton coordinates the posts use.
        Config.userLat = 50.8;
        Config.userLong = -0.1;
    }

    private static String author(String name) throws Exception {
        return TestServer.call("signInUser", "signInUser", "userName", name).getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    /** A post as the app creates it (subject and content URL-encoded); its id. */
    private static String post(String author, String subject, String fileUrl, String mediaType) throws Exception {
        TestServer.call("createNewPost", "new Post", "userId", author, "postedFileUrl", fileUrl, "mediaType", mediaType,
                "postEmotion", "happy", "postSubject", Tools.encodeStringUrl(subject),
                "postContent", Tools.encodeStringUrl("Waves + wind at dusk"), "location", "Brighton", "latitude", "50.82",
                "longitude", "-0.14", "postedArea", "50", "postType", "world", "vthumbs", "null", "catId", "1",
                "catName", "News", "hashtag", "sea");
        // Entry 0 of the author's posts is taken as the post just created.
        return TestServer.call("getAllPostByUserId", "", "userId", author).getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    private static ActivityController<PostDetailsActivity> details(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(PostDetailsActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVideoPostThenContinuesFullScreen() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 60000 ms duration and no preparation delay, so playback can
        // advance as the looper clock moves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each MediaPlayer created is recorded so the test can reach the newest one, including any
        // made by the fullscreen screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String author = author("Sailor11");
        String video = Config.BASE_URL + "clip.mp4";
        String id = post(author, "Sea view", video, "video");
        // One share and one comment and no like, which the counters below expect as "0", "1" and
        // "1".
        TestServer.call("sharePost", "sharePost", "postId", id, "userId", author);
        TestServer.call("sendCommentsPostId", id, "sendCommentUserId", author, "postmanId", author, "comments", "Nice");

        PostDetailsActivity activity = details(id).setup().get();
        assertTrue(TestServer.idleUntil(() -> text(activity, R.id.post_title).equals("Sea view")));
        assertEquals("Waves + wind at dusk", text(activity, R.id.post_content));
        assertEquals("Sailor11", text(activity, R.id.author_title));
        assertEquals("Brighton", text(activity, R.id.txt_location));
        assertEquals("0", text(activity, R.id.post_liked));
        assertEquals("1", text(activity, R.id.post_commented));
        assertEquals("1", text(activity, R.id.post_shared));
        // A video post hides the image view.
        assertEquals(View.GONE, activity.findViewById(R.id.post_image).getVisibility());
        assertTrue(TestServer.idleUntil(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying()));
        // Advancing the main looper by two seconds moves playback forward, which the position >=
        // 2000 check below relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        activity.findViewById(R.id.like_image).performClick();
        assertTrue(TestServer.idleUntil(() -> "You liked this post".equals(ShadowToast.getTextOfLatestToast())));
        // The like must also be stored on the server for this user, not only toasted.
        assertEquals("YES", TestServer.call("fetchPostDetails", "fetchPostDetails", "postId", id, "userId", me)
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("liked"));
        activity.findViewById(R.id.btn_follow).performClick();
        assertTrue(TestServer.idleUntil(() -> text(activity, R.id.btn_follow).equals("Following")));
        assertEquals(author, TestServer.call("fetchAllFollowings", "fetchAllFollowings", "user_id", me)
                .getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id"));

        // The fullscreen control must start FullscreenVideoPlayerActivity with the URL and the
        // current position, passed as a string under "duration".
        activity.findViewById(R.id.exo_controller_full).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(video, full.getStringExtra("video"));
        int position = Integer.parseInt(full.getStringExtra("duration"));
        assertTrue(position >= 2000);
        ActivityController<FullscreenVideoPlayerActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoPlayerActivity.class, full).setup();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(TestServer.idleUntil(player::isPlaying));
        // Playback picks up at or after the handed-over position.
        assertTrue(player.getCurrentPosition() >= position);
        assertEquals(View.GONE, fullscreen.get().findViewById(R.id.simple_arc_loader_exo).getVisibility());

        // Away and back: it goes on from where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds on the looper clock put the position at least 3000 ms further on.
        int watched = player.getCurrentPosition();
        assertTrue(watched >= position + 3000);
        // Runs the lifecycle of leaving the screen and coming back.
        fullscreen.pause().stop().restart().start().resume();
        // Coming back may create a new player, so the newest recorded one is checked.
        MediaPlayer again = players.get(players.size() - 1);
        assertTrue(TestServer.idleUntil(again::isPlaying));
        assertTrue(again.getCurrentPosition() >= watched);
    }

    @Test
    public void unknownPostShowsSomethingWrongAndCloses() {
        // An id the test never created.
        PostDetailsActivity activity = details("999999").setup().get();
        assertTrue(TestServer.idleUntil(() -> "Something Wrong".equals(ShadowToast.getTextOfLatestToast())));
        // The close happens after a delay, so the clock is advanced two seconds before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsImageUnderFlyPostImage() throws Exception {
        String id = post(author("Painter12"), "Pier photo", Config.BASE_URL + "img/viewmore.png", "image");
        // Only created, not started, so post details have not loaded and the tap must be refused
        // with a toast.
        ActivityController<PostDetailsActivity> controller = details(id).create();
        PostDetailsActivity activity = controller.get();
        activity.findViewById(R.id.download_content).performClick();
        assertEquals("Download Not ready yet", ShadowToast.getTextOfLatestToast());

        controller.start().resume().visible();
        assertTrue(TestServer.idleUntil(() -> text(activity, R.id.post_title).equals("Pier photo")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_image).getVisibility());
        activity.findViewById(R.id.download_content).performClick();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Waits for any posted notification whose text is "Download complete".
        assertTrue(TestServer.idleUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Download complete".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))));
        // The file name joins the subject, the post id and the author name in brackets.
        File file = new File(Environment.getExternalStorageDirectory(), "FlyPost/image/Pier photo" + id + "(Painter12).jpg");
        // The saved bytes must equal the file the stub server serves for that URL.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/img/viewmore.png")), Files.readAllBytes(file.toPath()));
    }

    /** Job 12 when the media cannot be fetched: the notification tells of a failed download, not a complete one. */
    @Test
    public void failedDownloadIsNotReportedComplete() throws Exception {
        String id = post(author("Painter13"), "Lost photo", Config.BASE_URL + "img/missing.png", "image");
        PostDetailsActivity activity = details(id).setup().get();
        assertTrue(TestServer.idleUntil(() -> text(activity, R.id.post_title).equals("Lost photo")));
        activity.findViewById(R.id.download_content).performClick();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertTrue(TestServer.idleUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Download failed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))));
    }

    @Test
    public void showsSubjectWithPercentOrPlusAsTyped() throws Exception {
        String author = author("Typist11");
        // Subjects with "+" and "%" must come back exactly as typed through URL encoding and
        // decoding.
        for (String subject : new String[]{"C++ rocks", "50% off"}) {
            PostDetailsActivity activity = details(post(author, subject, "null", "null")).setup().get();
            // A non-empty location shows the details have loaded, since a post with no media gives
            // no other visible change to wait for.
            assertTrue(TestServer.idleUntil(() -> !text(activity, R.id.txt_location).isEmpty()));
            assertEquals(subject, text(activity, R.id.post_title));
            ImageView image = activity.findViewById(R.id.post_image);
            // With no media, the image shows the emoji for the post's "happy" emotion.
            assertEquals(R.drawable.happy_emoji, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
