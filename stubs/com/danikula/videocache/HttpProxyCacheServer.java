package com.danikula.videocache;

import android.content.Context;

// Stand-in for AndroidVideoCache's HttpProxyCacheServer: there is no cache, so getProxyUrl hands
// back the URL it is given and the player reads the original.
public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
