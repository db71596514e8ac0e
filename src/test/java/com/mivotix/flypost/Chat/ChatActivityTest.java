/*
 * Follows a chat push message from FlypostFirebaseMessagingService into ChatActivity. The service
 * builds a notification from the message data. The test takes the last intent of that
 * notification's content intent stack, starts ChatActivity with it, and checks the partner's name,
 * the picture loaded through Picasso and the back button.
 */
package com.mivotix.flypost.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.services.FlypostFirebaseMessagingService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatNotificationOpensWithPartnersNameAndPicture() throws Exception {
        TestServer.SERVER.getPort();
        // Picasso takes its context from this provider, so it must exist before the image is
        // loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FlypostFirebaseMessagingService service = Robolectric.buildService(FlypostFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("notification_type", "chat");
        // URL-encoded; the toolbar must show it decoded as "Lena Fischer".
        data.putString("title", "Lena%20Fischer");
        data.putString("message", "hello");
        data.putString("imageLink", Config.PROFILE_PAGE_VIEWMORE);
        data.putString("senderId", "2");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        // The content intent carries a stack of intents, and the last one is the screen on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, stack[stack.length - 1]).setup().get();
        assertEquals("Lena Fischer", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView picture = chat.findViewById(R.id.chat_user_image);
        // Picasso loads off the main thread, so each round advances the looper and sleeps briefly,
        // for at most 100 rounds, until the picture arrives.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        chat.findViewById(R.id.btn_back).performClick();
        assertTrue(chat.isFinishing());
    }
}
