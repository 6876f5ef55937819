/*
 * A lazily created singleton whose login records the YouTube account in preferences and in
 * YouTubeSingleton. It then starts a playlist search task.
 */
package com.pelsavio.drtube.youtube;

import android.util.Log;

import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;

public class YoutubeLoginManager {

    public static final String TAG = YoutubeManager.class.getSimpleName();
    private static YoutubeLoginManager sInstance;

    public static YoutubeLoginManager getsInstance() {
        if(sInstance == null){
            sInstance = new YoutubeLoginManager();
        }
        return sInstance;
    }

    public void login(String account) {

        SharedPrefHelper.setYoutubeAccountName(account);
        YouTubeSingleton.setAccount(account);
        Log.d(TAG, "login: REQ_SEARCH_PLAYLIST");
        // The account is stored in both places before the search task starts.
        YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST);
        task.execute();
    }

    public void logout() {

    }
}
