/*
 * A lazily created singleton that decides which YouTube playlist id and video ids the app uses,
 * based on a policy and the device locale. The policy picks one of three sources: the built-in
 * locale playlists, a playlist id from a JSON object keyed by locale, or video ids from a second
 * such object. Both JSON objects, the search-page ids and the Firebase video ids are pushed in
 * through setters before the getters use them. The device locale is reduced to one of three keys,
 * zh, JP or US, which index the JSON objects and the stored default music lists.
 */
package com.pelsavio.drtube.youtube;

import android.os.Build;
import android.util.Log;

import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.SharedPrefHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistManager {
    public static final String TAG = PlaylistManager.class.getSimpleName();
    private String playlistId;
    private JSONObject playlistIdsJsonObject;

    public static PlaylistManager getsInstance() {
        if (sInstance == null) {
            sInstance = new PlaylistManager();
        }
        return sInstance;
    }

    private static PlaylistManager sInstance;
    /**
     * Defaults to 150 results; setNumShowInSearchResult replaces it.
     */
    private int numShowInSearchResult = 150;
    /**
     * Defaults to the search suffix "music"; setPostFixForSeach replaces it.
     */
    private String postFixForSeach = "music";
    private String[] videoIdsInSearchPage;
    private String[] videoIdsFromFirebase;
    private JSONObject videoIdsJsonObject;

    public static final String LOCALE_ZH = "zh";
    public static final String LOCALE_US = "US";
    public static final String LOCALE_JP = "JP";
    public static final int POLICY_TYPE_LOCAL = 0;
    public static final int POLICY_TYPE_PLAYLIST_ID_FROM_FIREBASE = 1;
    public static final int POLICY_TYPE_VIDEO_IDS_FROM_FIREBASE = 2;
    /**
     * Starts at 0, POLICY_TYPE_LOCAL, until setPolicy is called.
     */
    private int mPolicy;

    public int getPolicy() {
        return mPolicy;
    }

    public void setPolicy(int mPolicy) {
        this.mPolicy = mPolicy;
    }

    public String[] getVideoIdsFromFirebase() {
        return videoIdsFromFirebase;
    }

    public void setVideoIdsFromFirebase(String[] videoIdsFromFirebase) {
        this.videoIdsFromFirebase = videoIdsFromFirebase;
    }

    public String[] getVideoIdsInSearchPage() {
        return videoIdsInSearchPage;
    }

    public void setVideoIdsInSearchPage(String[] videoIdsInSearchPage) {
        this.videoIdsInSearchPage = videoIdsInSearchPage;
    }

    public String[] getPlaylist() {
        // Starts from the stored default music ids for the mapped locale. Both Firebase policies
        // replace these with the array from setVideoIdsFromFirebase, which is null if that setter
        // was never called.
        String[] playlist = SharedPrefHelper.getYoutubeDefaultMusics(getCurrentMappingLocale());
        if (POLICY_TYPE_VIDEO_IDS_FROM_FIREBASE == mPolicy) {
            playlist = getsInstance().getVideoIdsFromFirebase();
        } else if (POLICY_TYPE_PLAYLIST_ID_FROM_FIREBASE == mPolicy) {
            playlist = getsInstance().getVideoIdsFromFirebase();
        }
        return playlist;
    }

    public String getLocalPlaylistId() {
        // Locale.toString gives forms such as zh_TW or ja_JP. The contains checks are
        // case-sensitive and zh is tested first, so zh_TW picks the TW playlist, ja_JP the JP one,
        // and en_GB falls back to US.
        String localId = getCurrentLocale().toString();
        String playlistId = PlaylistConstants.PLAYLIST_ID_US;

        if (localId.contains(LOCALE_ZH)) {
            playlistId = PlaylistConstants.PLAYLIST_ID_TW;
        } else if (localId.contains(LOCALE_JP)) {
            playlistId = PlaylistConstants.PLAYLIST_ID_JP;
        }
        Log.d(TAG, "getLocalPlaylistId: locale=" + localId + " playlistId=" + playlistId);
        return playlistId;
    }

    public String[] getFirebaseVideoIds() {
        String[] videoIds = null;
        String locale = getCurrentMappingLocale();
        // This is the fallback: if the JSON lookup throws, for example when the locale key is
        // missing, the search-page ids are returned unchanged.
        videoIds = getVideoIdsInSearchPage();
        try {
            // String.valueOf turns the JSON value into text whatever its type. Only the outer
            // whitespace is trimmed, so a value "a, b" splits into "a" and " b".
            String res = String.valueOf(videoIdsJsonObject.get(locale));
            // An empty value leaves videoIds null, and null is what gets returned.
            if (res.length() == 0) {
                videoIds = null;
            } else {
                videoIds = res.trim().split(",");
            }
            Log.d(TAG, "getFirebaseVideoIds: " + print(videoIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getFirebaseVideoIds: locale=" + locale + " videoIds=" + videoIds);
        return videoIds;
    }

    private String print(String[] videoIds) {
        StringBuilder stringBuilder = new StringBuilder("[Array] =");
        for (int i = 0; i < videoIds.length; i++) {
            stringBuilder.append(videoIds[i]);
            if (i != videoIds.length - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    public String getFirebasePlaylistId() {
        String firebaseId = "";
        String locale = getCurrentMappingLocale();
        firebaseId = getLocalPlaylistId();
        try {
            // Replaces the local playlist id only when the locale key exists; a missing key throws
            // JSONException and the local id is kept.
            firebaseId = String.valueOf(playlistIdsJsonObject.get(locale));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getFirebasePlaylistId: locale=" + locale + " playlistId=" + firebaseId);
        return firebaseId;
    }

    public String getCurrentMappingLocale() {
        // Uses the same matching as getLocalPlaylistId but returns the key itself: zh_TW gives zh,
        // ja_JP gives JP, anything else gives US.
        String localId = getCurrentLocale().toString();
        String mappingLocale = LOCALE_US;

        if (localId.contains(LOCALE_ZH)) {
            mappingLocale = LOCALE_ZH;
        } else if (localId.contains(LOCALE_JP)) {
            mappingLocale = LOCALE_JP;
        }
        return mappingLocale;
    }

    private Locale getCurrentLocale() {
        Locale locale = null;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale. Older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Global.sharedContext must be set before any locale-based getter runs.
            locale = Global.sharedContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = Global.sharedContext.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public String[] getVideoIds() {
        String[] videos = getVideoIdsInSearchPage();
        // Firebase ids are fetched only under the video-ids policy and only when search-page ids
        // were set. Otherwise the search-page ids come back, possibly null.
        if (POLICY_TYPE_VIDEO_IDS_FROM_FIREBASE == mPolicy && videos != null) {
            videos = getFirebaseVideoIds();
        }
        return videos;
    }

    public String getPlaylistId() {
        String playlistId = getLocalPlaylistId();
        // Only the playlist-id policy consults the JSON object; every other policy uses the locale
        // playlist.
        if (POLICY_TYPE_PLAYLIST_ID_FROM_FIREBASE == mPolicy) {
            playlistId = getFirebasePlaylistId();
        }
        return playlistId;
    }

    public void setPlaylistIdsJsonObject(JSONObject jsonObject) {
        this.playlistIdsJsonObject = jsonObject;
    }

    public void setNumShowInSearchResult(int numShowInSearchResult) {
        this.numShowInSearchResult = numShowInSearchResult;
    }

    public int getNumShowInSearchResult() {
        return numShowInSearchResult;
    }

    public void setVideoIdsJsonObject(JSONObject videoIdsJsonObject) {
        this.videoIdsJsonObject = videoIdsJsonObject;
    }

    public void setPostFixForSeach(String postFixForSeach) {
        this.postFixForSeach = postFixForSeach;
    }

    public String getPostFixForSeach() {
        return postFixForSeach;
    }
}
