package com.mivotix.flypost.Utli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Static helpers shared by the screens: theme, full screen, toasts, url encoding, media files and
 * notification ids.
 */
public class Tools {

    /**
     * Display names of the themes; SettingsActivity saves the chosen index under "theme".
     */
    public static final String[] themes = {"Light", "Dark"};
    /**
     * This must stay index-aligned with themes, because the saved index selects both the name and
     * the style.
     */
    private static final int[] themeStyles = {R.style.Theme1, R.style.Theme2};
    private static int notificationId = 0;

    /**
     * Must run before setContentView. Without a saved index the preference returns
     * Config.DEFAULT_THEME itself, which is not an index, so the default theme is used.
     */
    public static void AppTheme(Activity activity) {
        int theme = OtherPreferences.getInstance(activity).getPreferencesTheme("theme");
        activity.setTheme(theme >= 0 && theme < themeStyles.length ? themeStyles[theme] : Config.DEFAULT_THEME);
        // The window may already exist (hideSystemUI first), so give it this theme's background.
        TypedArray background = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        activity.getWindow().setBackgroundDrawable(background.getDrawable(0));
        background.recycle();
    }

    public static void hideSystemUI(Activity activity) {
        // With IMMERSIVE (not sticky), a swipe brings the bars back and they stay until this is
        // called again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void toastIconError(Context context, Activity activity, String text) {
        // Errors show for LENGTH_LONG; success and info toasts show for LENGTH_SHORT.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void toastIconSuccess(Context context, Activity activity, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastIconInfo(Context context, Activity activity, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String encodeStringUrl(String text) {
        try {
            // This is form encoding, so spaces become '+', e.g. "a b&c" becomes "a+b%26c". When
            // encoding throws, for example on null, the text comes back unchanged.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Text that is not url-encoded (a '%' not followed by hex, or null) comes back unchanged.
     */
    public static String decodeStringUrl(String text) {
        try {
            // A '+' decodes to a space, matching encodeStringUrl.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static void sharePost(Context context, String postId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The post id is appended directly to VIEW_POST_LINK with no separator.
        intent.putExtra(Intent.EXTRA_TEXT, Config.VIEW_POST_LINK + postId);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * The file path MediaStore holds for the Uri, else the Uri's own path (e.g. a file:// Uri).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex returns -1 when the provider has no DATA column, and then the Uri
            // path is used.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    /**
     * Size in MB; a missing file counts as 0.
     */
    public static double getFileSize(String path) {
        // 5,242,880 bytes gives 5.0.
        return new File(path).length() / (1024.0 * 1024.0);
    }

    /**
     * Duration in seconds.
     */
    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The retriever is released before parsing, so it is freed even when the duration is
        // missing and parseLong throws.
        release(retriever);
        // Milliseconds are truncated to whole seconds, e.g. 2999 gives 2.
        return Long.parseLong(duration) / 1000;
    }

    public static Bitmap getFirstFrame(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        // This may return null when no frame can be decoded.
        Bitmap frame = retriever.getFrameAtTime(0);
        release(retriever);
        return frame;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // release() declares IOException here; a failure is only logged.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new id on every call within the process, so each screen's progress notification keeps
     * its own.
     */
    public static synchronized int generateNotificationId() {
        // Ids grow by NOTIFICATION_INCREMENT_ID from 0, e.g. 1, 2, 3 with an increment of 1.
        // synchronized keeps two threads from getting the same id. The count restarts with the
        // process.
        notificationId += Config.NOTIFICATION_INCREMENT_ID;
        return notificationId;
    }

    public static int generateRandomInteger() {
        // The result is in the range 0 to Integer.MAX_VALUE - 1, so it is never negative.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view's window token is used, which belongs to the same
        // window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
