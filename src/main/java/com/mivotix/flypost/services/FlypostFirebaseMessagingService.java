/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * notification_type key from the data map. Admin, chat and silent messages go straight to their
 * own builder. Every other type is treated as a post event: its picture, title and body are read
 * first, then passed to sendPostNotificationUrl only when the user's matching preference flag
 * allows it. Each builder registers its channel on Android 8 and later, fetches remote pictures
 * through getBitmapfromUrl, and posts a notification whose tap intent is built by a
 * TaskStackBuilder seeded with HomeActivity's parent stack.
 */
package com.mivotix.flypost.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.maps.android.SphericalUtil;
import com.mivotix.flypost.Activity.HomeActivity;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Chat.ChatActivity;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds preferences, the user id and the current notification id as fields. They are refilled or
 * overwritten on every message, so no value carries meaning from one message to the next.
 */
public class FlypostFirebaseMessagingService extends FirebaseMessagingService {

    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;
    /**
     * Id of the signed-in user. Comment and like events whose userId equals this value are not
     * shown.
     */
    String userId;
    /**
     * Id of the notification being built. The admin, silent and post builders overwrite it with a
     * fresh random value, so separate messages post separate notifications with distinct pending
     * intent request codes. The chat builder posts under the sender id instead.
     */
    int NOTIFICATION_ID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Preferences and the user id are read again for each message, so the checks below use the
        // values stored at the moment the message arrives.
        loginPreferences = LoginPreferences.getInstance(this);
        otherPreferences = OtherPreferences.getInstance(this);
        userId = loginPreferences.getPreferences("id");
        // Every branch below is chosen by comparing this value with fixed strings through equals.
        // Any type outside the seven compared values reaches the post path's field reads but
        // matches none of its four branches, so nothing is shown.
        String notification_type = remoteMessage.getData().get("notification_type");

        // These three types skip the post-specific fields and all preference checks, so they are
        // shown whatever the user's notification switches say.
        if (notification_type.equals("admin") || notification_type.equals("chat") || notification_type.equals("silent")) {

            if (notification_type.equals("admin")) {
                String message = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                String imageLink = remoteMessage.getData().get("imageLink");
                String webLink = remoteMessage.getData().get("webLink");

                sendAdminNotificaton(title, message, imageLink, webLink);
            } else if (notification_type.equals("chat")) {
                String message = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                String imageLink = remoteMessage.getData().get("imageLink");
                String senderId = remoteMessage.getData().get("senderId");
                sendChatNotificaton(title, message, imageLink, senderId);
            } else if (notification_type.equals("silent")) {
                String message = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                String imageLink = remoteMessage.getData().get("imageLink");
                String weblink = remoteMessage.getData().get("webLink");

                sendSilentNotification(title, message, imageLink, weblink);
            }
        } else {
            // Picks the big-picture source from mediaType. A video uses its thumbnail, an image
            // uses the post URL, and anything else gets the placeholder "emoji". In that last case
            // sendPostNotificationUrl never downloads the URL and uses a bundled drawable chosen
            // by the emoji key.
            String imageUrl;
            if (remoteMessage.getData().get("mediaType").equals("video")) {
                imageUrl = remoteMessage.getData().get("vthumbs");
            } else if (remoteMessage.getData().get("mediaType").equals("image")) {
                imageUrl = remoteMessage.getData().get("postUrl");
            } else {
                imageUrl = "emoji";
            }

            String itemId = remoteMessage.getData().get("postId");
            String title = remoteMessage.getData().get("title");
            String icon = remoteMessage.getData().get("icon");
            String body = remoteMessage.getData().get("message");
            String emoji = remoteMessage.getData().get("emoji");
            String mediaType = remoteMessage.getData().get("mediaType");

            // New-post events are shown only when the postNotification switch is on, and are then
            // filtered by distance from the user.
            if (notification_type.equals("post")) {
                boolean postNotification = loginPreferences.getPreferencesBool("postNotification");
                if (postNotification){
                    String lat = remoteMessage.getData().get("lat");
                    String lon = remoteMessage.getData().get("long");
                    String area = remoteMessage.getData().get("area");


                    // User position comes from the coordinates held in Config. The post position
                    // comes from the lat and long strings in the payload, which must parse as
                    // doubles.
                    LatLng userLocation = new LatLng(Config.userLat, Config.userLong);
                    LatLng postLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                    // Great-circle distance in metres on a spherical earth model.
                    Double distanceBetween = SphericalUtil.computeDistanceBetween(userLocation, postLocation);

                    // Metres to kilometres: 2500 m becomes 2.5.
                    distanceBetween = distanceBetween/1000;

                    DecimalFormat numberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // Rounds to at most two decimals by formatting and parsing back. For example,
                    // 3456.789 m becomes 3.456789 km, then "3.46", then 3.46. The US '.' separator
                    // keeps the formatted text parseable whatever the device locale.
                    double conv_dis = Double.parseDouble(numberFormat.format(distanceBetween));
                    // String.valueOf keeps at least one decimal, so a rounded 3.0 shows as "3.0
                    // km" and 3.46 as "3.46 km". The title then reads like "New post from 3.46
                    // km".
                    String distance = String.valueOf(conv_dis)+" km";
                    String newTitle = title +" from "+distance;

                    // Radius filter switch. The value "0" shows every post; any other stored value
                    // turns on the area check.
                    String location_post = otherPreferences.getPreferences("location_post");

                    if (location_post.equals("0")){
                        sendPostNotificationUrl(itemId, newTitle, imageUrl, icon, body,mediaType, emoji);
                    } else {
                        // Compares the rounded kilometre distance with the post's own area value.
                        // With area "5", a distance of 3.46 passes and 5.0 also passes because the
                        // test is inclusive. With area "3", a distance of 3.46 is dropped.
                        if (conv_dis <= Double.parseDouble(area)){
                            sendPostNotificationUrl(itemId, newTitle, imageUrl, icon, body,mediaType, emoji);
                        }
                    }
                }
            } else if (notification_type.equals("comment")) {
                boolean commentNotification = loginPreferences.getPreferencesBool("commentNotification");
                if (commentNotification) {
                    // Skips events the current user caused, by comparing the payload's userId with
                    // the stored id as strings.
                    if (!remoteMessage.getData().get("userId").equals(userId)){
                        sendPostNotificationUrl(itemId, title, imageUrl, icon, body,mediaType, emoji);
                    }
                }
            } else if (notification_type.equals("like")) {
                boolean likeNotification = loginPreferences.getPreferencesBool("likeNotification");
                if (likeNotification) {
                    if (!remoteMessage.getData().get("userId").equals(userId)){
                        sendPostNotificationUrl(itemId, title, imageUrl, icon, body,mediaType, emoji);
                    }
                }
            } else if (notification_type.equals("share")) {
                boolean shareNotification = loginPreferences.getPreferencesBool("shareNotification");
                if (shareNotification) {
                    // Unlike comments and likes, shares are not filtered by who caused them.
                    sendPostNotificationUrl(itemId, title, imageUrl, icon, body,mediaType, emoji);
                }
            }
        }
    }

    /**
     * Builds a post-related notification on the "post_notification" channel. The picture comes
     * from the network for video and image posts, or from a bundled emoji drawable otherwise. The
     * large icon is downloaded from the icon URL. A tap opens PostDetailsActivity with the post
     * id.
     */
    private void sendPostNotificationUrl(String postId, String title, String imageUrl, String icon, String message, String mediaType, String emoji) {
        // Fresh random id used both as the notification id and as the request code of the tap
        // intent.
        NOTIFICATION_ID = Tools.generateRandomInteger();
        Bitmap imageBitmap = null;
        // Video and image posts both download imageUrl, which the caller already set to the
        // thumbnail or the post URL.
        if (mediaType.equals("video")) {
            imageBitmap = getBitmapfromUrl(imageUrl);
        } else if (mediaType.equals("image")) {
            imageBitmap = getBitmapfromUrl(imageUrl);
        } else {
            // Maps each known emoji name to its drawable. An unrecognised or unmatched name leaves
            // imageBitmap null, and the notification is then shown without the big-picture style.
            if (emoji.equals("happy")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.happy_emoji);
            } else if (emoji.equals("laughing")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.laughing_emoji);
            } else if (emoji.equals("sad")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sad_emoji);
            }  else if (emoji.equals("angry")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.angry_emoji);
            } else if (emoji.equals("bored")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bored_emoji);
            } else if (emoji.equals("like")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.like_emoji);
            } else if (emoji.equals("dislike")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dislike_emoji);
            } else if (emoji.equals("love")) {
                imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.love_emoji);
            }
        }
        // Null when the download or decode fails, which triggers the bundled fallback large icon
        // below.
        Bitmap iconBitmap = getBitmapfromUrl(icon);

        Intent intent = new Intent(getApplicationContext(), PostDetailsActivity.class);
        // PostDetailsActivity receives the post id under the "id" extra.
        intent.putExtra("id", postId);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, intent, 0);

        Bitmap smalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.happy_emoji);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26 and later. Creating an existing channel again does not
        // reset its importance, lights or vibration once the system has it, so changing those
        // settings here needs a new channel id to reach devices that already registered it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("post_notification", "Post Notification", importance);
            notificationChannel.setDescription("This is Post Notification channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        // Title and body go through Tools.decodeStringUrl before display. Auto-cancel removes the
        // notification when it is tapped.
        NotificationCompat.Builder notificaton = new NotificationCompat.Builder(getApplicationContext(), "post_notification")
                .setSmallIcon(R.drawable.ic_lobby_black_24dp)
                .setContentTitle(Tools.decodeStringUrl(title))
                .setContentText(Tools.decodeStringUrl(message))
                .setAutoCancel(true);

        if (iconBitmap != null) {
            notificaton.setLargeIcon(iconBitmap);
        } else {
            notificaton.setLargeIcon(smalIcon);
        }
        // With a picture the notification expands to the big-picture style; without one it stays a
        // plain title-and-text notification.
        if (imageBitmap != null) {
            notificaton.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // addParentStack adds the parent chain declared for HomeActivity in the manifest, not
        // HomeActivity itself. The detail intent is then placed on top of that stack.
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_ONE_SHOT lets the intent be sent once. The random request code keeps pending
        // intents of different notifications from being matched to one another by the system.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT);
        notificaton.setContentIntent(resultPendingIntent);
        // Posting under a new random id adds a notification rather than replacing an earlier post
        // notification.
        notificationManager.notify(NOTIFICATION_ID, notificaton.build());
    }

    /**
     * Builds a high-importance broadcast-style notification on the "admin_notification" channel.
     * It optionally carries a big picture, and its tap opens either a web link or HomeActivity.
     */
    private void sendAdminNotificaton(String title, String message, String imageUrl, String weblink) {
        NOTIFICATION_ID = Tools.generateRandomInteger();
        Bitmap smalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Bitmap imageBitmap = null;
        // A null or empty link means no picture, and the network is not touched.
        if (imageUrl == null || imageUrl.isEmpty()) {

        } else {
            imageBitmap = getBitmapfromUrl(imageUrl);
        }

        Intent intent = null;
        // With a link, the tap sends a generic ACTION_VIEW intent for that URI, which the system
        // resolves to whatever app handles it. Otherwise the tap opens HomeActivity.
        if (weblink != null && !weblink.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Also hands the message text to in-app receivers listening for "message", on every
        // Android version.
        Intent newMessage = new Intent("message");
        newMessage.putExtra("message", Tools.decodeStringUrl(message));
        LocalBroadcastManager.getInstance(this).sendBroadcast(newMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("admin_notification", "Admin Notification", importance);
            notificationChannel.setDescription("This is Admin Notification channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder notificaton = new NotificationCompat.Builder(getApplicationContext(), "admin_notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Tools.decodeStringUrl(title))
                .setContentText(Tools.decodeStringUrl(message))
                .setAutoCancel(true);

        // The large icon is always the launcher icon here; only the optional big picture comes
        // from the payload.
        notificaton.setLargeIcon(smalIcon);
        if (imageBitmap != null) {
            notificaton.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);

        // One-shot pending intent keyed by the random id, as in the post builder.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT);
        notificaton.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificaton.build());
    }

    /**
     * Same flow as the admin builder: optional picture, link or HomeActivity as tap target, and a
     * local "message" broadcast. It posts on its own "silent_notification" channel instead.
     */
    private void sendSilentNotification(String title, String message, String imageUrl, String webLink) {
        NOTIFICATION_ID = Tools.generateRandomInteger();
        Bitmap smalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Bitmap imageBitmap = null;
        // No download happens for a null or empty link, leaving imageBitmap null and the
        // notification unexpanded.
        if (imageUrl == null || imageUrl.isEmpty()) {

        } else {
            imageBitmap = getBitmapfromUrl(imageUrl);
        }

        Intent intent = null;
        // Same tap target rule as the admin builder: a non-empty link opens through ACTION_VIEW,
        // otherwise HomeActivity.
        if (webLink != null && !webLink.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same local broadcast as the admin builder, sent before the notification is posted.
        Intent newMessage = new Intent("message");
        newMessage.putExtra("message", Tools.decodeStringUrl(message));
        LocalBroadcastManager.getInstance(this).sendBroadcast(newMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Low importance is what separates this channel from the admin one. The system shows
            // these notifications without sound or heads-up, even though lights and vibration are
            // configured on the channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("silent_notification", "Silent Notification", importance);
            notificationChannel.setDescription("This is Silent Notification channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder notificaton = new NotificationCompat.Builder(getApplicationContext(), "silent_notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Tools.decodeStringUrl(title))
                .setContentText(Tools.decodeStringUrl(message))
                .setAutoCancel(true);

        notificaton.setLargeIcon(smalIcon);
        if (imageBitmap != null) {
            notificaton.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_ONE_SHOT);
        notificaton.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificaton.build());
    }

    /**
     * Builds a chat notification whose tap opens ChatActivity for the sender. Notifications are
     * keyed by sender rather than by a random id.
     */
    private void sendChatNotificaton(String title, String message, String imageUrl, String senderId) {
        NOTIFICATION_ID = Tools.generateRandomInteger();
        Bitmap liconBitmap = null;

        // The image link is the sender's picture. It becomes the large icon and is also passed on
        // to ChatActivity.
        if (imageUrl == null || imageUrl.isEmpty()) {

        } else {
            liconBitmap = getBitmapfromUrl(imageUrl);
        }

        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("chat_notification", "Chat Notificaton", importance);
            notificationChannel.setDescription("This is Chat Notification Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificaton = new NotificationCompat.Builder(getApplicationContext(), "chat_notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Tools.decodeStringUrl(title))
                .setContentText(Tools.decodeStringUrl(message))
                .setAutoCancel(true);

        // liconBitmap stays null when no link is given or the download fails, leaving the
        // notification without a large icon.
        notificaton.setLargeIcon(liconBitmap);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(HomeActivity.class);

        // ChatActivity receives the sender id, the message title as the user name, and the raw
        // picture link.
        intent.putExtra("user_id", senderId);
        intent.putExtra("user_name", title);
        intent.putExtra("user_pic", imageUrl);
        stackBuilder.addNextIntent(intent);

        // Both the request code and the notification id are the sender id parsed as an int. A new
        // message from the same sender therefore replaces that sender's earlier notification
        // instead of adding another, which requires senderId to be a decimal integer string.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(senderId), PendingIntent.FLAG_ONE_SHOT);
        notificaton.setContentIntent(resultPendingIntent);
        notificationManager.notify(Integer.parseInt(senderId), notificaton.build());
    }

    /**
     * Blocking HTTP fetch that decodes the response body into a Bitmap. Any exception, including a
     * null or malformed URL or a network error, is printed and turned into null, so callers need
     * only a null check. decodeStream also returns null when the bytes are not a decodable image.
     */
    public Bitmap getBitmapfromUrl(String picUrl) {
        try {
            URL url = new URL(picUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Marks the connection for reading the response body, which is then streamed straight
            // into BitmapFactory without buffering the bytes first.
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
