/*
 * Shows the watch history as a list. onCreate shows a touch-blocking progress bar and registers
 * with YoutubeManager, and each onResume asks the manager to load history. Whether the manager
 * calls onSuccess or onFailed, a YtServiceTask with REQ_SEARCH_WEB_INFO starts on the array from
 * getMdmHistoryListStringArray, with this activity as its listener. completedRequest fills a
 * YtHistoryAdapter and removes the progress bar. Tapping a row plays that record's video.
 */
package com.pelsavio.drtube.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtHistoryAdapter;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.connection.YtServiceTask;
import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;

import java.util.List;

public class YoutubeHistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, YtServerResponseListener, YoutubeManager.OnLoadHistoryCompleteCallback {
    public static final String TAG = "YoutubeHistoryActivity";
    private ListView lstYtVideo;
    private YtHistoryAdapter mYtAdapter;

    /**
     * A new task is created on each load callback and replaces the earlier reference.
     */
    private YtServiceTask mYtServiceTask;

    private ProgressDialog mLoadingDialog;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_history);
        // Made before the first request, as prepareRequest shows progress only on an existing dialog.
        mLoadingDialog = new ProgressDialog(this);

        initializeViews();
        setLoadingAnimation(true);

        // Registration happens in onCreate, which runs before the first onResume call to
        // loadHistory, so this activity receives the callbacks.
        YoutubeManager.register(this);

    }

    private void initializeViews() {
        lstYtVideo = (ListView) findViewById(R.id.lstYtVideo);
        lstYtVideo.setOnItemClickListener(this);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        setTitle(getString(R.string.youtube_history));
    }

    @Override
    protected void onResume() {
        com.pelsavio.drtube.Log.d(TAG, "onResume: ");
        super.onResume();
        // This runs on every resume, so returning to the screen repeats the whole load and starts
        // a new task.
        YoutubeManager.getsInstance().loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after completedRequest has set mYtAdapter, so it is non-null when a row
        // can be clicked.
        YoutubeWebInfoRecord record = mYtAdapter.getItem(position);
        YoutubeManager.getsInstance();
        YoutubeManager.playVideo(this, record.getVideoId(), record.getTitle(), TAG);
    }

    @Override
    public void prepareRequest(Object... params) {
        // params[0] must be the Integer request code. A null or 0 code throws
        // NullPointerException.
        Integer code = (Integer) params[0];
        if (code == null || code == 0) {
            throw new NullPointerException("Request Code's value is Invalid.");
        }

        String status = null;

        // Only REQ_SEARCH_WEB_INFO gets the "Loading History" text; any other code shows a null
        // message.
        if (code == YtServiceTask.REQ_SEARCH_WEB_INFO) {
            status = "Loading History";
        }

        // A dialog is shown only if none is showing. Show returns a new dialog, which replaces the
        // field.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog = ProgressDialog.show(this, "Loading", status, true, true);
        }
    }

    @Override
    public void completedRequest(Object... params) {
        // The dialog is dismissed before the code is checked, so an invalid code still closes it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        Integer code = (Integer) params[0];
        if (code == null || code == 0) {
            throw new NullPointerException("Request Code's value is Invalid.");
        }

        if (code == YtServiceTask.REQ_SEARCH_WEB_INFO) {
            if (mYtAdapter == null) {
                mYtAdapter = new YtHistoryAdapter(this);
                // params[1] is taken unchecked as the list of web info records.
                mYtAdapter.setmVideoList((List<YoutubeWebInfoRecord>) params[1]);
                lstYtVideo.setAdapter(mYtAdapter);
            } else {
                mYtAdapter.setmVideoList((List<YoutubeWebInfoRecord>) params[1]);
                // The adapter is already attached, so only a data-changed notice is needed to
                // redraw.
                mYtAdapter.notifyDataSetChanged();
            }
            // Touches have been blocked since onCreate and are allowed again only here, after a
            // web info result.
            setLoadingAnimation(false);
        }
    }


    @Override
    public void onSuccess() {
        com.pelsavio.drtube.Log.d(TAG, "onSuccess: ");
        mYtServiceTask = new YtServiceTask(YtServiceTask.REQ_SEARCH_WEB_INFO);
        mYtServiceTask.setServerResponseListener(this);
        mYtServiceTask.execute(YoutubeManager.getsInstance().getMdmHistoryListStringArray());
    }

    @Override
    public void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        // This is the same request onSuccess makes, so after a failed load the list is built from
        // whatever getMdmHistoryListStringArray returns.
        mYtServiceTask = new YtServiceTask(YtServiceTask.REQ_SEARCH_WEB_INFO);
        mYtServiceTask.setServerResponseListener(this);
        mYtServiceTask.execute(YoutubeManager.getsInstance().getMdmHistoryListStringArray());

    }

    @Override
    public void goBackground(Object... params) {

    }

    /**
     * The work is posted with runOnUiThread, so this can be called from callbacks on any thread.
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
