/*
 * Memory-only cache of YouTube API Video objects keyed by video ID, in a static map shared by all
 * instances and never saved.
 */
package com.pelsavio.drtube.youtube;

import com.google.api.services.youtube.model.Video;

import java.util.concurrent.ConcurrentHashMap;

public class YoutubeVideoSearchCache {
    public static final String TAG = YoutubeVideoSearchCache.class.getSimpleName();
    static YoutubeVideoSearchCache sInstance;
    static ConcurrentHashMap cache = new ConcurrentHashMap<String, Video>();

    public static YoutubeVideoSearchCache getsInstance() {
        if (sInstance == null) {
            sInstance = new YoutubeVideoSearchCache();
        }
        return sInstance;
    }

    /**
     * The first Video stored for an ID stays; later calls with that ID change nothing.
     */
    public void putIfAbsent(String videoId, Video v ) {
        cache.putIfAbsent(videoId,v);
    }

    public Video get(String key) {
        return (Video) cache.get(key);
    }
}
