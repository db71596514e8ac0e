/*
 * Tests sign-in through WizardActivityNew against TestServer. A trimmed name is sent, the returned
 * id and the name are stored in LoginPreferences and Variables.user_id, and HomeActivity starts.
 * Once an id is stored, a new wizard skips its form and forwards at once, while a blank name gives
 * a toast and queues no request.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Variables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityNewTest {

    private LoginPreferences login;

    @Before
    public void signedOut() {
        TestServer.SERVER.getPort();
        login = LoginPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Without a stored id the wizard shows its form rather than forwarding.
        login.removePreferences("id");
    }

    @Test
    public void signsInWithNameThenGoesStraightHome() throws Exception {
        String name = "Wizard" + System.nanoTime();
        WizardActivityNew wizard = Robolectric.buildActivity(WizardActivityNew.class).setup().get();
        ((EditText) wizard.findViewById(R.id.edit_user_name)).setText("  " + name + " ");
        // The name was typed with surrounding spaces and must be stored trimmed.
        wizard.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(TestServer.idleUntil(wizard::isFinishing));
        assertEquals(HomeActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // Signing in again with the same name returns the id the server gave the wizard, which the
        // stored values are checked against.
        String id = TestServer.call("signInUser", "signInUser", "userName", name).getJSONArray("FLYPOST_APP").getJSONObject(0).getString("id");
        assertEquals(id, login.getPreferences("id"));
        assertEquals(name, login.getPreferences("name"));
        assertEquals(id, Variables.user_id);

        // Cleared so the next checks prove the wizard reloads it from preferences.
        Variables.user_id = null;
        WizardActivityNew again = Robolectric.buildActivity(WizardActivityNew.class).setup().get();
        assertTrue(again.isFinishing());
        // No sign-in button exists, so the form was never shown.
        assertNull(again.findViewById(R.id.btn_sign_in));
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(id, Variables.user_id);
    }

    @Test
    public void emptyNameIsRefusedWithoutRequest() {
        WizardActivityNew wizard = Robolectric.buildActivity(WizardActivityNew.class).setup().get();
        ((EditText) wizard.findViewById(R.id.edit_user_name)).setText("   ");
        wizard.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        int[] queued = {0};
        // The filter counts each queued request and returns false, so nothing is cancelled; a
        // count of 0 means no request was sent.
        wizard.requestQueue.cancelAll(request -> queued[0]++ < 0);
        assertEquals(0, queued[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(wizard).getNextStartedActivity());
        // An absent id reads back as the empty string.
        assertEquals("", login.getPreferences("id"));
    }
}
