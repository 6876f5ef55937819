/*
 * Shows which account is signed in and offers one button that signs in or out. The button reads
 * the stored account name from SharedPrefHelper to decide whether to ask the host activity to
 * choose an account or to log out. The labels, by contrast, are refreshed from
 * YouTubeSingleton.getAccount(). The labels are refreshed right after each click and again
 * whenever an activity result reaches the fragment.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeManager;

public class YoutubeSettingFragment  extends Fragment {
	
	public static final String TAG = YoutubeSettingFragment.class.getSimpleName();

	private View rootView;
	private FragmentActivity mContext;

	private TextView txtAccountName;
	private Button btnSignIn;
	
    @Override
    public void onAttach(Activity activity) {
        // The host is kept as a FragmentActivity, so attaching to any other Activity type throws
        // ClassCastException.
        mContext = (FragmentActivity)activity;        
        super.onAttach(activity);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        //Load the layout for the fragment
        rootView = inflater.inflate(R.layout.fragment_youtube_setting, container, false);

        initData();
        initializeViews();
        
        return rootView;
    }

	/**
	 * The title-bar call casts the host to YoutubeEntryActivity, so this fragment only works
	 * inside that activity.
	 */
	private void initializeViews() {
		((YoutubeEntryActivity)getActivity()).updateTitleBar(getString(R.string.yt_setting));
		btnSignIn = (Button)rootView.findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: ");
				
				// The choice between signing in and out reads the stored preference, while
				// updateAccountName reads YouTubeSingleton; both must agree for the button text to
				// match its action.
				String accountName = SharedPrefHelper.getYoutubeAccountName();
				if (TextUtils.isEmpty(accountName)) {
					((YoutubeEntryActivity)getActivity()).chooseAccount();
				} else {
					YoutubeManager.logout();
				}
				// After chooseAccount the new name may only arrive later, which is why
				// onActivityResult refreshes the labels again.
				updateAccountName();
			}
		});
		txtAccountName = (TextView)rootView.findViewById(R.id.txtAccountName);
		// Both widgets must be looked up before this call, since it writes to each of them.
		updateAccountName();
	}

	private void initData() {
	}

	/**
	 * Any result reaching this fragment refreshes the labels; the request and result codes are not
	 * checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateAccountName();
	}		
	
	private void updateAccountName() {
		Log.d(TAG, "updateAccountName: ");
		
		String accountName = YouTubeSingleton.getAccount();
		if (TextUtils.isEmpty(accountName)) {
			txtAccountName.setText(R.string.yt_setting_not_signin);
			btnSignIn.setText(R.string.yt_setting_signin);
		} else {
			txtAccountName.setText(accountName);
			btnSignIn.setText(R.string.yt_setting_signout);
		}
	}	
	
}
