/*
 * Activity that lists videos, first from the stored search history and then from keyword searches
 * typed into the text field. On creation it loads history and starts a YoutubeSearchTask with the
 * history entries (REQ_SEARCH_VIDEO). Pressing Enter with non-blank text starts a YtServiceTask
 * with REQ_SEARCH_KEYWORD, and clearing the field reruns the history load. Both tasks report back
 * through the YtServerResponseListener methods on this activity: prepareRequest opens a loading
 * dialog, and completedRequest closes it and hands the result list to one reused
 * YtSearchDetailAdapter. A broadcast receiver closes the ProcessDialogHandler progress dialog, and
 * the back key is swallowed.
 */
package com.pelsavio.drtube.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtSearchDetailAdapter;
import com.pelsavio.drtube.activity.customview.ProcessDialogHandler;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.connection.YtServiceTask;

import java.util.List;

public class YoutubeSearchActivity extends AppCompatActivity implements YtServerResponseListener {
    public static final String TAG = "YoutubeSearchActivity";

    private EditText edYtVideo;
    private ListView lstYtVideo;
    private YtSearchDetailAdapter mYtSearchDetailAdapter;
    /**
     * Task that loads the history-based list; loadDefaultVideo replaces it on each call.
     */
    private YoutubeSearchTask mYoutubeServiceTask;
    /**
     * Task for typed keyword searches; replaced on each Enter press with non-blank text.
     */
    private YtServiceTask mYtServiceTask;
    /**
     * Loading dialog for task requests; prepareRequest replaces it with the dialog it shows, and
     * completedRequest dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Closes the progress dialog that ProcessDialogHandler shows, such as the one YtHistoryAdapter
     * opens after starting background playback, once a broadcast with this action arrives.
     */
    class BackgroundYoutubePlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intent and action are both checked for null so equals is never called on a null
            // action.
            if(intent != null && intent.getAction() != null){
                if(intent.getAction().equals("action_background_youtube_services")){
                    //Dismiss Dialog
                    ProcessDialogHandler.dismissProgressDlg(YoutubeSearchActivity.this);

                }
            }
        }
    }

    /**
     * Kept so onDestroy unregisters the same receiver instance that onCreate registered.
     */
    private BackgroundYoutubePlayerReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_search);
        // Made before the first request, as prepareRequest shows progress only on an existing dialog.
        mLoadingDialog = new ProgressDialog(this);
        initData();
        initializeViews();
        // This action string must match the one compared in onReceive, or the receiver ignores
        // every broadcast it gets.
        IntentFilter filter = new IntentFilter(
                "action_background_youtube_services");
        mReceiver = new BackgroundYoutubePlayerReceiver();
        registerReceiver(mReceiver, filter);

    }

    /**
     * History is loaded first, before loadDefaultVideo reads the history cache to build its
     * request.
     */
    private void initData(){
        YoutubeManager.getsInstance().loadHistory();
        loadDefaultVideo();
    }

    private void initializeViews() {
        edYtVideo = (EditText) findViewById(R.id.edYtVideo);

        edYtVideo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Any key press makes the cursor visible again.
                edYtVideo.setCursorVisible(true);
                // Only the key-down of Enter triggers a search. Returning true consumes Enter even
                // when the text is blank, so it never reaches the field, while other keys return
                // false and are handled by the EditText normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        String strSearchVideos = edYtVideo.getText().toString().trim();
                        // Blank searches are dropped: "   " trims to an empty string and starts no
                        // task.
                        if (strSearchVideos.length() > 0) {
                            // 1. Search Videos.
                            mYtServiceTask = new YtServiceTask(YoutubeSearchTask.REQ_SEARCH_KEYWORD);
                            mYtServiceTask.setServerResponseListener(YoutubeSearchActivity.this);
                            mYtServiceTask.execute(strSearchVideos);
                            // 2. Hide Keyboard.
                            if(getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                        }

                        return true;
                    }
                return false;
            }
        });
        edYtVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so when the last character is deleted the list goes back to
                // history-based results through a fresh task.
                if (charSequence.length() == 0) {
                    loadDefaultVideo();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        lstYtVideo = (ListView) findViewById(R.id.lstYtVideo);
        if (getWindow() != null) {
            // Keeps the soft keyboard closed when the screen opens, until the user taps the field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

    }

    /**
     * Copies the history cache entries into a String array passed as the task's varargs; an empty
     * history gives an empty array. Each call creates a new task.
     */
    private void loadDefaultVideo(){
        String array[] = YoutubeHistoryCache.getsInstance().get().toArray(new String[0]);
        mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_VIDEO);
        mYoutubeServiceTask.setServerResponseListener(YoutubeSearchActivity.this);
        mYoutubeServiceTask.execute(array);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_youtube_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Settings opens SettingsActivity, history shows a toast and then opens
     * YoutubeKidHistoryActivity, and any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_history:
                Toast.makeText(getApplicationContext(),
                        "History Selected",
                        Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, YoutubeKidHistoryActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by a task before it runs, with the request code in args[0]. A null or zero code
     * throws; null is tested first so the comparison with 0 never unboxes null. Only
     * REQ_SEARCH_KEYWORD sets a message, so a history load shows the dialog with no message text.
     */
    @Override
    public void prepareRequest(Object... args) {
        //1. Prepare Params
        Integer requestCode = (Integer) args[0];
        String strProgressMsg = null;

        if (requestCode == null || requestCode == 0)
            throw new NullPointerException("Request Code's value is Invalid.");

        if (requestCode == YoutubeSearchTask.REQ_SEARCH_KEYWORD)
            strProgressMsg = "Searching Videos";
        // A new dialog is shown unless the previous one is still showing.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog = ProgressDialog.show(this, "Loading", strProgressMsg, true, true);
    }

    /**
     * Called by a task when it finishes, with the request code in args[0] and the result list in
     * args[1].
     */
    @Override
    public void completedRequest(Object... args) {
        // The dialog is dismissed before the request code is checked, so it closes even when an
        // invalid code then throws.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();

        //1. Prepare Params
        Integer requestCode = (Integer) args[0];

        if (requestCode == null || requestCode == 0)
            throw new NullPointerException("Request Code's value is Invalid.");

        // Keyword and history results are handled alike. The first result creates the adapter and
        // attaches it; later results replace its list in place and notify. Any other code is
        // ignored apart from closing the dialog.
        switch (requestCode) {
            case YoutubeSearchTask.REQ_SEARCH_KEYWORD:
            case YoutubeSearchTask.REQ_SEARCH_VIDEO:
                if (mYtSearchDetailAdapter == null) {
                    mYtSearchDetailAdapter = new YtSearchDetailAdapter(YoutubeSearchActivity.this);
                    mYtSearchDetailAdapter.setVideoList((List) args[1]);
                    lstYtVideo.setAdapter(mYtSearchDetailAdapter);
                } else {
                    mYtSearchDetailAdapter.setVideoList((List) args[1]);
                    mYtSearchDetailAdapter.notifyDataSetChanged();
                    lstYtVideo.setAdapter(mYtSearchDetailAdapter);
                }
                break;

        }
    }

    /**
     * This activity takes no action on this callback.
     */
    @Override
    public void goBackground(Object... args) {

    }

    /**
     * Super is not called, so the back key neither finishes nor leaves this activity; it is only
     * logged.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: disable back key");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}
