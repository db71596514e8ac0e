package com.mivotix.flypost;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The application (android:name in the manifest); it holds the one video caching proxy of the
 * process, so repeated plays reuse the downloaded video.
 */
public class App extends Application {

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        // The application must be App, set as android:name in the manifest, or this cast throws.
        // The proxy is created on the first call and kept for the process.
        App app = (App) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
