/*
 * Checks HomeActivity's welcome dialog, a DialogFragment tagged "welcome" that is shown when
 * Variables.app_opening_message is not empty. Before each test a new user signs in under a name
 * made unique with System.nanoTime, and Picasso's provider is set up so the dialog's image can
 * load. The tests cover the server's own message and image, the case with no message, and the
 * dialog after the activity is recreated.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.PicassoProvider;
import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.Variables;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void signedIn() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Home" + System.nanoTime());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void showsTheServersWelcomeMessageUntilClosed() throws Exception {
        // The server's first settings entry supplies the message and image, which are copied into
        // Variables before the screen is built.
        JSONObject settings = TestServer.call("getAppSettings", "").getJSONArray("FLYPOST_APP").getJSONObject(0);
        Variables.app_opening_message = settings.getString("app_opening_message");
        Variables.app_opening_image = settings.getString("app_opening_image");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DialogFragment welcome = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("welcome");
        Dialog dialog = welcome.getDialog();
        assertTrue(dialog.isShowing());
        // The server's message is expected to appear as "Welcome to FlyPost!".
        assertEquals("Welcome to FlyPost!", ((TextView) dialog.findViewById(R.id.startup_text)).getText().toString());
        ImageView image = dialog.findViewById(R.id.startup_image);
        // Picasso's dispatcher delays on the Robolectric clock, so the clock is moved on while it loads.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives Picasso's background threads time to decode; the loop
            // stops after 100 rounds, and the assert then fails.
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        dialog.findViewById(R.id.close_btn).performClick();
        // Dismissal is waited for, not assumed, before checking that the fragment is gone.
        assertTrue(TestServer.idleUntil(() -> !dialog.isShowing()));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("welcome"));
    }

    @Test
    public void noMessageNoDialog() {
        Variables.app_opening_message = "";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("welcome"));
    }

    /** The device turned while the welcome shows: the rebuilt screen shows one welcome, which closes on its button. */
    @Test
    public void welcomeMessageAfterTheScreenIsRebuilt() {
        // "%20" in the message is expected to show as a space in the dialog.
        Variables.app_opening_message = "Hello%20again";
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the controller returns the new activity, and the restored fragment is
        // looked up on that one.
        HomeActivity home = controller.get();
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("welcome")).getDialog();
        assertEquals("Hello again", ((TextView) dialog.findViewById(R.id.startup_text)).getText().toString());
        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("welcome"));
    }
}
