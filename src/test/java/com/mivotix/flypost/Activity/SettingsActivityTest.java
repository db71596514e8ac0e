/*
 * Tests SettingsActivity against preferences held by the LoginPreferences and OtherPreferences
 * singletons. Each test starts and ends with the four notification keys and both theme keys
 * removed, so a switch state or saved theme cannot leak between tests. One test toggles switches,
 * picks the dark theme through the dialog and follows the activity as it recreates itself, then
 * opens both legal rows in WebViewActivity. The other checks which style each stored theme value
 * produces.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Preference keys behind the four notification switches.
     */
    private static final String[] SWITCHES = {"postNotification", "likeNotification", "shareNotification", "commentNotification"};

    private LoginPreferences login;
    private OtherPreferences other;

    @Before
    public void setUp() {
        // The port is discarded; the call only makes sure the shared TestServer is in place before
        // any activity starts.
        TestServer.SERVER.getPort();
        login = LoginPreferences.getInstance(RuntimeEnvironment.getApplication());
        other = OtherPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Also run from setUp, so values left by other test classes are cleared as well.
        forgetSettings();
    }

    @After
    public void forgetSettings() {
        for (String key : SWITCHES) {
            login.removePreferences(key);
        }
        other.removePreferences("theme");
        other.removePreferences("selectedTheme");
    }

    private static int themeOf(SettingsActivity activity) {
        // Reads the theme resource id the activity actually applied.
        return shadowOf(activity).callGetThemeResId();
    }

    @Test
    public void storesSwitchesAppliesThemeAndOpensLegalPages() {
        login.savePreferences("likeNotification", false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        SwitchCompat post = settings.findViewById(R.id.post_notification), like = settings.findViewById(R.id.like_notification);
        // No value is saved for postNotification, yet its switch shows on; likeNotification was
        // saved false beforehand.
        assertTrue(post.isChecked());
        assertFalse(like.isChecked());
        // Each click writes the new state straight to the preferences, since the asserts below
        // read them with no further step.
        post.performClick();
        like.performClick();
        assertFalse(login.getPreferencesBool("postNotification"));
        assertTrue(login.getPreferencesBool("likeNotification"));

        settings.findViewById(R.id.select_theme).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waits until the dialog's list has laid out its two theme choices before clicking the
        // second.
        assertTrue(TestServer.idleUntil(() -> dialog.getListView().getChildCount() == 2));
        shadowOf(dialog.getListView()).performItemClick(1);
        // Choosing a theme recreates the activity, so the controller hands out a new instance and
        // the checks below must use that one.
        assertTrue(TestServer.idleUntil(() -> controller.get() != settings));
        SettingsActivity recreated = controller.get();
        assertEquals("Theme Changed to Dark", ShadowToast.getTextOfLatestToast());
        assertEquals(1, other.getPreferencesTheme("theme"));
        assertEquals(R.style.Theme2, themeOf(recreated));
        assertEquals("Dark", ((TextView) recreated.findViewById(R.id.select_theme_txt)).getText().toString());

        // Parallel to pages: each row must open WebViewActivity titled with its string and loading
        // its Config URL.
        int[] rows = {R.id.privacy_policy, R.id.help};
        String[][] pages = {{Config.PRIVACY_POLICY, recreated.getString(R.string.privacy_policy)}, {Config.HELP, recreated.getString(R.string.help)}};
        for (int i = 0; i < rows.length; i++) {
            recreated.findViewById(rows[i]).performClick();
            Intent next = shadowOf(recreated).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(pages[i][0], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void savedThemeIndexAndDefaultMapToTheirStyles() {
        assertEquals(R.style.Theme1, themeOf(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
        // Values 0 and 1 select the two styles; a stored value that is neither, here the style id
        // itself, falls back to Theme1.
        int[][] saved = {{0, R.style.Theme1}, {1, R.style.Theme2}, {R.style.Theme1, R.style.Theme1}};
        for (int[] pair : saved) {
            other.savePreferences("theme", pair[0]);
            // A new activity is built after each value is saved.
            assertEquals(pair[1], themeOf(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
        }
    }
}
