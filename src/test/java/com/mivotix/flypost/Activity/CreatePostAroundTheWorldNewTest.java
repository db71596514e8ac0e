/*
 * Drives the create-post screen under Robolectric against the test server, then reads back what
 * the server stored. setUp puts the device in London, sets upload limits of "50" for video and
 * "10" for photo, and serves a copied stub image through the shadowed content resolver. Its bytes
 * are later compared with the stored file. pickPicture answers the screen's gallery pick with that
 * image, and postsBy reads a user's posts back. The tests cover a full post started from the home
 * fab, the order of the checks made before sending, a failed send followed by a cleared retry, and
 * the release of video players.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreatePostAroundTheWorldNewTest {

    private Application app;
    private Uri picture;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        // Touching TestServer.SERVER initialises the TestServer class before any activity is
        // built; the port value itself is not used.
        TestServer.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not start content providers by itself, and Picasso takes its context
        // from this provider, so it is set up before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An empty opening message keeps HomeActivity from showing its welcome dialog, as
        // HomeActivityTest.noMessageNoDialog checks.
        Variables.app_opening_message = "";
        // London coordinates; the world post test later expects the stored latitude to read
        // "51.5".
        Config.userLat = 51.5;
        Config.userLong = -0.12;
        // The limits are stored as strings; the copied image must fit under "10", while
        // checksBeforeSendingInOrder lowers the photo limit to "0.0001" so that the same image
        // fails.
        OtherPreferences.getInstance(app).savePreferences("videoUploadSize", "50");
        OtherPreferences.getInstance(app).savePreferences("photoUploadSize", "10");
        File file = new File(app.getCacheDir(), "pier.png");
        // Files.copy without REPLACE_EXISTING fails if pier.png already exists, so the cache
        // directory must not hold it yet.
        Files.copy(Paths.get("stubs/server/www/img/viewmore.png"), file.toPath());
        bytes = Files.readAllBytes(file.toPath());
        // The screen reaches the picture only through this content Uri, never through the file
        // path directly.
        picture = Uri.parse("content://gallery" + file.getPath());
        // The supplier returns a new stream over the same bytes on every open, so the screen may
        // read the picture more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
    }

    /**
     * Must run on a created activity: it clicks add photo, checks that the screen asked for an
     * image pick from external storage, then returns the test picture as the chosen result.
     */
    private void pickPicture(Activity create) {
        create.findViewById(R.id.add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Entry 0 of the returned array is read as the newest post, here and in
     * MyPostActivityTest.post.
     */
    private static JSONArray postsBy(String userId) throws Exception {
        return TestServer.call("getAllPostByUserId", "", "userId", userId).getJSONArray("FLYPOST_APP");
    }

    @Test
    public void createsWorldPostFromHomeFab() throws Exception {
        // The returned id is later used to read back this user's posts.
        String me = TestServer.signIn(app, "Creator19");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        home.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CreatePostAroundTheWorldNew create = Robolectric.buildActivity(CreatePostAroundTheWorldNew.class, open).setup().get();
        Spinner category = create.findViewById(R.id.category);
        // The category spinner fills from the server asynchronously, so three entries must be
        // present before one is selected.
        assertTrue(TestServer.idleUntil(() -> category.getCount() == 3));

        ((EditText) create.findViewById(R.id.subject)).setText("Sunset at the pier");
        ((EditText) create.findViewById(R.id.content)).setText("Golden light");
        ((EditText) create.findViewById(R.id.hashtag)).setText("sunset,pier");
        create.findViewById(R.id.happy).performClick();
        assertEquals("( Happy )", ((TextView) create.findViewById(R.id.selected_emoji)).getText().toString());
        pickPicture(create);
        create.findViewById(R.id.add_location).performClick();
        // The location pick is answered by actually running MapsActivity with the same intent and
        // feeding its result code and intent back to the create screen.
        Intent place = shadowOf(create).getNextStartedActivityForResult().intent;
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, place).setup().get();
        ((EditText) maps.findViewById(R.id.location_name)).setText("Hyde Park");
        maps.findViewById(R.id.btn_done).performClick();
        shadowOf(create).receiveResult(place, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals("Hyde Park", ((TextView) create.findViewById(R.id.add_location)).getText().toString());
        ((SeekBar) create.findViewById(R.id.distance_seekbar)).setProgress(25);
        // Index 1 of the spinner is expected to be stored as category "Fun".
        category.setSelection(1);
        // Runs the main looper for 100 ms so that the spinner's selection reaches the screen
        // before the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        create.findViewById(R.id.create_post).performClick();
        assertTrue(TestServer.idleUntil(() -> "Post created".equals(ShadowToast.getTextOfLatestToast())));
        // After the success toast, two seconds of clock time let the screen's later step start
        // HomeActivity before the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRefresh", false));
        assertTrue(create.isFinishing());

        JSONObject post = postsBy(me).getJSONObject(0);
        assertEquals("Sunset at the pier", Tools.decodeStringUrl(post.getString("subject")));
        assertEquals("image", post.getString("mediaType"));
        // The stored fileUrl names a local path, and that file must match the picked image byte
        // for byte.
        Path stored = Paths.get(Uri.parse(post.getString("fileUrl")).getPath());
        assertArrayEquals(bytes, Files.readAllBytes(stored));
        assertEquals("happy", post.getString("emotion"));
        assertEquals("Hyde Park", post.getString("location"));
        assertEquals("51.5", post.getString("latitude"));
        assertEquals("25", post.getString("distance"));
        assertEquals("Fun", post.getString("category"));
        assertEquals("sunset,pier", post.getString("hashtag"));
    }

    @Test
    public void checksBeforeSendingInOrder() throws Exception {
        String me = TestServer.signIn(app, "Checker19");
        // With this limit the picture passes every other check and fails only on size, which is
        // the last check in the sequence.
        OtherPreferences.getInstance(app).savePreferences("photoUploadSize", "0.0001");
        CreatePostAroundTheWorldNew create = Robolectric.buildActivity(CreatePostAroundTheWorldNew.class).create().start().resume().get();
        Runnable send = () -> create.findViewById(R.id.create_post).performClick();

        // Each send stops at the first unmet requirement, in this order: media or emotion,
        // subject, location, post area, category, photo size. Each step below meets one
        // requirement and expects the message for the next.
        send.run();
        assertEquals("No image or video or emoticon selected", ShadowToast.getTextOfLatestToast());
        pickPicture(create);
        send.run();
        assertEquals("Please Enter subject", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.subject)).setText("Too big");
        send.run();
        assertEquals("Please Select  Location", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.add_location).performClick();
        Intent place = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("latitude", 51.5)
                .putExtra("longitude", -0.12).putExtra("location", "Soho"));
        send.run();
        // The location alone is not enough; the area check passes only once the seekbar has been
        // moved, here to 5.
        assertEquals("Please Select  Post Area", ShadowToast.getTextOfLatestToast());
        ((SeekBar) create.findViewById(R.id.distance_seekbar)).setProgress(5);
        send.run();
        assertEquals("Please Select  a category", ShadowToast.getTextOfLatestToast());
        Spinner category = create.findViewById(R.id.category);
        // Once the spinner has entries, its default selection passes the category check, which
        // leaves only the photo's size to fail.
        assertTrue(TestServer.idleUntil(() -> category.getCount() > 0));
        send.run();
        assertEquals("Photo size is too long", ShadowToast.getTextOfLatestToast());

        // A video too short to post, cleared, then the photo again: the photo's own check answers.
        Uri clip = Uri.parse("content://gallery/short.mp4");
        // The shadow retriever is given a 4x4 frame and a duration of "1000" ms for the clip, so
        // the screen sees a one-second video.
        ShadowMediaMetadataRetriever.addFrame(app, clip, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // A minimum of "5" gives the message "5 Secs"; the 1000 ms clip falls below it.
        Variables.min_video_upload_duration = "5";
        create.findViewById(R.id.add_video).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(clip));
        send.run();
        assertEquals("Minimum video duration 5 Secs", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.clear_view).performClick();
        pickPicture(create);
        // The photo's size message, not the video's duration message, shows that clear_view
        // dropped the video.
        send.run();
        assertEquals("Photo size is too long", ShadowToast.getTextOfLatestToast());
        // None of the failed sends above reached the server.
        assertEquals(0, postsBy(me).length());

        // Cleared again, and only an emotion chosen: the post goes without the earlier photo.
        create.findViewById(R.id.clear_view).performClick();
        create.findViewById(R.id.happy).performClick();
        category.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        send.run();
        assertTrue(TestServer.idleUntil(() -> "Post created".equals(ShadowToast.getTextOfLatestToast())));
        // A post made with an emotion alone stores mediaType as the string "null".
        assertEquals("null", postsBy(me).getJSONObject(0).getString("mediaType"));
    }

    /** A post that failed to send after its photo was stored, then cleared and sent with an emotion alone: no photo goes with it. */
    @Test
    public void clearedAfterAFailedPostSendsNoEarlierFile() throws Exception {
        // A fresh server gives the same ids again, so the user is known again after the server comes back.
        TestServer.SERVER.stop();
        // The restart comes before sign-in, so the later restart can be checked against this
        // user's id.
        TestServer.restart();
        String me = TestServer.signIn(app, "Retry19");
        CreatePostAroundTheWorldNew create = Robolectric.buildActivity(CreatePostAroundTheWorldNew.class).setup().get();
        Spinner category = create.findViewById(R.id.category);
        assertTrue(TestServer.idleUntil(() -> category.getCount() == 3));
        category.setSelection(1);
        ((EditText) create.findViewById(R.id.subject)).setText("Retry");
        create.findViewById(R.id.add_location).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 51.5).putExtra("longitude", -0.12).putExtra("location", "Soho"));
        ((SeekBar) create.findViewById(R.id.distance_seekbar)).setProgress(5);
        pickPicture(create);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The server is stopped after the picture is picked, so the send that follows cannot
        // complete.
        TestServer.SERVER.stop();
        try {
            create.findViewById(R.id.create_post).performClick();
            // Waits until the screen holds a file URL for the picture and has stopped creating the
            // post, which is the state the later clear must undo.
            assertTrue(TestServer.idleUntil(() -> !"null".equals(create.postedFileUrl) && !create.isCreatingPost));
        } finally {
            // The restart runs in finally, so later tests still have a server even when the wait
            // fails.
            TestServer.restart();
        }
        // The same name must give back the same id; otherwise postsBy(me) would read another
        // user's posts.
        assertEquals(me, TestServer.signIn(app, "Retry19"));

        create.findViewById(R.id.clear_view).performClick();
        create.findViewById(R.id.happy).performClick();
        create.findViewById(R.id.create_post).performClick();
        assertTrue(TestServer.idleUntil(() -> "Post created".equals(ShadowToast.getTextOfLatestToast())));
        // Checked on fileUrl, not mediaType, since an earlier stored file would show up there.
        assertEquals("null", postsBy(me).getJSONObject(0).getString("fileUrl"));
    }

    /** A picked video's player is let go when the pick is cleared and when the screen closes. */
    @Test
    public void releasesThePickedVideosPlayer() {
        // players(0) collects every MediaPlayer built from now on, each preparing with no delay.
        List<MediaPlayer> players = MyPostActivityTest.players(0);
        ActivityController<CreatePostAroundTheWorldNew> screen = Robolectric.buildActivity(CreatePostAroundTheWorldNew.class).setup();
        CreatePostAroundTheWorldNew create = screen.get();
        // The first round ends by clearing the pick, and the second by destroying the screen; both
        // must leave that round's player in END.
        for (int pick = 0; pick < 2; pick++) {
            create.findViewById(R.id.add_video).performClick();
            ShadowActivity.IntentForResult video = shadowOf(create).getNextStartedActivityForResult();
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.intent.getData());
            shadowOf(create).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/clip" + pick + ".mp4")));
            // Assumes each pick builds exactly one new player, in order, so pick 0 and pick 1
            // index the list directly.
            MediaPlayer player = players.get(pick);
            assertTrue(TestServer.idleUntil(player::isPlaying));
            if (pick == 0) {
                create.findViewById(R.id.clear_view).performClick();
            } else {
                screen.pause().stop().destroy();
            }
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
