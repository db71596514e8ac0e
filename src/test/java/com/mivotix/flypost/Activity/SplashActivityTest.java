package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsSettingsThenOpensWizard() {
        TestServer.SERVER.getPort();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServer.idleUntil(() -> Variables.points_name != null));
        assertEquals(Variables.points_name, OtherPreferences.getInstance(splash).getPreferences("points_name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WizardActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
