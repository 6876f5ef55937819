/*
 * Keeps a map of keys to dates, saved to shared preferences as Gson JSON, and hands out its keys
 * newest first. Each del and put rewrites the whole stored map, while contain and get first reload
 * the map from preferences, so callers read the stored copy. The map is static, so all instances
 * and static methods share it.
 */
package com.pelsavio.drtube.youtube;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavio.drtube.SharedPrefHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeLoveCache {
    public static final String TAG = YoutubeLoveCache.class.getSimpleName();
    static YoutubeLoveCache sInstance;
    /**
     * Replaced with a new map whenever a non-empty map is loaded from preferences, so callers
     * should not hold on to it.
     */
    static ConcurrentHashMap userCache = new ConcurrentHashMap<String,Date>();

    public static YoutubeLoveCache getsInstance(){
        if (sInstance==null){
            sInstance = new YoutubeLoveCache();
        }
        return sInstance;
    }

    public void del(String key) {
        userCache.remove(key);
        toSharePref();
    }

    public void put(String key, Date date) {
        userCache.put(key, date);
        toSharePref();
    }

    public boolean contain(String key) {
        get();
        // The reload just before this makes the check see what was last stored, not only changes
        // made in memory.
        return userCache.containsKey(key);
    }

    public static ArrayList<String> get() {
        loadFromSharePref();
        ArrayList<String> list = new ArrayList<>(userCache.keySet());
        // Sorts by time, newest first: a key dated at 2000 ms comes before one dated at 1000 ms,
        // because o2's time is compared against o1's.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Long.compare(((Date)userCache.get(o2)).getTime(), ((Date)userCache.get(o1)).getTime());
            }
        });
        list =mergeDefaultList(list);
        return list;
    }

    public static boolean isEmpty() {
        return userCache == null || userCache.size() ==0;
    }

    private static void print(ArrayList<String> list) {
        String string = "[VideoList] ";
        for(int i =0;i<list.size();i++) {
            string += list.get(i);
            if (i != (list.size()-1)) string+=",";
        }
        Log.d(TAG, "print: " + string);
    }

    private void toSharePref() {
        SharedPrefHelper.setYoutubeLoveHistory(new Gson().toJson(userCache));
    }

    private static void loadFromSharePref() {
        String json = SharedPrefHelper.getYoutubeLoveHistory();
        Type mapType = new TypeToken<Map<String,Date>>(){}.getType();
        Gson gson=new Gson();
        Map<String,Date> map=gson.fromJson(json,mapType);
        // A null or empty result leaves the current map in place rather than clearing it.
        if (map !=null && map.size() != 0)
        userCache=new ConcurrentHashMap<>(map);
    }

    /**
     * Empties the in-memory map and overwrites the stored history with an empty string.
     */
    public static void clearSharePref() {
        userCache.clear();
        SharedPrefHelper.setYoutubeLoveHistory("");
    }

    private String print() {
        String message = YoutubeLoveCache.class.getSimpleName() + ":";
        HashMap<String, Date> map = new HashMap(userCache);
        for(Map.Entry<String, Date> entry:map.entrySet()) {
            message=message+" " + entry.getKey() +"/" + entry.getValue();
        }
        return message;
    }

    private static ArrayList<String> mergeDefaultList(ArrayList<String> list) {
        return list;
    }
}
