/*
 * Plays a playlist of YouTube videos, handed over in the launching intent, in an embedded
 * YouTubePlayerFragment above a list of the same videos. One index, mStartPosition, tracks the
 * current video; the intent sets it, list taps and video ends change it, and broadcasts from the
 * floating player service overwrite it, and the list adapter is refreshed after each change. The
 * player object exists only after asynchronous initialization succeeds, so player-driven code runs
 * from its callbacks. The receiver is registered in onCreate and unregistered in onDestroy, and a
 * background-play label passes the list and current index to YoutubeManager.
 */
package com.pelsavio.drtube.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtMusicItemAdapter;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.ArrayList;

/**
 * Acts as its own player state-change and fullscreen listener, and implements the server-response
 * callbacks with empty bodies.
 */
public class YoutubeMusicActivity extends YoutubeAthuActivity implements
        YtServerResponseListener,
        YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.OnFullscreenListener
{
    public static final String TAG = "YoutubeMusicActivity";
    private ArrayList<YouTubeVideo> mYouTubeVideos;
    private YoutubeSearchTask mYoutubeServiceTask;
    private YouTubeVideo mVideoItem;
    private String mYoutubeId;
    private String mTitle;
    private String mFrom;
    private YtMusicItemAdapter musicAdapter;

    private YouTubePlayer mYouTubePlayer;
    private ListView lstMusic;
    /**
     * Index into mYouTubeVideos of the current video, written by onCreate, list taps, onVideoEnded
     * and the floating-player receiver.
     */
    private int mStartPosition;
    private FloatingYoutubePlayerReceiver mReceiver;
    private static final String YOUTUBE_FRAGMENT_TAG = "youtube";
    private TextView tvBackgroundPlay;

    /**
     * Public read of the current index, which changes as playback advances or the user picks
     * another row.
     */
    public int getStartPosition() {
        return mStartPosition;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        setContentView(R.layout.activity_music_list);

        //Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only the first read checks getIntent() for null; a missing YT_PLAYLIST_VIDEO_POS extra
        // defaults to index 0.
        mFrom = getIntent() != null ? getIntent().getStringExtra("from") : "";
        mTitle = getIntent().getStringExtra("YT_PLAYLIST_NAME");
        mYouTubeVideos = (ArrayList<YouTubeVideo>) getIntent().getSerializableExtra("YT_PLAYLIST");
        mStartPosition = getIntent().getIntExtra("YT_PLAYLIST_VIDEO_POS", 0);

        // The playlist extra must be non-null and hold the start index, otherwise this throws and
        // creation fails; for example a list of 5 with position 5 raises
        // IndexOutOfBoundsException.
        mVideoItem = mYouTubeVideos.get(mStartPosition);
        mYoutubeId = mVideoItem.getId();

        Log.d(TAG,"onCreate: mYoutubeId=" + mYoutubeId);
        Log.d(TAG,"onCreate: mFrom=" + mFrom);
        Log.d(TAG,"onCreate: mStartPosition=" + mStartPosition);
        Log.d(TAG,"onCreate: mVideoItem=" + mVideoItem);

        initData();
        initView();
        // Registered after initView so musicAdapter and lstMusic exist before onReceive can touch
        // them.
        final IntentFilter intentFilter = new IntentFilter("action_floating_youtube_service");
        mReceiver = new FloatingYoutubePlayerReceiver();
        registerReceiver(mReceiver, intentFilter);
        // Starts player creation; mYouTubePlayer stays null until onInitializationSuccess runs.
        panToVideo(mYoutubeId);
        // Runs after initView, so the playlist name replaces the generic title that initView set.
        updateTitleBar(mTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, one registration per activity
        // instance.
        unregisterReceiver(mReceiver);
    }

    private void initView()
    {
        tvBackgroundPlay = (TextView) findViewById(R.id.tvBackgroundPlay);
        tvBackgroundPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClick: tvBackgroundPlay");

                //Report the background play click.
                EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked")
                        .addAttribute("page_id", "playlistItem")
                        .addAttribute("item_id", "btnBgPlay")
                        .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));

                // Passes the current index, so background playback continues from whatever video
                // is now selected, not necessarily the one from the intent.
                YoutubeManager.playBackgroundVideo(YoutubeMusicActivity.this, YoutubeMusicActivity.class.getSimpleName(), mYouTubeVideos, mStartPosition);
            }
        });

        musicAdapter = new YtMusicItemAdapter(this, new YtMusicItemAdapter.OnMusicPlayListener() {
            @Override
            public void onPlaylistSelect(String videoId, String videoTitle, int position) {
                // mYouTubePlayer is assigned only in onInitializationSuccess; a tap before that, or
                // after a failed initialization, is ignored.
                if (mYouTubePlayer == null) {
                    return;
                }
                // Recording the tapped position first lets onVideoEnded advance from the tapped
                // row rather than the old one.
                mStartPosition = position;
                mYouTubePlayer.loadVideo(videoId);
                musicAdapter.notifyDataSetChanged();
            }
        });
        musicAdapter.setMusicList(mYouTubeVideos);

        lstMusic = (ListView) findViewById(R.id.lstMusic);
        lstMusic.setAdapter(musicAdapter);
        // Scrolls so the starting row is visible.
        lstMusic.setSelection(mStartPosition);
        // The title set here is overwritten by onCreate's updateTitleBar(mTitle) call.
        updateTitle(getString(R.string.yt_video_details));
    }

    private void updateTitle(String title)
    {
        updateTitleBar(title);
        showBackKey(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_youtube, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The back key enabled by showBackKey arrives as android.R.id.home and behaves like
            // the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG,"onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Code 2001 is handled as the return from the draw-over-other-apps permission screen, as
        // the log line names it.
        if(requestCode == 2001)
        {
            Log.d(TAG,"onActivityResult: REQUEST_CAN_DRAW_OVERLAY_PERMISSION");
            // Android M or Above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Background playback starts only if the permission was granted; if the user
                // declined, nothing happens.
                if (Settings.canDrawOverlays(this)) {
                    YoutubeManager.playBackgroundVideos(YoutubeMusicActivity.this);
                }
            }
            else {
                // On versions below M this warning toast is shown instead of playing.
                Toast.makeText(this,R.string.yt_warning_bg_android_m, Toast.LENGTH_SHORT).show();
            }
        }
        // Called for every request code, so results this method does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void prepareRequest(Object... objects) {

    }

    @Override
    public void completedRequest(Object... objects) {

    }

    @Override
    public void goBackground(Object... objects) {

    }

    @Override
    public void onAdStarted() {
        Log.d(TAG,"onAdStarted: ");
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason error) {
        Log.d(TAG,"onError: errorReason" + error);

    }

    @Override
    public void onLoaded(String arg0) {
        Log.d(TAG,"onLoaded: arg0=" + arg0);
        // Every loaded video, including ones loaded by auto-advance or a list tap, plays once loaded.
        mYouTubePlayer.play();
    }

    @Override
    public void onLoading() {
        Log.d(TAG,"onLoading: ");

    }

    @Override
    public void onVideoEnded() {
        Log.d(TAG,"onVideoEnded: ");
        // Advances to the next video and wraps at the end; with 3 videos, index 2 becomes 3, which
        // is not less than 3, so it resets to 0 and the playlist loops.
        mStartPosition ++;
        if(mStartPosition >= mYouTubeVideos.size())
        {
            mStartPosition = 0;
        }
        // loadVideo only loads; onLoaded then starts playback.
        mYouTubePlayer.loadVideo(mYouTubeVideos.get(mStartPosition).getId());
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoStarted() {
        Log.d(TAG,"onVideoStarted: ");
    }


    @Override
    public void onFullscreen(boolean b) {

    }

    /**
     * Each call builds a new player fragment and replaces whatever occupies detail_container under
     * the same tag; initialize reports back asynchronously.
     */
    public void panToVideo(String youtubeId) {
        YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.detail_container, youTubePlayerFragment, YOUTUBE_FRAGMENT_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        // Initializing video player with developer key
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer player, boolean wasRestored) {
                // Stored first so list taps and state callbacks can reach the player.
                mYouTubePlayer = player;
                // Start playback at 0 msec.
                player.loadVideo(youtubeId, 0);
                // Let the player control orientation in fullscreen.
                player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                // Registering the activity here is what routes onLoaded and onVideoEnded to it,
                // which drives autoplay and auto-advance.
                player.setPlayerStateChangeListener(YoutubeMusicActivity.this);
                player.setOnFullscreenListener(YoutubeMusicActivity.this);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult error) {
                // YouTube error
                String errorMessage = error.toString();
                // Failure is only logged with no retry, so mYouTubePlayer stays null and list taps
                // are ignored.
                Log.d(TAG, "onInitializationFailure: " + errorMessage);
            }
        });
    }

    /**
     * Returns false after popping the back stack when a fragment with the player tag is found, and
     * true when none is found.
     */
    public boolean popPlayerFromBackStack()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag(YOUTUBE_FRAGMENT_TAG);
        if(fragment != null)
        {
            getFragmentManager().popBackStack();
            return false;
        }
        return true;
    }

    private void initData() {
    }

    /**
     * Keeps the list in step with the floating player service; it updates the index and selection
     * only and does not load a video in the embedded player.
     */
    class FloatingYoutubePlayerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Checks the action again even though the filter already limits delivery to it, and
            // guards against a null intent or action.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("action_floating_youtube_service"))
            {
                Log.d(TAG,"onReceive: intent.getAction()=" + intent.getAction());
                // A broadcast without the position extra resets the index to 0, the first video.
                mStartPosition = intent.getIntExtra("extra_pos_current_play", 0);
                musicAdapter.notifyDataSetChanged();
                lstMusic.setSelection(mStartPosition);
            }
        }
    }
}
