/*
 * Loads and lists the user's subscriptions. Creating the view starts a YoutubeSearchTask with the
 * subscription request code, with this fragment registered as its listener. The listener callbacks
 * read the request code from params[0]. prepareRequest opens a progress dialog, and
 * completedRequest closes it and hands the list in params[1] to a YtSubscriptionAdapter on the
 * ListView. onDestroyView cancels the task and closes the dialog, so each new view starts its own
 * fetch.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtSubscriptionAdapter;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.List;

public class YoutubeSubscriptionFragment extends Fragment implements YtServerResponseListener {
	
	public static final String TAG = YoutubeSubscriptionFragment.class.getSimpleName();
	
	private View rootView;
	private FragmentActivity mContext;
	
	private YoutubeSearchTask mYoutubeServiceTask;
	private ProgressDialog mLoadingDialog;	
    /**
     * Set in onAttach when the host implements OnChannelActionListener; otherwise it stays null.
     */
    OnChannelActionListener mCallback;

	private ListView lstYtVideo;
	
	private YtSubscriptionAdapter mYtSubscriptionAdapter;
	
    public interface OnChannelActionListener {
        public void onChannelSelect(String channelId);
    } 	
	
    @Override
    public void onAttach(Activity activity) {
        mContext = (FragmentActivity)activity;
        
        // A host that does not implement the interface only produces a log line here, not a crash.
        try {
            mCallback = (OnChannelActionListener) activity;
        } catch (Exception e) {
            Log.d(TAG, "onAttach: e="+e);
        }
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        //Load the layout for the fragment
        rootView = inflater.inflate(R.layout.fragment_youtube_search, container, false);

        // The task is started before lstYtVideo is looked up in initializeViews; completedRequest
        // relies on lstYtVideo being set by then.
        initData();
        initializeViews();
        
        return rootView;
    }

	private void initData() {
		Log.d(TAG, "initData: ");
		
		mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_SUBSCRIPTION);
		mYoutubeServiceTask.setServerResponseListener(this);
		mYoutubeServiceTask.execute();		
	}

	private void initializeViews() {
		Log.d(TAG, "initializeViews: ");
		
		lstYtVideo = (ListView)rootView.findViewById(R.id.lstYtVideo);

	}

	@Override
	public void prepareRequest(Object... params) {
		Log.d(TAG, "prepareRequest: ");
        Integer reqCode = (Integer)params[0];
        // A null or zero code is only logged; execution continues to the comparison below.
        if (reqCode == null || reqCode == 0) {
        	Log.d(TAG, "prepareRequest: reqCode="+reqCode);
        }
        
        // For any code other than the subscription request, message stays null and the dialog
        // shows no text.
        String message = null;
        if (reqCode == YoutubeSearchTask.REQ_SEARCH_SUBSCRIPTION) {
        	message = "Searching Videos";
        }
        // This check avoids stacking a second dialog when one is still showing. The arguments make
        // it indeterminate and cancelable by the user.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
        	mLoadingDialog = ProgressDialog.show(getActivity(), "Loading", message, true, true);
        }
	}

	@Override
	public void goBackground(Object... params) {
	}

	@Override
	public void completedRequest(Object... params) {
		Log.d(TAG, "completedRequest: ");
		
        // The dialog is closed first, whatever the request code turns out to be.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
        	mLoadingDialog.dismiss();
        }		
        Integer reqCode = (Integer)params[0];
        if (reqCode == null || reqCode == 0) {
        	Log.d(TAG, "completedRequest: reqCode="+reqCode);
        }
        
        if (reqCode == YoutubeSearchTask.REQ_SEARCH_SUBSCRIPTION) {
        	
        	// The first result creates the adapter and attaches it. Later results replace its
        	// list, call notifyDataSetChanged, and set it on the ListView again.
        	if (mYtSubscriptionAdapter == null) {
        		mYtSubscriptionAdapter = new YtSubscriptionAdapter(getActivity());
            	mYtSubscriptionAdapter.setSubscriptionList((List)params[1]);
            	lstYtVideo.setAdapter(mYtSubscriptionAdapter);
        	} else {
            	mYtSubscriptionAdapter.setSubscriptionList((List)params[1]);            		
        		mYtSubscriptionAdapter.notifyDataSetChanged();
            	lstYtVideo.setAdapter(mYtSubscriptionAdapter);        		
        	}
        	
		}
	}

	/**
	 * The fetch and its dialog go with the view; the next view starts its own.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mYoutubeServiceTask is always assigned in initData during onCreateView, so it is
		// non-null by the time the view is destroyed.
		mYoutubeServiceTask.cancel(true);
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
			
}
