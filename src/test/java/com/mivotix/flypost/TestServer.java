package com.mivotix.flypost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivotix.flypost.Config.Config;

import java.util.function.BooleanSupplier;

import server.FlyPostServer;

/** The stand-in API server for a test run, with Config.BASE_URL pointed at it before Config is read. */
public final class TestServer {

    public static final FlyPostServer SERVER;

    static {
        try {
            SERVER = new FlyPostServer(0, Config.API_USERNAME, Config.API_PASSWORD);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        SERVER.start();
        System.setProperty("flypost.base_url", "http://127.0.0.1:" + SERVER.getPort() + "/");
    }

    private TestServer() {
    }

    /** Runs the main looper, while the server answers on its own threads, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
