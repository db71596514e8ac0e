/*
 * Drives FlypostFirebaseMessagingService.onMessageReceived under Robolectric and checks the
 * notifications it posts. Each test feeds key/value string pairs through receive, which packs them
 * into a Bundle-backed RemoteMessage. find then picks a posted notification from the shadow
 * NotificationManager by title prefix, and opens reads the intent a tap on it would launch. setUp
 * builds the service, stores user id 500, switches every kind's preference on and fixes the user's
 * position at 10, 20, so each test starts with all kinds enabled.
 */
package com.mivotix.flypost.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.mivotix.flypost.Activity.HomeActivity;
import com.mivotix.flypost.Activity.MyPostActivity;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Chat.ChatActivity;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FlypostFirebaseMessagingServiceTest {

    /**
     * Each name plus "Notification" is the preference key for that kind's on/off switch, as setUp
     * and the second test write them.
     */
    private static final String[] KINDS = {"post", "comment", "like", "share"};

    private FlypostFirebaseMessagingService service;
    private LoginPreferences loginPreferences;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Reading the static SERVER initializes TestServer before the service is built.
        TestServer.SERVER.getPort();
        service = Robolectric.buildService(FlypostFirebaseMessagingService.class).create().get();
        loginPreferences = LoginPreferences.getInstance(service);
        loginPreferences.savePreferences("id", "500");
        for (String kind : KINDS) {
            loginPreferences.savePreferences(kind + "Notification", true);
        }
        // With Config.userLat 10 and userLong 20, a post sent from 10.01, 20 lies 0.01 degree of
        // latitude away, about 1.11 km, the distance the post titles are expected to carry.
        OtherPreferences.getInstance(service).savePreferences("location_post", "1");
        Config.userLat = 10;
        Config.userLong = 20;
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void showsEachKindAsTheCodeBuildsIt() {
        // MyPostActivity is started before the admin message, and the test then waits through
        // TestServer.idleUntil for the decoded message "Server news" to appear as a toast.
        Robolectric.buildActivity(MyPostActivity.class,
                new Intent().putExtra("userId", "0")).setup().get();
        receive("notification_type", "admin", "title", "Hello%20all", "message", "Server%20news",
                "imageLink", Config.PROFILE_PAGE_VIEWMORE, "webLink", "");
        assertTrue(TestServer.idleUntil(() -> "Server news".equals(ShadowToast.getTextOfLatestToast())));
        // Titles and messages arrive URL-encoded and are shown decoded: "Hello%20all" becomes
        // "Hello all".
        assertEquals(HomeActivity.class.getName(), opens("Hello all").getComponent().getClassName());
        assertNotNull(find("Hello all").extras.getParcelable(Notification.EXTRA_PICTURE));

        receive("notification_type", "silent", "title", "Quiet", "message", "Shh", "imageLink", "",
                "webLink", "https://flypost.example/news");
        // With an empty imageLink and a webLink, the tap opens an intent whose data is the web
        // link.
        assertEquals("https://flypost.example/news", opens("Quiet").getDataString());

        receive(post("post", "101", "7", "image", "New%20post"));
        receive(post("post", "102", "7", "null", "Second%20post"));
        receive(post("comment", "103", "7", "null", "Bob%20commented"));
        receive(post("like", "104", "7", "video", "Bob%20liked"));
        // The share comes from user 500, the saved own id, and is still shown; only own likes and
        // comments are dropped, as the second test checks.
        receive(post("share", "105", "500", "null", "Shared"));
        // Only the "post" kind gains " from 1.11 km"; comment, like and share keep their titles.
        // Loop index i maps to post ids 101 to 105.
        String[] titles = {"New post from 1.11 km", "Second post from 1.11 km", "Bob commented", "Bob liked", "Shared"};
        for (int i = 0; i < titles.length; i++) {
            Intent intent = opens(titles[i]);
            assertEquals(PostDetailsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("10" + (i + 1), intent.getStringExtra("id"));
        }
        assertEquals("Post text", find("Bob liked").extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        receive("notification_type", "chat", "title", "Alice", "message", "hi%21", "imageLink",
                Config.PROFILE_PAGE_VIEWMORE, "senderId", "2");
        receive("notification_type", "chat", "title", "Carol", "message", "yo", "imageLink", "", "senderId", "3");
        assertEquals("hi!", find("Alice").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent chat = opens("Carol");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A chat opens ChatActivity with senderId as user_id and the title as user_name.
        assertEquals("3", chat.getStringExtra("user_id"));
        assertEquals("Carol", chat.getStringExtra("user_name"));
        assertEquals("2", opens("Alice").getStringExtra("user_id"));
        // The admin and silent messages, five posts and two chats make 9.
        assertEquals(9, notifications.size());
    }

    @Test
    public void switchedOffKindsAndOwnLikesAndCommentsAreNotShown() {
        // For each kind switched off, all four kinds are sent and only the matching kind must be
        // missing: 16 sends minus 4 hidden leave 12.
        for (String off : KINDS) {
            loginPreferences.savePreferences(off + "Notification", false);
            for (String kind : KINDS) {
                // Every send uses post id 200, yet each shown one stays a separate notification,
                // which the count of 12 depends on.
                receive(post(kind, "200", "7", "null", off + "-off-" + kind));
                assertEquals(off + " off, " + kind, kind.equals(off), find(off + "-off-" + kind) == null);
            }
            loginPreferences.savePreferences(off + "Notification", true);
        }
        // Likes and comments from user 500 are dropped, so the total stays 12.
        receive(post("like", "201", "500", "null", "own-like"));
        receive(post("comment", "202", "500", "null", "own-comment"));
        assertNull(find("own-like"));
        assertNull(find("own-comment"));
        assertEquals(12, notifications.size());
    }

    /** Job 21 on a device whose locale writes decimals with a comma: the post notification still shows. */
    @Test
    public void showsAPostNotificationUnderACommaDecimalLocale() {
        // Saved here and restored in finally so later tests don't run under the German locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            receive(post("post", "106", "7", "null", "Komma"));
            // Under GERMANY a locale-sensitive format would write 1,11; the title must still read
            // 1.11 km.
            assertNotNull(find("Komma from 1.11 km"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Builds the key/value pairs of a post-type message sent from 10.01, 20. "null" as mediaType
     * is a string, not a Java null.
     */
    private static String[] post(String type, String postId, String userId, String mediaType, String title) {
        return new String[]{"notification_type", type, "postId", postId, "userId", userId, "mediaType", mediaType,
                "postUrl", Config.PROFILE_PAGE_VIEWMORE, "vthumbs", Config.PROFILE_PAGE_VIEWMORE, "emoji", "happy",
                "icon", "", "title", title, "message", "Post%20text", "lat", "10.01", "long", "20", "area", "5"};
    }

    /**
     * Pairs must alternate key then value; an odd count fails on data[i + 1].
     */
    private void receive(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private Notification find(String title) {
        for (Notification n : notifications.getAllNotifications()) {
            // startsWith, not equals, so a post title is found without its " from 1.11 km" suffix.
            // Returns null when nothing matches.
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith(title)) {
                return n;
            }
        }
        return null;
    }

    private Intent opens(String title) {
        Notification n = find(title);
        assertNotNull(title, n);
        // The content intent may launch a stack of activities; the last saved one is the screen
        // the tap shows.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }
}
