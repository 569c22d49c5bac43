// Stand-in for the player SDK's on-demand play settings.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    Map<String, String> mHeaders;
    String mCacheFolderPath;
    int mMaxCacheItems;

    /**
     * Only the headers are read, by the player's metadata and frame lookups; the cache settings
     * are stored, but nothing caches.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setCacheFolderPath(String path) {
        mCacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        mMaxCacheItems = maxCacheItems;
    }
}
