/*
 * Lists videos for a default set of ids chosen by the device locale. onCreate builds the loading
 * dialog, binds the list view and starts a YoutubeSearchTask with REQ_SEARCH_VIDEO, with this
 * activity as its response listener. prepareRequest opens a progress dialog, and completedRequest
 * closes it and hands the returned list to a YtSearchDetailAdapter.
 */
package com.pelsavio.drtube.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtSearchDetailAdapter;
import com.pelsavio.drtube.youtube.YoutubeDefaultPlayList;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.List;
import java.util.Locale;

public class YoutubeHistory2Activity extends AppCompatActivity implements YtServerResponseListener {
    public static final String TAG = "YoutubeHistory2Activity";
    private ListView lstYtVideo;
    private YtSearchDetailAdapter mYtSearchDetailAdapter;

    private YoutubeSearchTask mYoutubeServiceTask;

    /**
     * This reference is replaced by the dialog that ProgressDialog.show returns, so it always
     * points to the dialog shown last.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_history);
        // Made before the first request, as prepareRequest shows progress only on an existing dialog.
        mLoadingDialog = new ProgressDialog(this);

        initializeViews();

        loadHistory();
    }

    private void initializeViews() {
        lstYtVideo = (ListView) findViewById(R.id.lstYtVideo);
        setTitle(getString(R.string.youtube_history));
    }

    private void loadHistory() {
        mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_VIDEO);
        mYoutubeServiceTask.setServerResponseListener(this);
        mYoutubeServiceTask.execute(YoutubeDefaultPlayList.getIds(Locale.getDefault()));
    }

    @Override
    public void prepareRequest(Object... params) {
        // params[0] must be the Integer request code. A null or 0 code throws
        // NullPointerException, and a non-Integer value fails the cast.
        Integer code = (Integer) params[0];
        if (code == null || code == 0) {
            throw new NullPointerException("Request Code's value is Invalid.");
        }

        String status = null;

        // Only REQ_SEARCH_KEYWORD gets status text, so the REQ_SEARCH_VIDEO request started by
        // loadHistory shows a dialog with a null message.
        if (code == YoutubeSearchTask.REQ_SEARCH_KEYWORD) {
            status = "Searching Videos";
        }

        // The dialog opens only when none is showing, so overlapping requests don't stack dialogs.
        // It is indeterminate and cancelable.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog = ProgressDialog.show(this, "Loading", status, true, true);
        }
    }

    @Override
    public void completedRequest(Object... params) {
        // The dialog is dismissed before the code is checked, so even an invalid code closes it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        Integer code = (Integer) params[0];
        if (code == null || code == 0) {
            throw new NullPointerException("Request Code's value is Invalid.");
        }

        switch (code) {
            case YoutubeSearchTask.REQ_SEARCH_KEYWORD:
            case YoutubeSearchTask.REQ_SEARCH_VIDEO:
                // The first result creates the adapter and attaches it. Later results reuse it
                // with the new list.
                if (mYtSearchDetailAdapter == null) {
                    mYtSearchDetailAdapter = new YtSearchDetailAdapter(this);
                    // params[1] is an unchecked raw List, taken as the video list.
                    mYtSearchDetailAdapter.setVideoList((List) params[1]);
                    lstYtVideo.setAdapter(mYtSearchDetailAdapter);

                } else {
                    mYtSearchDetailAdapter.setVideoList((List) params[1]);
                    mYtSearchDetailAdapter.notifyDataSetChanged();
                    lstYtVideo.setAdapter(mYtSearchDetailAdapter);
                }

                // Other request codes are ignored; the dialog has already been dismissed above.
                break;
        }
    }

    @Override
    public void goBackground(Object... params) {

    }
}
