package com.pelsavio.drtube.activity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeLoginManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;

/**
 * Base screen for YouTube sign-in. It reuses a saved Google account name, or asks the user to pick
 * one, and passes the chosen name to YoutubeLoginManager.
 */
public class YoutubeAthuActivity extends OtgBaseActivity {
    public static final String TAG = "YoutubeAthuActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        switch (requestCode) {
            // account picker result
            case 1004:
                // If the picker is cancelled, or returns any result other than RESULT_OK, the
                // login state is left unchanged.
                if (resultCode == RESULT_OK) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    YoutubeLoginManager.getsInstance().login(accountName);
                }
                break;
        }
    }

    /**
     * The not-logged-in hint is shown on every call. A non-empty saved account name is reused
     * without asking; only an empty one opens the account picker.
     */
    public void chooseAccount() {
        Toast.makeText(this, R.string.yt_not_login_hint, Toast.LENGTH_SHORT).show();
        String savedAccountName = SharedPrefHelper.getYoutubeAccountName();
        Log.d(TAG, "chooseAccount: accountName=" + savedAccountName + " size=" + savedAccountName.length());
        if (!TextUtils.isEmpty(savedAccountName)) {
            YouTubeSingleton.setAccount(savedAccountName);
            getResultsFromApi();
            Log.d(TAG, "chooseAccount: REQ_SEARCH_PLAYLIST");
            // The search task with code 6 starts whatever getResultsFromApi found. The
            // precondition checks only prompt the user; they do not stop the task.
            new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST).execute();
        } else {
            pickUserAccount();
        }
    }

    /**
     * Verifies the preconditions for calling the API: Google Play Services
     * installed, an account was selected and the device currently has online
     * access. If any of the preconditions are not satisfied, the app will
     * prompt the user as appropriate.
     */
    private void getResultsFromApi() {
        // The checks run in order and stop at the first failure, so the offline toast appears only
        // once Play Services is available and an account is set.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (TextUtils.isEmpty(YouTubeSingleton.getAccount())) {
            chooseAccount();
        } else if (!isDeviceOnline()) {
            // Being offline only produces a toast; nothing is retried.
            Toast.makeText(this, "No network connection available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return (connectionStatusCode == ConnectionResult.SUCCESS);
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // If the error cannot be resolved by the user, no dialog is shown and nothing else tells
        // the user.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // 1002 is the request code for the dialog's result. onActivityResult in this class acts
        // only on 1004.
        apiAvailability.getErrorDialog(this, connectionStatusCode,
                1002).show();
    }

    /**
     * Starts an activity in Google Play Services so that the user can pick an
     * account.
     */
    private void pickUserAccount() {
        Log.d(TAG, "pickUserAccount: ");
        // Only Google accounts are offered. Passing true makes the picker appear even when the
        // device has a single account.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, true, getString(R.string.yt_choose_account), null, null, null);
        // The picked name returns through onActivityResult under request code 1004.
        startActivityForResult(intent, 1004);
    }
}
