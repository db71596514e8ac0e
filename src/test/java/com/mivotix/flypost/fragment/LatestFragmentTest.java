/*
 * Exercises the Latest feed on HomeActivity against the shared server. Setup signs in an author,
 * then a reader who stays the app's user. It clears the stored latitude and gives the GPS provider
 * a last known location at 48.8584, 2.2945. Most posts are made by direct API calls at those same
 * coordinates, so their distance reads 0.0 km. The feed opens once location permission is granted
 * and is awaited with TestServer.idleUntil. Tests act on rows through page and check both the
 * screen and the server, through post, points and toast texts.
 */
package com.mivotix.flypost.fragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static com.mivotix.flypost.Activity.MyPostActivityTest.queues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;
import com.mivotix.flypost.Activity.HomeActivity;
import com.mivotix.flypost.Activity.MyPostActivityTest;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Variables;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    /**
     * Order matters: the permission request is compared against this array, and answerPermission
     * returns one result per entry.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

    private Application app;
    private LocationManager locationManager;
    private HomeActivity home;
    private RecyclerView recycler;
    /**
     * author writes the posts; me is signed in last, so the app acts as the reader.
     */
    private String me, author, authorName;

    @Before
    public void signedInWithFix() throws Exception {
        TestServer.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Fixed values for the app's static settings, so every test starts from the same ones.
        Variables.app_opening_message = "";
        Variables.location_post = "Yes";
        Variables.enable_native = "No";
        Variables.ad_after_how_many_post = "5";
        authorName = "Author" + System.nanoTime();
        author = TestServer.signIn(app, authorName);
        me = TestServer.signIn(app, "Reader" + System.nanoTime());
        // Clearing the stored latitude and Config.userLat means the values asserted later can only
        // come from this run's location.
        LoginPreferences.getInstance(app).removePreferences("userLat");
        Config.userLat = 0;
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        // Stamped with the current time, as a location just read would be.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void sendsLocationThenPagesAndRefreshes() throws Exception {
        // Eleven posts are one more than the ten the first page holds, so a second page exists.
        for (int i = 0; i < 11; i++) {
            newPost("Page post " + i);
        }
        openLatest();
        assertEquals("48.8584", LoginPreferences.getInstance(app).getPreferences("userLat"));
        assertEquals("2.2945", LoginPreferences.getInstance(app).getPreferences("userLong"));
        assertEquals(48.8584, Config.userLat, 1e-9);
        assertEquals(10, recycler.getAdapter().getItemCount());
        assertEquals("Page post 10", subjectAt(0));
        // The post and the reader share coordinates, so the distance is zero.
        assertEquals("0.0 km", text(page(0), R.id.location));

        String newest = newPost("Newest post");
        refresh();
        assertTrue(TestServer.idleUntil(() -> page(0) != null && "Newest post".equals(subjectAt(0))));
        // A refresh replaces the first page rather than adding to it, so the feed still holds ten
        // rows.
        assertEquals(10, recycler.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_layout)).isRefreshing());
        likes(0, newest);

        // Reaching row 9 of ten makes the feed ask for the next page.
        recycler.scrollToPosition(9);
        assertTrue(TestServer.idleUntil(() -> recycler.getAdapter().getItemCount() > 10));
        // The last page asks for the page after it (the spinner shows until the reply); that reply
        // leaves the page's buttons working.
        int last = recycler.getAdapter().getItemCount() - 1;
        recycler.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.idleUntil(() -> home.findViewById(R.id.spin_kit).getVisibility() == View.GONE));
        // Offset 1 is the second page as the app asks for it. Subjects come back URL-encoded,
        // hence the decode.
        JSONArray second = TestServer.call("getAllPost", "", "userId", me, "offset", "1", "page", "latest").getJSONArray("FLYPOST_APP");
        for (int i = 0; i < second.length(); i++) {
            if (URLDecoder.decode(second.getJSONObject(i).getString("subject"), "UTF-8").equals(subjectAt(last))) {
                likes(last, second.getJSONObject(i).getString("id"));
                // One match is enough; running through the page without one fails the test.
                return;
            }
        }
        throw new AssertionError("the last page's post is not on the second page");
    }

    /** After the frames that lay out the last reply, the page's heart likes the post. */
    private void likes(int position, String id) {
        // One second of looper time lets pending frames lay out the row before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Resetting first keeps an older "You liked this post" toast from ending the wait early.
        ShadowToast.reset();
        page(position).findViewById(R.id.like_layout).performClick();
        assertTrue(TestServer.idleUntil(() -> "You liked this post".equals(ShadowToast.getTextOfLatestToast())));
        // post queries as the reader, so liked reports this user's like.
        assertEquals("YES", post(id).optString("liked"));
    }

    @Test
    public void deniedPermissionOrProviderOffLoadsNothing() throws Exception {
        // Without a grant, setup ends in a permission request.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recycler = home.findViewById(R.id.recycler_post);
        assertArrayEquals(LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the system permission dialog as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        answerPermission(PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        // The permission was denied, so no adapter is set and nothing is loaded.
        assertNull(recycler.getAdapter());

        // Both providers are off and permission is then granted, so the app shows the enable-GPS
        // dialog instead of loading.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recycler = home.findViewById(R.id.recycler_post);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(LOCATION);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("please enable gps"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the location settings screen; the feed still has no adapter.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(recycler.getAdapter());

        // A refresh with the providers still off shows a new dialog rather than the old one.
        refresh();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void watchingAPostCountsTheView() throws Exception {
        String id = newPost("Watch me");
        // The feed waits for the permission until the Followings tab has its replies: one laid out
        // between the countdown's start and its first tick moves the clock a frame and shows "4".
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(TestServer.idleUntil(() -> home.findViewById(R.id.progressbar1).getVisibility() == View.GONE
                && home.findViewById(R.id.progressbar2).getVisibility() == View.GONE));
        shadowOf(app).grantPermissions(LOCATION);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        showsFeed();
        TextView watched = page(0).findViewById(R.id.watched_or_not);
        // The countdown starts at 5 on the first row.
        assertEquals("5", watched.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds it reads below 4 and is still blue.
        assertTrue(Integer.parseInt(watched.getText().toString()) < 4);
        assertEquals(home.getColor(R.color.blue_700), watched.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After six seconds in total the count has run out, the label is green and the row's view
        // count reads 1.
        assertEquals("WATCHED", watched.getText().toString());
        assertEquals(home.getColor(R.color.green_700), watched.getCurrentTextColor());
        assertEquals("1", text(page(0), R.id.view_txt));
        // The server's count is updated by a separate request, so the check waits for it.
        assertTrue(TestServer.idleUntil(() -> "1".equals(post(id).optString("view"))));
        assertEquals("YES", post(id).getString("watched"));
    }

    @Test
    public void likeThenUnlikeFollowsTheServer() throws Exception {
        String id = newPost("Like me");
        openLatest();
        ImageView heart = page(0).findViewById(R.id.like_image);
        // getCreatedFromResId tells which drawable resource the heart was last set from.
        assertEquals(R.drawable.ic_heart_dislike, shadowOf(heart.getDrawable()).getCreatedFromResId());
        likes(0, id);
        assertEquals(R.drawable.ic_heart_like, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", post(id).getString("totalLikes"));

        // A second click on the same heart unlikes the post.
        page(0).findViewById(R.id.like_layout).performClick();
        assertTrue(TestServer.idleUntil(() -> "You unliked this post".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.ic_heart_dislike, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("NO", post(id).getString("liked"));
        assertEquals("0", post(id).getString("totalLikes"));
    }

    @Test
    public void shareOpensTheShareSheetAndCountsTheShare() throws Exception {
        String id = newPost("Share me");
        openLatest();
        page(0).findViewById(R.id.shared_layout).performClick();
        // The share click starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Config.VIEW_POST_LINK + id, share.getStringExtra(Intent.EXTRA_TEXT));
        // The share is counted on the server by its own request, so the check waits.
        assertTrue(TestServer.idleUntil(() -> "1".equals(post(id).optString("share"))));
    }

    @Test
    public void giftMovesPointsUnlessTooFew() throws Exception {
        newPost("Gift me");
        openLatest();
        // Balances before the gift, read from the server.
        long mine = points(me), theirs = points(author);
        page(0).findViewById(R.id.gift_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift dialog is found by the tag "TAG" it is shown under.
        DialogFragment gift = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TAG");
        assertEquals(authorName, ((TextView) gift.getDialog().findViewById(R.id.user_name)).getText().toString());
        gift.getDialog().findViewById(R.id.send_gift1).performClick();
        assertTrue(TestServer.idleUntil(() -> ("You sent 20 Coins to " + authorName).equals(ShadowToast.getTextOfLatestToast())));
        // send_gift1 moves 20 points from the reader to the author.
        assertEquals(mine - 20, points(me));
        assertEquals(theirs + 20, points(author));

        // This leaves the reader exactly 5 points. With a starting balance of 100, the first gift
        // leaves 80, and this gift of 75 leaves 5.
        TestServer.call("sendGiftsToServer", "sendGiftsToServer", "authorId", author, "userId", me, "giftValue", String.valueOf(mine - 25));
        gift.getDialog().findViewById(R.id.send_gift0).performClick();
        assertTrue(TestServer.idleUntil(() -> "You do not have enough points".equals(ShadowToast.getTextOfLatestToast())));
        // send_gift0 is refused at 5 points, and the balance stays the same.
        assertEquals(5, points(me));
    }

    private String newPost(String subject) throws Exception {
        // Each text post uses the device's coordinates and the type world.
        TestServer.call("createNewPost", "new Post", "userId", author, "postedFileUrl", "null", "mediaType", "null",
                "postEmotion", "happy", "postSubject", subject, "location", "Paris", "latitude", "48.8584",
                "longitude", "2.2945", "postedArea", "20000", "postType", "world", "catId", "1");
        // The author's list is taken to start with the newest post, so index 0 is the one just
        // made.
        return TestServer.call("getAllPostByUserId", "", "userId", author).getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
    }

    private void openLatest() {
        // Granted before the activity is built, so setup finds the permission already held.
        shadowOf(app).grantPermissions(LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        showsFeed();
    }

    private void showsFeed() {
        recycler = home.findViewById(R.id.recycler_post);
        // The feed counts as shown once the adapter is set and row 0 is laid out.
        assertTrue(TestServer.idleUntil(() -> recycler.getAdapter() != null && page(0) != null));
    }

    /** The pull-down gesture's end: Robolectric runs no view animation to its end, which is where the widget notifies. */
    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_layout);
        // mListener is private, so reflection reaches the same callback the widget would call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, so the later isRefreshing check shows the app's handler cleared it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private View page(int position) {
        // Null while that row is not laid out, which the waits use as a condition.
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private String subjectAt(int position) {
        return text(page(position), R.id.post_details);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JSONObject post(String id) {
        // post runs inside BooleanSupplier lambdas, which cannot throw checked exceptions, so
        // failures are rethrown as IllegalStateException.
        try {
            return TestServer.call("fetchPostDetails", "", "postId", id, "userId", me).getJSONArray("FLYPOST_APP").getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long points(String user) throws Exception {
        return TestServer.call("fetchUserProfile", "", "userId", user).getJSONArray("FLYPOST_APP").getJSONObject(0).getLong("points");
    }

    /** A post about 1.11 km north of the fix still shows its distance with a German device locale. */
    @Test
    public void listsAFractionalDistanceInAGermanLocale() throws Exception {
        // 48.8684 is 0.01 degree north of the device; at about 111.2 km per degree that is 1.11
        // km.
        TestServer.call("createNewPost", "new Post", "userId", author, "postedFileUrl", "null", "mediaType", "null",
                "postEmotion", "happy", "postSubject", "Up the road", "location", "Paris", "latitude", "48.8684",
                "longitude", "2.2945", "postedArea", "20000", "postType", "world", "catId", "1");
        Locale locale = Locale.getDefault();
        // German formatting writes a decimal comma, yet the assert expects a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            openLatest();
            assertEquals("Up the road", subjectAt(0));
            assertEquals("1.11 km", text(page(0), R.id.location));
        } finally {
            // Restored in finally, so later tests keep the original default locale.
            Locale.setDefault(locale);
        }
    }

    /** A failed next page hides the spinner, and reaching the end again asks for that page again. */
    @Test
    public void failedNextPageHidesTheSpinnerAndPagingResumes() throws Exception {
        for (int i = 0; i < 11; i++) {
            newPost("Offline post " + i);
        }
        openLatest();
        View spinner = home.findViewById(R.id.spin_kit);
        // Two seconds of looper time let the first page's spinner finish hiding before the server
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, spinner.getVisibility());
        TestServer.SERVER.stop();
        try {
            recycler.scrollToPosition(9);
            // The next-page request fails, and the spinner must still end hidden.
            assertTrue(TestServer.idleUntil(() -> page(9) != null && spinner.getVisibility() == View.GONE));
        } finally {
            TestServer.restart();
        }
        // The restarted server is a new instance, so both users sign in again and new posts give
        // it a second page.
        author = TestServer.signIn(app, authorName);
        me = TestServer.signIn(app, "Reader" + System.nanoTime());
        for (int i = 0; i < 11; i++) {
            newPost("Back post " + i);
        }
        // Going back to the top and then down to row 9 again must send the page request a second
        // time.
        recycler.scrollToPosition(0);
        assertTrue(TestServer.idleUntil(() -> page(0) != null));
        recycler.scrollToPosition(9);
        assertTrue(TestServer.idleUntil(() -> recycler.getAdapter().getItemCount() > 10));
    }

    /** Leaving during a video's countdown: no tick reaches the gone fragment, and every player is released. */
    @Test
    public void leavingStopsTheCountdownAndReleasesThePlayers() throws Exception {
        List<MediaPlayer> players = MyPostActivityTest.players(0);
        newPost("After the clip");
        // The clip is posted last, so it is the first row.
        TestServer.call("createNewPost", "new Post", "userId", author, "postedFileUrl", Config.BASE_URL + "clip.mp4",
                "mediaType", "video", "postEmotion", "happy", "postSubject", "Clip", "location", "Paris",
                "latitude", "48.8584", "longitude", "2.2945", "postedArea", "20000", "postType", "world", "catId", "1");
        shadowOf(app).grantPermissions(LOCATION);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        showsFeed();
        TextView watched = page(0).findViewById(R.id.watched_or_not);
        assertTrue(TestServer.idleUntil(() -> watched.getText().toString().matches("\\d+")));
        // Two players were made for the feed, and each must end up released.
        assertEquals(2, players.size());
        controller.pause().stop().destroy();
        // 61 seconds of looper time run any countdown ticks and player callbacks still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** The user's answer to the last permission request, as the system hands it back. */
    private void answerPermission(int result) {
        // Uses the last request's code, with one result per permission in LOCATION.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, LOCATION, new int[]{result, result});
    }

    /** Pages made before they are bound, as the list makes the next pages ahead: each shows or hides its own player. */
    @Test
    @SuppressWarnings("unchecked")
    public void eachPageShowsItsOwnPlayer() throws Exception {
        // The video post is made first, so it sits at row 1 under the newer sticker post at row 0.
        TestServer.call("createNewPost", "new Post", "userId", author, "postedFileUrl", Config.BASE_URL + "img/viewmore.png",
                "mediaType", "video", "postEmotion", "happy", "postSubject", "Video page", "location", "Paris",
                "latitude", "48.8584", "longitude", "2.2945", "postedArea", "20000", "postType", "world", "catId", "1");
        newPost("Sticker page");
        openLatest();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
        // Both holders of view type 1 are made before any binding, as the list does for rows
        // ahead.
        RecyclerView.ViewHolder video = adapter.createViewHolder(recycler, 1);
        RecyclerView.ViewHolder sticker = adapter.createViewHolder(recycler, 1);
        // Binding in reverse of creation order checks that each holder's player follows its own
        // post.
        adapter.bindViewHolder(video, 1);
        adapter.bindViewHolder(sticker, 0);
        assertEquals("Video page", text(video.itemView, R.id.post_details));
        assertEquals(View.VISIBLE, video.itemView.findViewById(R.id.playerview).getVisibility());
        assertEquals(View.GONE, sticker.itemView.findViewById(R.id.playerview).getVisibility());
    }

    /** Each refresh builds a new list adapter; they share one request queue. */
    @Test
    public void refreshesShareOneRequestQueue() throws Exception {
        newPost("Refresh me");
        openLatest();
        RecyclerView.Adapter<?> first = recycler.getAdapter();
        long queues = queues();
        refresh();
        // Waits until the refreshed adapter has replaced the first and row 0 is laid out.
        assertTrue(TestServer.idleUntil(() -> recycler.getAdapter() != first && page(0) != null));
        assertEquals(queues, queues());
    }

    /** The device turned while the gift dialog shows: the screen is rebuilt, and the dialog, left with no post to gift for, closes. */
    @Test
    public void giftDialogClosesWhenTheScreenIsRebuilt() throws Exception {
        newPost("Turn me");
        shadowOf(app).grantPermissions(LOCATION);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        showsFeed();
        page(0).findViewById(R.id.gift_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("TAG") instanceof DialogFragment);
        // recreate destroys and rebuilds the activity, as a configuration change does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt activity's fragment manager must hold no gift dialog.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("TAG"));
    }
}
