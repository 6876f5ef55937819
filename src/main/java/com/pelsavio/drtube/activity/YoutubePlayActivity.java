package com.pelsavio.drtube.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

/**
 * Plays one video (extras id, title, from; see YoutubeManager.playVideo). It offers adding the
 * video to a new playlist and playing it in the floating player.
 */
public class YoutubePlayActivity extends YoutubeAthuActivity {
    public static final String TAG = "YoutubePlayActivity";
    private static final String YOUTUBE_FRAGMENT_TAG = "youtube";

    private String mYoutubeId;
    private String mTitle;
    private String mFrom;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtube_play);

        mYoutubeId = getIntent().getStringExtra(YoutubeManager.YOUTUBE_ID);
        mTitle = getIntent().getStringExtra(YoutubeManager.YOUTUBE_TITLE);
        mFrom = getIntent().getStringExtra(YoutubeManager.YOUTUBE_FROM);
        Log.d(TAG, "onCreate: mYoutubeId=" + mYoutubeId + " mFrom=" + mFrom);

        findViewById(R.id.tvBackgroundPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubeManager.playBackgroundVideo(YoutubePlayActivity.this, new YouTubeVideo(mYoutubeId, mTitle, null, null));
            }
        });
        findViewById(R.id.tvAddToPlaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed out, the user picks an account first, as the grid's "more" button asks.
                if (TextUtils.isEmpty(SharedPrefHelper.getYoutubeAccountName())) {
                    chooseAccount();
                    return;
                }
                YoutubeManager.showDialog(YoutubePlayActivity.this, mYoutubeId, TAG);
            }
        });

        YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.detail_container, youTubePlayerFragment, YOUTUBE_FRAGMENT_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                player.loadVideo(mYoutubeId, 0);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
                Log.d(TAG, "onInitializationFailure: " + error);
            }
        });

        updateTitleBar(mTitle);
        showBackKey(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001: back from the overlay-permission screen opened by playBackgroundVideo.
        if (requestCode == 2001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    YoutubeManager.playBackgroundVideo(this);
                }
            } else {
                Toast.makeText(this, R.string.yt_warning_bg_android_m, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
