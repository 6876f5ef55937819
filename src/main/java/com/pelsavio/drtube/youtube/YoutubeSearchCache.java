/*
 * Memory-only cache of web info records by key, in a static map shared by all instances; nothing
 * is saved or reloaded.
 */
package com.pelsavio.drtube.youtube;

import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;

import java.util.concurrent.ConcurrentHashMap;

public class YoutubeSearchCache {
    public static final String TAG = YoutubeSearchCache.class.getSimpleName();
    static YoutubeSearchCache sInstance;
    static ConcurrentHashMap cache = new ConcurrentHashMap<String, YoutubeWebInfoRecord>();

    public static YoutubeSearchCache getsInstance() {
        if (sInstance == null) {
            sInstance = new YoutubeSearchCache();
        }
        return sInstance;
    }

    /**
     * Keeps the first record stored under a key; later puts for that key are ignored.
     */
    public void putIfAbsent(String key, YoutubeWebInfoRecord obj ) {
        cache.putIfAbsent(key,obj);
    }

    public YoutubeWebInfoRecord get(String key) {
        return (YoutubeWebInfoRecord) cache.get(key);
    }

}
