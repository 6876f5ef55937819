// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (YouTubeAndroidPlayerApi.jar, not served): a plain video renderer stand-in with no video.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * initialize() hands out a player on the main looper once the fragment is created. The view is a
 * black frame showing the video id; tapping it plays or pauses, like the real player's controls.
 * loadVideo reports onLoading, then onLoaded(id), then (unless paused meanwhile) onVideoStarted,
 * and onVideoEnded after VIDEO_MILLIS of play, less the start time. All callbacks are posted
 * on the main looper, so a Robolectric test sees them by idling/advancing the main looper.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    /** Play time of every video: the stand-in has no video data to know a real duration. */
    public static final int VIDEO_MILLIS = 30000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Player mPlayer = new Player();
    private YouTubePlayer.OnInitializedListener mInitListener;
    private boolean mCreated;
    private TextView mText;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    /**
     * The developerKey is ignored, and success is the only outcome, unlike the real fragment,
     * which sends the key to the YouTube service and can call onInitializationFailure.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mInitListener = listener;
        if (mCreated) {
            postInit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreated = true;
        if (mInitListener != null) {
            postInit();
        }
    }

    private void postInit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YouTubePlayer.OnInitializedListener listener = mInitListener;
                mInitListener = null;
                if (listener != null) {
                    // wasRestored is always false here, while the real fragment passes true when
                    // the player comes back from saved state.
                    listener.onInitializationSuccess(YouTubePlayerFragment.this, mPlayer, false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setBackgroundColor(Color.BLACK);
        mText = new TextView(getActivity());
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        mText.setText(mPlayer.mVideoId);
        frame.addView(mText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.mPlaying) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }
            }
        });
        return frame;
    }

    @Override
    public void onDestroyView() {
        mText = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class Player implements YouTubePlayer {
        String mVideoId;
        boolean mPlaying;
        private boolean mLoaded;
        private boolean mStarted;
        private long mRemainingMillis;
        /** Uptime when the play clock last started, -1 while it is stopped. */
        private long mPlayingSince = -1;
        private PlayerStateChangeListener mListener;
        private OnFullscreenListener mFullscreenListener;
        private int mFullscreenFlags;

        private final Runnable mEnd = new Runnable() {
            @Override
            public void run() {
                mPlaying = false;
                mStarted = false;
                mPlayingSince = -1;
                mRemainingMillis = VIDEO_MILLIS;
                if (mListener != null) {
                    mListener.onVideoEnded();
                }
            }
        };

        private void post(Runnable r, long delayMillis) {
            mHandler.postAtTime(r, this, SystemClock.uptimeMillis() + delayMillis);
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(final String videoId, int timeMillis) {
            mHandler.removeCallbacksAndMessages(this);
            mVideoId = videoId;
            mPlaying = true;
            mLoaded = false;
            mStarted = false;
            mPlayingSince = -1;
            mRemainingMillis = Math.max(0, VIDEO_MILLIS - timeMillis);
            if (mText != null) {
                mText.setText(videoId);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onLoading();
                    }
                }
            }, 0);
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoId == null || videoId.length() == 0) {
                        mPlaying = false;
                        if (mListener != null) {
                            mListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    mLoaded = true;
                    if (mListener != null) {
                        mListener.onLoaded(videoId);
                    }
                    if (mPlaying) {
                        startPlaying();
                    }
                }
            }, 0);
        }

        @Override
        public void play() {
            if (mVideoId == null || mPlaying) {
                return;
            }
            mPlaying = true;
            if (mLoaded) {
                startPlaying();
            }
        }

        private void startPlaying() {
            mPlayingSince = SystemClock.uptimeMillis();
            post(mEnd, mRemainingMillis);
            if (!mStarted) {
                mStarted = true;
                if (mListener != null) {
                    mListener.onVideoStarted();
                }
            }
        }

        @Override
        public void pause() {
            if (!mPlaying) {
                return;
            }
            mPlaying = false;
            if (mPlayingSince >= 0) {
                mHandler.removeCallbacks(mEnd, this);
                mRemainingMillis -= SystemClock.uptimeMillis() - mPlayingSince;
                mPlayingSince = -1;
            }
        }

        /**
         * The flags are only stored and change nothing, whereas the real player uses them to shape
         * fullscreen behaviour.
         */
        @Override
        public void setFullscreenControlFlags(int flags) {
            mFullscreenFlags = flags;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mListener = listener;
        }

        /**
         * This listener is stored but never called, since this stub never enters or leaves
         * fullscreen, unlike the real player.
         */
        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            mFullscreenListener = listener;
        }
    }
}
