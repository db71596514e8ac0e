/*
 * Holds process-wide static state: the current user's id, name and picture, request-code
 * constants, two shared date formats, pieces of GIF addresses, and many string settings for
 * points, uploads and ads. The mutable fields start as null and get values only by assignment, so
 * reads before that see null. All settings are strings, so numeric ones must be parsed by the code
 * that uses them.
 */
package com.mivotix.flypost.Utli;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Variables {

    public static String user_id;
    public static String user_name;
    public static String user_pic;

    /**
     * Four distinct request codes, plus Pick_video_from_gallery below, so a result callback can
     * tell requests apart by value.
     */
    public static final int permission_camera_code = 786;
    public static final int permission_write_data = 788;
    public static final int permission_Read_data = 789;
    public static final int permission_Recording_audio=790;

    public static final int Pick_video_from_gallery =791;

    public static String tag="FLYPOST";
    /**
     * Day-month-year with 24-hour time and a numeric zone offset such as +0000; df2 drops the
     * seconds. SimpleDateFormat keeps mutable parse state, so these shared instances must not be
     * used from several threads at once.
     */
    public static final SimpleDateFormat df=new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZ", Locale.ENGLISH);
    public static final SimpleDateFormat df2=new SimpleDateFormat("dd-MM-yyyy HH:mmZZ", Locale.ENGLISH);
    public static String gif_api_key1="YOUR_GIPHY_API_KEY";

    /**
     * Each prefix ends in a path segment and each suffix starts with a slash, so a media id goes
     * between them. The chat pair differs only in the file name, 200w instead of 100w.
     */
    public static final String gif_firstpart="https://media.giphy.com/media/";
    public static final String gif_secondpart="/100w.gif";

    public static final String gif_firstpart_chat="https://media.giphy.com/media/";
    public static final String gif_secondpart_chat="/200w.gif";

    public static String location_post;



    // coins
    public static String enable_create_new_post;
    public static String currency_name;
    public static String currency_sign;
    public static String points_name;
    public static String image_sharing_points;
    public static String video_sharing_points;
    public static String daily_login_points;
    public static String user_signup_points;
    public static String invite_user_points;
    public static String image_upload_points;
    public static String video_upload_points;
    public static String enable_create_world_post;
    public static String enable_daily_login_points;
    public static String comments_on_any_post_points;
    public static String like_on_any_post_points;
    /**
     * Like the other point settings, this is stored as text; code converting points to currency
     * must parse it first.
     */
    public static String points_to_currency;
    public static String min_withdrawal_points;
    public static String user_video_view_points;
    public static String user_image_view_points;
    public static String author_points_per_video_view;
    public static String author_points_per_image_view;
    // video
    public static String video_upload_size;
    public static String photo_upload_size;
    public static String min_video_upload_duration;
    public static String max_video_upload_duration;
    // advertisement
    public static String enable_ad;
    public static String ad_type;
    public static String ad_after_how_many_post;
    public static String enable_banner;
    public static String enable_native;
    public static String enable_interstitial;
    public static String banner_ad_id;
    public static String native_ad_id;
    public static String video_ad_id;
    public static String interstitial_ad_id;
    //other variables
    public static String app_opening_image;
    public static String app_opening_message;
    public static String message_from_admin;

}
