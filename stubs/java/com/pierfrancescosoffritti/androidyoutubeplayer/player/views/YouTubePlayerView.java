// Stand-in for android-youtube-player's YouTubePlayerView, pre-"core" package (not served in this form): a plain video renderer stand-in with no video.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A black frame showing the video id. initialize() posts onInitSuccess and then onReady on the main
 * looper. loadVideo posts UNSTARTED, onVideoId, BUFFERING, onVideoDuration(VIDEO_DURATION_SECONDS),
 * onCurrentSecond(start), PLAYING; while PLAYING the second ticks every 1000 ms of main-looper time,
 * and ENDED comes when it reaches the duration. cueVideo ends in VIDEO_CUED instead. play, pause
 * and seekTo report at once (call them on the main thread). An empty video id gives
 * onError(INVALID_PARAMETER_IN_REQUEST).
 */
public class YouTubePlayerView extends FrameLayout {

    /** Duration of every video: the stand-in has no video data to know a real one. */
    public static final float VIDEO_DURATION_SECONDS = 30f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Player mPlayer = new Player();
    private final TextView mText;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * handleNetworkEvents is ignored, while the real view can register a receiver to react to
     * network changes.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(mPlayer);
                for (YouTubePlayerListener l : mPlayer.listeners()) {
                    l.onReady();
                }
            }
        });
    }

    /** Stops the clock and drops all listeners and pending reports. */
    public void release() {
        // This only clears posted reports and listeners, unlike the real release(), which tears
        // down the player's WebView.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.mListeners.clear();
    }

    private class Player implements YouTubePlayer {
        final List<YouTubePlayerListener> mListeners = new ArrayList<YouTubePlayerListener>();
        private String mVideoId;
        private float mSecond;
        private PlayerState mState = PlayerState.UNKNOWN;

        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                second(Math.min(mSecond + 1, VIDEO_DURATION_SECONDS));
                if (mSecond >= VIDEO_DURATION_SECONDS) {
                    state(PlayerState.ENDED);
                } else {
                    tickLater();
                }
            }
        };

        List<YouTubePlayerListener> listeners() {
            return new ArrayList<YouTubePlayerListener>(mListeners);
        }

        private void tickLater() {
            mHandler.removeCallbacks(mTick, this);
            mHandler.postAtTime(mTick, this, SystemClock.uptimeMillis() + 1000);
        }

        private void state(PlayerState state) {
            mState = state;
            for (YouTubePlayerListener l : listeners()) {
                l.onStateChange(state);
            }
        }

        private void second(float second) {
            mSecond = second;
            for (YouTubePlayerListener l : listeners()) {
                l.onCurrentSecond(second);
            }
        }

        private void start(final String videoId, final float startSeconds, final boolean play) {
            mHandler.removeCallbacksAndMessages(this);
            mVideoId = videoId;
            mText.setText(videoId);
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (videoId == null || videoId.length() == 0) {
                        for (YouTubePlayerListener l : listeners()) {
                            l.onError(PlayerError.INVALID_PARAMETER_IN_REQUEST);
                        }
                        return;
                    }
                    state(PlayerState.UNSTARTED);
                    for (YouTubePlayerListener l : listeners()) {
                        l.onVideoId(videoId);
                    }
                    if (play) {
                        state(PlayerState.BUFFERING);
                    }
                    for (YouTubePlayerListener l : listeners()) {
                        l.onVideoDuration(VIDEO_DURATION_SECONDS);
                    }
                    second(Math.max(0, Math.min(startSeconds, VIDEO_DURATION_SECONDS)));
                    if (play) {
                        state(PlayerState.PLAYING);
                        tickLater();
                    } else {
                        state(PlayerState.VIDEO_CUED);
                    }
                }
            }, this, SystemClock.uptimeMillis());
        }

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            start(videoId, startSeconds, true);
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            start(videoId, startSeconds, false);
        }

        /**
         * Unlike the real player, which acts through its web page and reports later, play reports
         * PLAYING at once on the calling thread.
         */
        @Override
        public void play() {
            if (mVideoId == null || mState == PlayerState.PLAYING || mState == PlayerState.UNKNOWN) {
                return;
            }
            if (mState == PlayerState.ENDED) {
                second(0);
            }
            state(PlayerState.PLAYING);
            tickLater();
        }

        @Override
        public void pause() {
            if (mState == PlayerState.PLAYING) {
                mHandler.removeCallbacks(mTick, this);
                state(PlayerState.PAUSED);
            }
        }

        /**
         * Here seekTo reports the clamped second at once and leaves the state unchanged, while the
         * real player reports it later through its web page.
         */
        @Override
        public void seekTo(float time) {
            second(Math.max(0, Math.min(time, VIDEO_DURATION_SECONDS)));
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return !mListeners.contains(listener) && mListeners.add(listener);
        }

        @Override
        public boolean removeListener(YouTubePlayerListener listener) {
            return mListeners.remove(listener);
        }
    }
}
