// Stand-in for the video cache library's HttpProxyCacheServer: no proxy runs; urls are used as given.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        return url;
    }
}
