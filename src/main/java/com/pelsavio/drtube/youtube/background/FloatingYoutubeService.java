/*
 * Plays a queue of videos in a floating overlay and keeps the queue, the current index and the
 * start second as state shared by intents and player callbacks. onStartCommand replaces the queue,
 * calls showView, which inflates the overlay once and starts the player asynchronously, and then
 * calls playAt. playAt records the index and start second, so either the live player loads the
 * video at once or onInitSuccess loads it later from the same fields. Player state changes drive
 * the wake lock, the single start broadcast and the move to the next video. Keys, list taps, Home
 * and Back lead to playAt, seekTo, stopSelf or setCollapsed, and onDestroy removes the window and
 * releases the player.
 */
package com.pelsavio.drtube.youtube.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.TestManager;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.adapter.YtMusicItemFloatingAdapter;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.ItemType;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

import java.util.ArrayList;

/**
 * Plays a queue of videos in an overlay window (FloatingView root: player and list). Intents:
 * action_play (a playlist from YT_PLAYLIST_VIDEO_POS, or one YT_VIDEO), action_update_list (new
 * queue, the playing video and index stay) and action_stop. Sends action_floating_youtube_service
 * with extra_pos_current_play on each change of video, and action_background_youtube_services
 * when playback of an action_play starts.
 */
public class FloatingYoutubeService extends Service implements FloatingView.EventListener,
        OnHomePressedListener, YtMusicItemFloatingAdapter.OnMusicPlayListener {

    public static final String TAG = "FloatingYoutubeService";
    public static final String ACTION_FLOATING_YOUTUBE_SERVICE = "action_floating_youtube_service";
    public static final String ACTION_BACKGROUND_YOUTUBE_SERVICES = "action_background_youtube_services";
    public static final String EXTRA_POS_CURRENT_PLAY = "extra_pos_current_play";
    /**
     * Rewind and fast forward move the tracker's current second by this many seconds.
     */
    private static final float SEEK_STEP_SECONDS = 10f;

    /** The running instance, for BackgroundAudioService; null when none runs. */
    private static FloatingYoutubeService sRunning;

    /**
     * onInitSuccess adds the tracker as a player listener, so its state and current second follow
     * the player, and onKeyPressEvent reads them for play/pause and seeking.
     */
    private final YouTubePlayerTracker mTracker = new YouTubePlayerTracker();
    /**
     * Replaced as a whole on action_play and action_update_list, and the same list is handed to
     * the adapter through setMusicList.
     */
    private ArrayList<YouTubeVideo> mVideos = new ArrayList<>();
    /**
     * playAt writes this and mStartSeconds even before the player exists, and onInitSuccess reads
     * both, so the first video starts at the requested index and second.
     */
    private int mCurrentIndex;
    private float mStartSeconds;
    private String mTitle = "";
    /**
     * Reset on each action_play, so ACTION_BACKGROUND_YOUTUBE_SERVICES is sent once per play
     * request, at the first PLAYING state.
     */
    private boolean mStartSent;

    private WindowManager mWindowManager;
    /**
     * Kept so setCollapsed can flip FLAG_NOT_FOCUSABLE on the same object and pass it back to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;
    private FloatingView mFloatingView;
    private YouTubePlayerView mPlayerView;
    /**
     * Null until onInitSuccess; every use checks it first.
     */
    private YouTubePlayer mPlayer;
    private ListView mListView;
    private YtMusicItemFloatingAdapter mAdapter;

    // Screen off pauses unless background play is allowed; Home collapses the overlay.
    private final BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is the ACTION_CLOSE_SYSTEM_DIALOGS registered in onCreate, whose
            // "reason" extra tells Home from the recent-apps key; other reasons are ignored.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (TestManager.isIsScreenOffPausePlayer() && mPlayer != null) {
                    mPlayer.pause();
                }
            } else if ("homekey".equals(intent.getStringExtra("reason"))) {
                onHomePressed();
            } else if ("recentapps".equals(intent.getStringExtra("reason"))) {
                onHomeLongPressed();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared in onDestroy, so resumeAt only reaches a live instance.
        sRunning = this;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Only selects the wake mode; onPlayerStateChange holds the lock while the player is
        // PLAYING.
        TubePowerManager.getsInstance().setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mSystemReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves action null, so no branch runs and only START_NOT_STICKY is
        // returned.
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand: action=" + action);
        if ("action_play".equals(action)) {
            mStartSent = false;
            // Compared with ==, which holds because a deserialized enum resolves to the same
            // constant.
            if (intent.getSerializableExtra("YT_MEDIA_TYPE") == ItemType.YOUTUBE_MEDIA_TYPE_VIDEO) {
                YouTubeVideo video = (YouTubeVideo) intent.getSerializableExtra("YT_VIDEO");
                mVideos = new ArrayList<>();
                mVideos.add(video);
                setTitle(video.getTitle());
                // "position" is the start time in milliseconds, as in YoutubeManager.resumeVideoAt.
                showView();
                // showView runs first so the adapter exists when playAt calls updateList. Example:
                // position 90500 ms becomes 90.5 s.
                playAt(0, intent.getIntExtra(YoutubeManager.YOUTUBE_POSITION, 0) / 1000f);
            } else {
                // YT_PLAYLIST must hold a list with an entry at YT_PLAYLIST_VIDEO_POS, since
                // playAt reads that entry at once.
                mVideos = (ArrayList<YouTubeVideo>) intent.getSerializableExtra("YT_PLAYLIST");
                setTitle(intent.getStringExtra("YT_PLAYLIST_NAME"));
                showView();
                playAt(intent.getIntExtra("YT_PLAYLIST_VIDEO_POS", 0), 0);
            }
        } else if ("action_update_list".equals(action)) {
            // The new list starts with the videos already queued, so the current index stays valid.
            mVideos = (ArrayList<YouTubeVideo>) intent.getSerializableExtra("YT_PLAYLIST");
            setTitle(intent.getStringExtra("YT_PLAYLIST_NAME"));
            showView();
            // Only refreshes the list; mCurrentIndex is kept and nothing is reloaded in the
            // player.
            updateList();
        } else if ("action_stop".equals(action)) {
            // stopSelf leads to onDestroy, which does the cleanup.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        sRunning = null;
        unregisterReceiver(mSystemReceiver);
        TubePowerManager.getsInstance().stayAwake(false);
        // Null when no play or update intent ever arrived; then the adapter, player view and
        // window were never created either.
        if (mFloatingView != null) {
            mAdapter.stop();
            mPlayerView.release();
            mWindowManager.removeView(mFloatingView);
            // Cleared so a later check sees that the overlay is gone.
            mFloatingView = null;
        }
        super.onDestroy();
    }

    public int getCurrentSongIndex() {
        return mCurrentIndex;
    }

    public YouTubePlayerTracker getTracker() {
        return mTracker;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Seeks the playing video to timeMillis and plays on; does nothing when no service runs. */
    static void resumeAt(int timeMillis) {
        // Called by BackgroundAudioService. Example: 45000 ms seeks to 45.0 s and plays, with the
        // queue index unchanged.
        if (sRunning != null && sRunning.mPlayer != null) {
            sRunning.mPlayer.seekTo(timeMillis / 1000f);
            sRunning.mPlayer.play();
        }
    }

    private void setTitle(String title) {
        // A null title becomes "", so the text view never gets null.
        mTitle = title != null ? title : "";
        // Before the overlay exists the title is only stored; showView applies it when inflating.
        if (mFloatingView != null) {
            ((TextView) mFloatingView.findViewById(R.id.tvFloatingTitle)).setText(mTitle);
        }
    }

    private void showView() {
        // One overlay per service; later calls keep the existing window and player.
        if (mFloatingView != null) {
            return;
        }
        mFloatingView = (FloatingView) LayoutInflater.from(this).inflate(R.layout.view_floating_player, null);
        mFloatingView.setEventListener(this);
        ((TextView) mFloatingView.findViewById(R.id.tvFloatingTitle)).setText(mTitle);
        mFloatingView.findViewById(R.id.tvFloatingCollapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: a visible list collapses, a hidden one expands.
                setCollapsed(mListView.getVisibility() == View.VISIBLE);
            }
        });
        mFloatingView.findViewById(R.id.tvFloatingClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        mListView = (ListView) mFloatingView.findViewById(R.id.lstFloating);
        mAdapter = new YtMusicItemFloatingAdapter(this, mListView, this);
        mAdapter.setMusicList(mVideos);
        mListView.setAdapter(mAdapter);

        mPlayerView = (YouTubePlayerView) mFloatingView.findViewById(R.id.floatingPlayerView);
        // Initialization is asynchronous; onInitSuccess loads the entry at mCurrentIndex from
        // mStartSeconds, which covers the playAt call made while mPlayer was still null.
        mPlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer player) {
                mPlayer = player;
                player.addListener(mTracker);
                player.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onStateChange(PlayerConstants.PlayerState state) {
                        onPlayerStateChange(state);
                    }
                });
                player.loadVideo(mVideos.get(mCurrentIndex).getId(), mStartSeconds);
            }
        }, true);

        // TYPE_APPLICATION_OVERLAY is required from API 26 on; older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Focusable while expanded so the Back and media keys reach the FloatingView.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // Full width, as tall as its content, pinned to the top of the screen.
        mParams.gravity = Gravity.TOP;
        // Adding an overlay window needs the app's draw-over-other-apps permission.
        mWindowManager.addView(mFloatingView, mParams);
    }

    /** Collapsed: the list is hidden and the window gives up key focus to the app below. */
    private void setCollapsed(boolean collapsed) {
        if (mFloatingView == null) {
            return;
        }
        // GONE leaves only the player and title bar visible.
        mListView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        if (collapsed) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Without this call the changed flags would not take effect.
        mWindowManager.updateViewLayout(mFloatingView, mParams);
    }

    private void playAt(int index, float startSeconds) {
        // Stored before loading so onInitSuccess can use them if the player is not ready yet.
        mCurrentIndex = index;
        mStartSeconds = startSeconds;
        // index must be inside the queue; callers check the bounds for next, previous and
        // end-of-video.
        YouTubeVideo video = mVideos.get(index);
        Log.d(TAG, "playAt: index=" + index + " video=" + video);
        // The History row of the music categories lists what was played.
        YoutubeHistoryCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
        // When the player is not ready, onInitSuccess loads the video instead.
        if (mPlayer != null) {
            mPlayer.loadVideo(video.getId(), startSeconds);
        }
        updateList();
        // Sent on every playAt, including when the same index is chosen again.
        Intent intent = new Intent(ACTION_FLOATING_YOUTUBE_SERVICE);
        intent.putExtra(EXTRA_POS_CURRENT_PLAY, index);
        sendBroadcast(intent);
    }

    private void updateList() {
        // Null until showView creates it.
        if (mAdapter != null) {
            mAdapter.setMusicList(mVideos);
            mAdapter.setCurrentUpdateIndex(mCurrentIndex);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onPlayerStateChange(PlayerConstants.PlayerState state) {
        // The lock is held only while PLAYING; pause, buffering or the end release it.
        TubePowerManager.getsInstance().stayAwake(state == PlayerConstants.PlayerState.PLAYING);
        if (state == PlayerConstants.PlayerState.PLAYING && !mStartSent) {
            mStartSent = true;
            sendBroadcast(new Intent(ACTION_BACKGROUND_YOUTUBE_SERVICES));
        } else if (state == PlayerConstants.PlayerState.ENDED && mCurrentIndex + 1 < mVideos.size()) {
            // Plays the next entry while one remains. Example: with 3 videos, the end of index 2
            // gives 3 < 3, so playback stops there.
            playAt(mCurrentIndex + 1, 0);
        }
    }

    @Override
    public void onPlaylistSelect(String id, String title, int position) {
        // Only the list position is used; id and title are ignored.
        playAt(position, 0);
    }

    @Override
    public void onBackPressEvent() {
        // Back collapses the overlay instead of stopping playback.
        setCollapsed(true);
    }

    @Override
    public void onKeyPressEvent(int keyCode) {
        if (mPlayer == null) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Decides from the tracker's state, so it matches the player even after changes
                // made elsewhere.
                if (mTracker.getState() == PlayerConstants.PlayerState.PLAYING) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                stopSelf();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (mCurrentIndex + 1 < mVideos.size()) {
                    playAt(mCurrentIndex + 1, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (mCurrentIndex > 0) {
                    playAt(mCurrentIndex - 1, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Clamped at 0. Example: at 7.5 s, 7.5 - 10 = -2.5, so it seeks to 0.
                mPlayer.seekTo(Math.max(0, mTracker.getCurrentSecond() - SEEK_STEP_SECONDS));
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Example: at 42 s it seeks to 52 s.
                mPlayer.seekTo(mTracker.getCurrentSecond() + SEEK_STEP_SECONDS);
                break;
        }
    }

    @Override
    public void onHomePressed() {
        setCollapsed(true);
    }

    @Override
    public void onHomeLongPressed() {
        // Long Home and the recent-apps key collapse the overlay, as Home does.
        setCollapsed(true);
    }
}
