package com.pelsavio.drtube.youtube;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.pelsavio.drtube.Global;

import java.io.IOException;
import java.util.Collections;

/**
 * Holds the YouTube Data API clients: one for public data, and one whose requests carry the token
 * of the chosen Google account. The API root is the system property drtube.youtube.rootUrl
 * (Google's by default). The clients are built again when that setting or the app context changes.
 */
public class YouTubeSingleton {
    public static final String TAG = "YouTubeSingleton";
    private static final String APP_NAME = "DrTube";

    private static String account = "";
    private static String rootUrl;
    private static Context context;
    private static GoogleAccountCredential credential;
    private static YouTube youTube;
    private static YouTube youTubeWithCredentials;

    private static synchronized void build() {
        String url = System.getProperty("drtube.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL);
        if (youTube != null && url.equals(rootUrl) && context == Global.sharedContext) {
            return;
        }
        rootUrl = url;
        context = Global.sharedContext;
        credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(YouTubeScopes.YOUTUBE));
        credential.setSelectedAccountName(account);
        youTube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(APP_NAME).setRootUrl(url).build();
        youTubeWithCredentials = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(APP_NAME).setRootUrl(url).build();
    }

    public static YouTube getYouTube() {
        build();
        return youTube;
    }

    public static YouTube getYouTubeWithCredentials() {
        build();
        return youTubeWithCredentials;
    }

    /**
     * Blocks while the token is fetched, so call it off the main thread. Signed out it returns
     * null, so public requests that set it as oauth_token go without one.
     */
    public static String getToken() throws IOException, GoogleAuthException {
        build();
        return isAccountSet() ? credential.getToken() : null;
    }

    /**
     * "" signs out.
     */
    public static synchronized void setAccount(String name) {
        account = name;
        build();
        credential.setSelectedAccountName(name);
    }

    public static String getAccount() {
        return account;
    }

    public static boolean isAccountSet() {
        return !TextUtils.isEmpty(account);
    }
}
