/*
 * Holds videos keyed by string in a static map that is saved to and loaded from shared preferences
 * as Gson JSON. The first getsInstance call creates the instance and loads the stored map, and
 * get() and contain load it again. put changes only memory, so a caller must call toSharePref to
 * save, while del saves at once.
 */
package com.pelsavio.drtube.youtube;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeMainCache {
    public static final String TAG = YoutubeMainCache.class.getSimpleName();
    static YoutubeMainCache sInstance;
    static ConcurrentHashMap userCache = new ConcurrentHashMap<String,YouTubeVideo>();

    public static YoutubeMainCache getsInstance(){
        // Loading on first creation fills the map, so later get(String) lookups, which do not
        // reload, see stored videos.
        if (sInstance==null){
            sInstance = new YoutubeMainCache();
            get();
        }
        return sInstance;
    }

    public void del(String key) {
        userCache.remove(key);
        toSharePref();
    }

    /**
     * Changes memory only; the entry reaches preferences on the next toSharePref or del.
     */
    public static void put(String key, YouTubeVideo video) {
        userCache.put(key, video);
    }

    public boolean contain(String key) {
        get();
        return userCache.containsKey(key);
    }

    public static ArrayList<String> get() {
        loadFromSharePref();
        ArrayList<String> list = new ArrayList<>(userCache.keySet());
        return list;
    }

    public static YouTubeVideo get(String key) {
        return (YouTubeVideo)userCache.get(key);
    }

    public static boolean isEmpty() {
        return userCache == null || userCache.size() == 0;
    }

    private static void print(ArrayList<String> list) {
        String string = "[VideoList] ";
        for (int i = 0; i < list.size(); i++) {
            string += list.get(i);
            if (i != (list.size() - 1)) string += ",";
        }
        Log.d(TAG, "print: " + string);
    }

    public static void toSharePref() {
        SharedPrefHelper.setYoutubeMainHistory(new Gson().toJson(userCache));
    }

    private static void loadFromSharePref() {
        String json = SharedPrefHelper.getYoutubeMainHistory();
        Type mapType = new TypeToken<Map<String, YouTubeVideo>>() {
        }.getType();
        Gson gson = new Gson();
        Map<String, YouTubeVideo> map = gson.fromJson(json, mapType);
        // A null or empty result keeps the current map; a non-empty stored map replaces it,
        // dropping puts that were never saved.
        if (map != null && map.size() != 0)
            userCache = new ConcurrentHashMap<>(map);
    }

    /**
     * Lists each entry as key/value, one per line, logs the text and returns it.
     */
    public static String print() {
        String message = YoutubeMainCache.class.getSimpleName() + ":";
        HashMap<String, YouTubeVideo> map = new HashMap(userCache);
        for (Map.Entry<String, YouTubeVideo> entry : map.entrySet()) {
            message = message + " " + entry.getKey() + "/" + entry.getValue();
            message += "\n";
        }
        Log.d(TAG, "print: s=" + message);
        return message;
    }
}
