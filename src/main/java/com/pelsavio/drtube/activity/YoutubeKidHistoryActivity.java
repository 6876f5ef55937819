/*
 * Shows watch history taken directly from YoutubeManager, without a service task. It registers for
 * the load callbacks and requests history in onCreate and again on each resume, with a
 * touch-blocking progress bar shown meanwhile. onSuccess builds a YoutubeHistoryListAdapter from
 * getMdmHistoryList. onFailed only hides the progress bar and leaves any earlier list in place.
 * Tapping a row plays that row's video.
 */
package com.pelsavio.drtube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YoutubeHistoryListAdapter;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.data.YoutubeWithMDMRecord;

public class YoutubeKidHistoryActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, YoutubeManager.OnLoadHistoryCompleteCallback {
    public static final String TAG = "YoutubeKidHistoryActivity";
    private ListView lvHistoryList;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_history);
        // Registration happens before the request inside initData, so the callbacks can reach this
        // activity.
        initData();
        initializeViews();
        setLoadingAnimation(true);
    }

    private void initData() {
        YoutubeManager.register(this);
        // On a first launch, history is requested twice: once here and once in onResume.
        YoutubeManager.getsInstance().loadHistory();
    }

    private void initializeViews() {
        lvHistoryList = (ListView) findViewById(R.id.lstYtVideo);
        lvHistoryList.setOnItemClickListener(this);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        setTitle(getString(R.string.youtube_history));
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        YoutubeManager.getsInstance().loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows appear only after onSuccess has installed a YoutubeHistoryListAdapter, so this cast
        // holds for any row that can be clicked.
        YoutubeWithMDMRecord item = ((YoutubeHistoryListAdapter) lvHistoryList.getAdapter()).getItem(position);
        Log.d(TAG, "onItemClick: item=" + item);
        YoutubeManager.getsInstance();
        YoutubeManager.playVideo(this, item.getVideoId(), item.getTitle(), TAG);
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on every success instead of updating the old one. It is
                // set on the UI thread because the callback may come from another thread.
                lvHistoryList.setAdapter(new YoutubeHistoryListAdapter(YoutubeKidHistoryActivity.this, YoutubeManager.getsInstance().getMdmHistoryList()));
            }
        });
        // This also posts to the UI thread, so it runs after the adapter is set above.
        setLoadingAnimation(false);
    }

    @Override
    public void onFailed() {
        Log.d(TAG, "onFailed: use SharePreference record");
        setLoadingAnimation(false);
    }

    /**
     * The work is posted with runOnUiThread, so this can be called from manager callbacks on any
     * thread.
     */
    private void setLoadingAnimation(final boolean enabled) {
        com.pelsavio.drtube.Log.d(TAG, "setLoadingAnimation : " + enabled);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // block touches while loading
                if (enabled) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    pbLoading.setVisibility(View.VISIBLE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    pbLoading.setVisibility(View.GONE);
                }
            }
        });
    }
}
