/*
 * Shows a web survey in a WebView, with the stored device UUID in the survey address. onCreate
 * sets the title and locale, opens a cancelable progress dialog and starts a five-minute timer. It
 * then loads the survey if a connected network exists, and otherwise shows an error dialog that
 * closes the activity. The WebView client clears the progress dialog and timer once a page
 * finishes at 50% progress or more, or when a load error occurs, and it keeps all navigation
 * inside the WebView. The timer firing, cancelling the progress dialog or confirming the error
 * dialog each finishes the activity, and onDestroy stops both the timer and the progress dialog.
 */
package com.pelsavio.drtube.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.drtube.LogInformation;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.Utils;

import java.util.Locale;

public class InAppSurveyActivity extends OtgBaseActivity {

    private static final String LOG_TAG = LogInformation.makeLogTag(InAppSurveyActivity.class);

    private static final int LOCAL_INTENT_UNAVAILABLE = 1016;
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes, after which the timer finishes the
     * activity.
     */
    private static final int TIME_FOR_OUT             = 1000 * 60 * 5;

    public static final String GoToUrlKey ="go_to_url";

    private WebView inAppWebView        = null;

    /**
     * mTimer and mPDialog are set back to null when they are cancelled or dismissed, which lets
     * the helpers below treat null as nothing running.
     */
    CountDownTimer  mTimer = null;
    ProgressDialog  mPDialog = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.updateTitleBar(getString(R.string.settings_survey));

        setContentView(R.layout.inapp_survey_layout);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            extras.getString(GoToUrlKey, "");
        }


        inAppWebView = (WebView) findViewById(R.id.inAppWebView);

        // getLocales needs API 24, hence the guard. The first locale picks Chinese when its
        // language contains "zh", so "zh" gives Chinese while "en" or "fr" give English. Older
        // versions keep their current locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if(getResources().getConfiguration().getLocales().get(0).getLanguage().contains(java.util.Locale.CHINESE.getLanguage())) {
                Utils.setLocale(this, Locale.CHINESE);
            } else {
                Utils.setLocale(this, Locale.ENGLISH);
            }
        }

        String uuid ; // device id for the survey link
        uuid = SharedPrefHelper.getUUID();

        // The UUID is appended as the deviceAccount query value without URL encoding.
        String surveyUrl = "https://www.surveygizmo.com/s3/4062576/test?deviceAccount=" + uuid;

        // The progress dialog stays until a finished page reaches 50% progress, and the activity
        // stays only until the timer fires.
        showProgressDlg();
        startTimer();

        // JavaScript is turned on so page scripts run and can call the JsInterface methods
        // registered under the name AndroidApp.
        inAppWebView.getSettings().setJavaScriptEnabled(true);
        inAppWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        inAppWebView.addJavascriptInterface(new JsInterface(),"AndroidApp");

        // Passing true also deletes disk-cached files, so the survey is fetched fresh on each
        // open.
        inAppWebView.clearCache(true);

        OnlineHelpClient onlineHelpClient = new OnlineHelpClient();
        inAppWebView.setWebViewClient(onlineHelpClient);
        boolean boolNetwork = connectedToNetwork ();
        if(boolNetwork) {
            inAppWebView.loadUrl(surveyUrl);
        }
        else {
            showDialog(LOCAL_INTENT_UNAVAILABLE);

        }
    }
    private boolean connectedToNetwork (){
        ConnectivityManager cm         = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo               ni     = cm.getActiveNetworkInfo();

        // No active network gives null, and a non-null network must also report that it is
        // connected.
        return (null != ni) && ni.isConnected();
    }


    /**
     * Confirming the no-connection dialog both dismisses it and finishes the activity, and any
     * other id gets no dialog.
     */
    @SuppressLint("NewApi")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        switch (id) {
            case LOCAL_INTENT_UNAVAILABLE:
                return new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                        InAppSurveyActivity.this.finish();
                                    }
                                }).create();

        }

        return null;
    }

    final class OnlineHelpClient extends WebViewClient {

        /**
         * bHasError is set by onReceivedError and cleared at the end of each onPageFinished, while
         * bRedirectedHSC and iPageCount are only written to the log.
         */
        private boolean bRedirectedHSC    = false;
        private boolean bHasError         = false;
        private boolean bHasGobackDueError = false;
        private int     iPageCount = 0;

        public OnlineHelpClient (){
        }

        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "PageFinished: " + view.getProgress() + ", URL:" + url);
            Log.d(LOG_TAG, "Title: " + view.getTitle() + ", URL:" + url);
            // Progress runs from 0 to 100: a page that finishes at 40 leaves the dialog and timer
            // running, and one at 100 clears both.
            if(50 <= view.getProgress()) {
                dismissProgressDlg();
                cancelTimer();
            }
            iPageCount++;

            // After an error, a finished page steps back in history when it can, and then the
            // flags are reset for the next load.
            if(bHasError && !bHasGobackDueError && view.canGoBack()){
                Log.d(LOG_TAG, "Go back in onPageFinished");
                view.goBack();
            }

            bHasError = false;
            bHasGobackDueError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            dismissProgressDlg();
            cancelTimer();
            bHasError = true;
            // A load error shows the same dialog as a missing network, so confirming it finishes
            // the activity.
            showDialog(LOCAL_INTENT_UNAVAILABLE);
            Log.d(LOG_TAG,"errorCode: " + errorCode + ", description: " + description + ", iPageCount: " + iPageCount + ", bRedirectedHSC: " + bRedirectedHSC + ", view.canGoBack: " + view.canGoBack() + ", URL: " + failingUrl);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link loads in this WebView, and returning true tells the WebView the load has
            // already been handled.
            view.loadUrl(url);

            return true;
        }
    }

    private void startTimer(){
        // The ticks every 500 ms do nothing, and only onFinish has an effect.
        mTimer = new CountDownTimer(TIME_FOR_OUT,500){
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                InAppSurveyActivity.this.finish();
            }
        }.start();
    }

    /**
     * The timer is cancelled and cleared so that a later call does nothing, and any exception is
     * printed and ignored.
     */
    private void cancelTimer(){
        try{
            if(null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        cancelTimer();
        dismissProgressDlg();
    }

    private void showProgressDlg(){
        // Only one progress dialog exists at a time, so one that is already showing is kept.
        if( null != mPDialog && mPDialog.isShowing() ){
            return;
        }
        mPDialog = new ProgressDialog(this);
        mPDialog.setMessage(getResources().getString(R.string.wait));
        mPDialog.setIndeterminate(true);
        // Cancelling the progress dialog, for example with back, finishes the whole activity.
        mPDialog.setCancelable(true);
        mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface arg0) {
                InAppSurveyActivity.this.finish();
            }});
        try{
            mPDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void dismissProgressDlg(){
        // The field is cleared only after a showing dialog is dismissed, and exceptions thrown by
        // dismiss are dropped.
        if( null != mPDialog && mPDialog.isShowing() ){
            try{
                mPDialog.dismiss();
                mPDialog = null;
            }catch(Exception e){
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action-bar home button finishes the activity, just as back would.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
