/*
 * Loads remote settings from Firebase Remote Config and pushes them into PlaylistManager and
 * SharedPrefHelper. The single instance is built when the class loads. Its constructor configures
 * the client and starts an asynchronous fetch. Only when that fetch succeeds are values activated
 * and each fetch helper run in turn to parse its own key. Until then, and after a failed fetch,
 * the targets keep whatever they held before, and getRecommendVideos returns null.
 */
package com.pelsavio.drtube;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelsavio.drtube.youtube.PlaylistManager;

import org.json.JSONObject;

public class FirebaseRemoteConfigSingleton {

    public static final String TAG = FirebaseRemoteConfigSingleton.class.getSimpleName();

    public static final String YOUTUBE_RECOMMEND_VIDEOS = "YOUTUBE_RECOMMEND_VIDEOS";
    public static final String PLAYLIST_POLICY = "PLAYLIST_POLICY";
    public static final String PLAYLIST_FROM_FIREBASE = "PLAYLIST_FROM_FIREBASE";
    public static final String PLAYLIST_IDS_FROM_FIREBASE = "PLAYLIST_IDS_FROM_FIREBASE";
    public static final String NUM_SHOW_IN_SEARCH_RESULT = "NUM_SHOW_IN_SEARCH_RESULT";
    public static final String SEARCH_ITEM_POSTFIX = "SEARCH_ITEM_POSTFIX";
    public static final String DEBUG_PARAMETER_KEY = "DEBUG_PARAMETER_KEY";
    public static final String VIDEO_IDS_FROM_FIREBASE = "VIDEO_IDS_FROM_FIREBASE";

    private static FirebaseRemoteConfigSingleton ourInstance = new FirebaseRemoteConfigSingleton();

    public static FirebaseRemoteConfigSingleton getInstance() {
        return ourInstance;
    }

    private final FirebaseRemoteConfig mRemoteConfig;
    private final FirebaseRemoteConfigSettings remoteConfigSettings;
    /**
     * Minimum age in seconds of cached values before a fetch goes back to the server: 3600 * 24 =
     * 86400. The constructor sets it to 0 only when the client reports developer mode.
     */
    public long cacheExpiration = 3600 * 24; // 1 day in seconds.
    private String[] recommendVideos;

    /**
     * Settings are applied before the developer-mode check and before the first fetch, so that
     * fetch uses the cacheExpiration decided here. The builder turns developer mode off, so the
     * check lowers the expiry only if getInfo reports otherwise.
     */
    public FirebaseRemoteConfigSingleton() {
        Log.d(TAG, "FirebaseRemoteConfigSingleton: ");
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mRemoteConfig.setConfigSettings(remoteConfigSettings);

        if (mRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        fetchValue();
    }

    public void fetchValue() {
        Log.d(TAG, "fetchValue: ");
        // The fetch is asynchronous. fetchValue returns at once and the listener runs later, so
        // none of the helpers have run when fetchValue returns.
        Task<Void> fetchTask = mRemoteConfig.fetch(cacheExpiration);
        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Once the config is successfully fetched it must be activated before newly fetched
                    // values are returned.
                    mRemoteConfig.activateFetched();
                    // The numeric and JSON helpers catch their own parse errors, so a malformed
                    // value for those keys does not stop the helpers after them.
                    fetchDebug();
                    fetchVideoIds();
                    fetchRecommendVideos();

                    fetchPlaylistPolicy();
                    fetchPlaylistFromFirebase();
                    fetchPlaylistIds();


                    fetchNumShowInSearchResult();
                    fetchPostFix();
                } else {
                    Log.d(TAG, "onComplete: Firebase fetch not successful");
                }
            }
        });
    }

    /**
     * Passes the fetched string to PlaylistManager as it is, without trimming, even when it is
     * empty.
     */
    private void fetchPostFix() {
        String postFix = mRemoteConfig.getString(SEARCH_ITEM_POSTFIX);
        PlaylistManager.getsInstance().setPostFixForSeach(postFix);
        Log.d(TAG, "fetchPostFix: postFix=" + postFix);
    }

    private void fetchDebug() {
        String debug = mRemoteConfig.getString(DEBUG_PARAMETER_KEY);
        Log.d(TAG, "fetchDebug: debug=" + debug);
    }

    private void fetchNumShowInSearchResult() {
        String num = mRemoteConfig.getString(NUM_SHOW_IN_SEARCH_RESULT);
        Log.d(TAG, "fetchNumShowInSearchResult: num=" + num);
        try {
            // Empty or non-numeric text such as "" or "ten" throws NumberFormatException, which is
            // caught below, so PlaylistManager keeps its previous count. "5" sets 5.
            int n = Integer.valueOf(num);
            PlaylistManager.getsInstance().setNumShowInSearchResult(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchVideoIds() {
        String videoIds = mRemoteConfig.getString(VIDEO_IDS_FROM_FIREBASE);
        Log.d(TAG, "fetchPlaylistIds: playlistIds=" + videoIds);

        try {
            // An empty or malformed string makes the JSONObject constructor throw, so the setter
            // is skipped and PlaylistManager keeps its previous object.
            JSONObject json = new JSONObject(videoIds);
            PlaylistManager.getsInstance().setVideoIdsJsonObject(json);
            Log.d(TAG, "fetchVideoIds: json=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPlaylistIds() {
        String playlistIds = mRemoteConfig.getString(PLAYLIST_IDS_FROM_FIREBASE);
        Log.d(TAG, "fetchPlaylistIds: playlistIds=" + playlistIds);

        try {
            // Handled the same way as fetchVideoIds: text that cannot be parsed leaves the
            // previous playlist-id object in place.
            JSONObject json = new JSONObject(playlistIds);
            PlaylistManager.getsInstance().setPlaylistIdsJsonObject(json);
            Log.d(TAG, "fetchPlaylistIds: json=" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // return null if no recommend items
    public String[] getRecommendVideos() {
        // Null until a successful fetch finds a non-empty YOUTUBE_RECOMMEND_VIDEOS value.
        if (recommendVideos == null) {
            return null;
        }
        // Trims each element in place, so the stored array itself changes and the caller receives
        // that array, not a copy. For "a, b ,c" the split gave "a", " b ", "c", and this returns
        // a, b, c.
        for (int i = 0; i < recommendVideos.length; i++) {
            recommendVideos[i] = recommendVideos[i].trim();
        }

        Log.d(TAG, "getRecommendVideos: size=" + recommendVideos.length);

        return recommendVideos;

    }

    private void fetchRecommendVideos() {
        String recommendString = mRemoteConfig.getString(YOUTUBE_RECOMMEND_VIDEOS);
        Log.d(TAG, "onComplete: original firebase str=" + recommendString);
        // Only a zero-length string becomes null. A value made only of spaces trims to "" and
        // splits into one empty element.
        recommendVideos = recommendString.length() == 0 ? null : recommendString.trim().split(",");
    }

    private void fetchPlaylistPolicy() {
        String policy = mRemoteConfig.getString(PLAYLIST_POLICY);

        try {
            int policyInt = Integer.valueOf(policy);
            // Compares the fetched value with the stored policy so a change is noticed across
            // launches. Stored 2 and fetched "3" set the update flag and store 3; fetched "2"
            // writes nothing. Non-integer text throws before either write.
            if (policyInt != SharedPrefHelper.getFirebasePolicy()) {
                SharedPrefHelper.setNeedUpdateMusicIds(true);
                SharedPrefHelper.setFirebasePolicy(Integer.valueOf(policy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onComplete: policy=" + policy);
        try {
            // Applied on every successful fetch, whether or not the policy changed. An unparsable
            // value leaves PlaylistManager's policy as it was.
            PlaylistManager.getsInstance().setPolicy(Integer.valueOf(policy));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPlaylistFromFirebase() {
        String list = mRemoteConfig.getString(PLAYLIST_FROM_FIREBASE);
        Log.d(TAG, "fetchPlaylistFromFirebase: list=" + list);

        // Split like the recommend list, but the elements are not trimmed afterwards: " a, b"
        // gives "a" and " b".
        String[] playlist = list.length() == 0 ? null : list.trim().split(",");

        if (playlist == null) { // no playlist from firebase
            return;
        }

        // A value made only of spaces arrives here as one empty element and counts as no playlist,
        // so PlaylistManager keeps its previous ids.
        if (playlist[0] == null || playlist[0].length() == 0) { // no playlist from firebase
            return;
        }

        PlaylistManager.getsInstance().setVideoIdsFromFirebase(playlist);
    }

}
