// Stand-in for the YouTube Android Player API's YouTubePlayer (YouTubeAndroidPlayerApi.jar, not served): the player interface and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    void loadVideo(String videoId);

    void loadVideo(String videoId, int timeMillis);

    void play();

    void pause();

    void setFullscreenControlFlags(int flags);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /**
     * This stub's ErrorReason holds only NOT_PLAYABLE and UNKNOWN, while the real player API enum
     * has many more reasons, such as NETWORK_ERROR.
     */
    enum ErrorReason {
        NOT_PLAYABLE,
        UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {
        void onAdStarted();

        void onError(ErrorReason reason);

        void onLoaded(String videoId);

        void onLoading();

        void onVideoEnded();

        void onVideoStarted();
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
