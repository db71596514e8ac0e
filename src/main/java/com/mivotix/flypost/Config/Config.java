/*
 * Holds app-wide settings as static fields: each web address is BASE_URL plus a path, and BASE_URL
 * comes from the flypost.base_url system property or a default, read once when the class loads, so
 * the property must be set before first use. The non-final fields are shared mutable state that
 * any code can overwrite.
 */
package com.mivotix.flypost.Config;

import com.mivotix.flypost.R;

public class Config {

    public static final int DEFAULT_THEME = R.style.Theme1;
    public static final String BASE_URL = System.getProperty("flypost.base_url", "https://app.example/");

    public static final String TERMS_OF_USE = BASE_URL + "terms-of-use.html";
    public static final String PRIVACY_POLICY = BASE_URL + "privacy-policy.html";
    public static final String TERMS_OF_SERVICES = BASE_URL + "terms-of-service.html";
    public static final String COPYRIGHT = BASE_URL + "copyright.html";
    public static final String HELP = BASE_URL + "help";
    /**
     * The post id is appended directly, so id 42 gives BASE_URL + "view_post.php?postId=42".
     */
    public static final String VIEW_POST_LINK = BASE_URL + "view_post.php?postId=";
    public static final String PROFILE_PAGE_VIEWMORE = BASE_URL + "img/viewmore.png";

    //Dont add "/" at last
    public static final String API_URL = BASE_URL + "api_debug.php";
    public static final String API_JSON_ARRAY_NAME = "FLYPOST_APP";
    public static final String API_USERNAME = "FlyPost";
    public static final String API_PASSWORD = "API_PASSWORD_PLACEHOLDER";
    public static final String API_SUCCESS = "success";
    public static final String API_MESSAGE = "message";
    public static final String RESPONSE_OK="OK";


    /**
     * These are not final and not set here, so both read 0.0 until other code stores a location.
     */
    public static double userLat, userLong;

    public static final long USER_STATUS_TIME = 20000;
    public static final long USER_ONLINE_STATUS_TIME = 10000;

    public static final int NOTIFICATION_INCREMENT_ID = 1;

    public static boolean userIsOnView = false;

    public static long IMAGE_VIEW_TIMEOUT = 5000;

    public static final String AD_TYPE_INTERSTITIAL = "Interstitial";
    public static final String AD_TYPE_REWARD = "Rewarded Video";

    public static final int TYPE_POST = 1;
    public static final int TYPE_AD = 2;

    public static final String[] wallets = {"Bitcoin", "Litecoin", "Ethereum", "Paypal", "Mobile Recharge"};

}
