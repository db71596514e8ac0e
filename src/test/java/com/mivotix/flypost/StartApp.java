/*
 * Runs the app under Robolectric from its launcher screen and follows it screen by screen. Reading
 * TestServer.SERVER first triggers that class's static setup, which starts the server and sets the
 * base URL property. The loop then advances the main looper in 500 ms steps. Each activity the app
 * starts is built from its own intent and handed to show, which prints its name and draws its
 * window into a PNG numbered in visit order.
 */
package com.mivotix.flypost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivotix.flypost.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric hosts the app as Android would. It runs the stand-in API server, launches
 * the launcher activity, then starts each activity the app asks for, for a bounded time, printing
 * its name and saving a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API server on port " + TestServer.SERVER.getPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity current = show(1, Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        int reached = 1;
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            // Each call takes one intent off the queue, so two activities started in the same
            // round are picked up in consecutive rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component, such as an implicit one, is skipped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = show(++reached, Robolectric.buildActivity(type, next).setup().get());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This is the same number show gave this screen, so its file is rewritten with the state
        // after the last idle.
        save(reached, current);
    }

    private static Activity show(int n, Activity activity) throws Exception {
        System.out.println("Reached " + activity.getClass().getName());
        save(n, activity);
        return activity;
    }

    private static void save(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The image takes the decor view's laid-out size, and createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
