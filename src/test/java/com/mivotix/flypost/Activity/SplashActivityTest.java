/*
 * Tests SplashActivity's start-up request. On a good reply the points name is loaded into
 * Variables and preferences, and after a delay the wizard opens and the splash finishes. On an
 * error reply, or with no server, a toast appears and the splash stays.
 */
package com.mivotix.flypost.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivotix.flypost.TestServer;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Variables;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsSettingsThenOpensWizard() {
        TestServer.SERVER.getPort();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // points_name is filled only once the server reply arrives, so the test idles until then.
        assertTrue(TestServer.idleUntil(() -> Variables.points_name != null));
        assertEquals(Variables.points_name, OtherPreferences.getInstance(splash).getPreferences("points_name"));
        // Three seconds cover the splash delay before it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WizardActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notOkReplyAndNoServerStayOnSplash() throws Exception {
        TestServer.SERVER.stop();
        // The fake binds the same loopback port as TestServer, so the app's requests reach it
        // unchanged.
        final HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestServer.PORT), 0);
        fake.createContext("/", exchange -> {
            // A well-formed reply whose success field is not OK must give the "Something Wrong"
            // toast.
            byte[] body = "{\"success\":\"ERROR\",\"message\":\"Maintenance\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            fake.start();
            expectToastAndNoWizard("Something Wrong");
            // With the fake stopped nothing listens on the port, which gives the no-connection
            // toast.
            fake.stop(0);
            expectToastAndNoWizard("NO INTERNET CONNECTION");
        } finally {
            fake.stop(0);
            // Puts the shared server back for later tests.
            TestServer.restart();
        }
    }

    private static void expectToastAndNoWizard(String toast) {
        // Cleared so a toast from the previous run cannot satisfy the wait.
        ShadowToast.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServer.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        // Four seconds, longer than the three the good path needs, and still no screen has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
