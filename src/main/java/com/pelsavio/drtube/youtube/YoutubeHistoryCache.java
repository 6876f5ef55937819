/*
 * Keeps the user's YouTube watch history as a map from video URL to time, mirrored into
 * SharedPrefHelper as Gson JSON. Each put or del rewrites the whole stored map. get reloads the
 * map from storage before returning its keys newest first. The maps are static, so every instance
 * shares them, including the lazily created singleton.
 */
package com.pelsavio.drtube.youtube;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavio.drtube.FirebaseRemoteConfigSingleton;
import com.pelsavio.drtube.SharedPrefHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeHistoryCache {

    public static final String TAG = YoutubeHistoryCache.class.getSimpleName();
    static ConcurrentHashMap<String, Date> defaultCache = new ConcurrentHashMap<String,Date>();
    static ConcurrentHashMap<String, Date> userCache = new ConcurrentHashMap<String,Date>();
    static YoutubeHistoryCache sInstance;
    public static YoutubeHistoryCache getsInstance() {
        if (sInstance == null) {
            sInstance = new YoutubeHistoryCache();
        }
        return sInstance;
    }

    private static ArrayList<String> mergeDefaultList(ArrayList<String> videoIds){
        Log.d(TAG, "Use " + ((FirebaseRemoteConfigSingleton.getInstance().getRecommendVideos()!= null)?"FireBase":"Default"));
        // Firebase remote-config recommendations are used when present; otherwise the fixed Taiwan
        // default ids are appended.
        String[] videos = (FirebaseRemoteConfigSingleton.getInstance().getRecommendVideos()!= null)?
                FirebaseRemoteConfigSingleton.getInstance().getRecommendVideos():
                YoutubeDefaultPlayList.getIds();
        // Appends to the caller's list in place and returns that same list.
        for(int i=0 ; i < videos.length; ++i ){
            videoIds.add(videos[i]);
        }
        return videoIds;
    }

    public void del(String url){
        userCache.remove(url);
        // Persists right after each change so storage matches memory.
        toSharePref();
    }

    public void put(String url, Date date){
        userCache.put(url, date);
        toSharePref();
    }

    public static ArrayList<String> get(){
        // Reloads first so entries saved elsewhere are seen. Stored data replaces the in-memory
        // map only when it is non-empty.
        loadFromSharePref();
        ArrayList<String> ret = new ArrayList<String>(userCache.keySet());
        // newest first
        Collections.sort(ret, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                // URLs equal ignoring case compare as 0 before the map is consulted.
                if (left.equalsIgnoreCase(right)) {
                    return 0;
                }
                // Comparing right before left sorts by descending time: an entry at 2000 ms comes
                // before one at 1000 ms.
                return Long.compare(userCache.get(right).getTime(), userCache.get(left).getTime());
            }
        });
        return ret;
    }

    private void print(ArrayList<String> videos) {
        String result = "[VideoList] ";
        for (int i = 0 ; i< videos.size(); i++) {
            result += videos.get(i);
            if (i != videos.size() -1) {
                result += ",";
            }
        }
        Log.d(TAG, "print: " + result);
    }

    private void toSharePref(){
        SharedPrefHelper.setYoutubeLocalHistory(new Gson().toJson(userCache));
    }

    private static void loadFromSharePref(){
        String localHistory = SharedPrefHelper.getYoutubeLocalHistory();
        Type mapType = new TypeToken<Map<String, Date>>(){}.getType();
        Map<String,Date> cacheMap = new Gson().fromJson(localHistory, mapType);
        // An empty or missing stored value leaves the current map alone, so a reload after
        // clearSharePref keeps the already-cleared map.
        if (cacheMap != null && cacheMap.size() != 0) {
            // Copies into a fresh ConcurrentHashMap, replacing the reference rather than merging.
            userCache = new ConcurrentHashMap<String, Date>(cacheMap);
        }
    }

    public static void clearSharePref(){
        // Clears memory and storage together so a later load cannot bring entries back.
        userCache.clear();
        SharedPrefHelper.setYoutubeLocalHistory("");
    }

    private String print(){
        String html = YoutubeHistoryCache.class.getSimpleName()+":";

        // Takes a copy so iteration sees a fixed snapshot.
        HashMap<String, Date> cache = new HashMap<String, Date>(userCache);
        for(Map.Entry<String, Date> entry:cache.entrySet()){
            html+=" ";
            html+=entry.getKey();
            html+="/";
            html+=entry.getValue();

        }
        return html;
    }
}
