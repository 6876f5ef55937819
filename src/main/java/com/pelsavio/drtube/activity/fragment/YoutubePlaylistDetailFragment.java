/*
 * Shows the videos of one YouTube playlist and lets the user delete that playlist. The playlist id
 * and title come from the fragment arguments. onCreateView first creates a placeholder progress
 * dialog, then starts a YoutubeSearchTask with this fragment as its listener, then binds the
 * views, so the screen opens on the no-video text. The task reports back through prepareRequest,
 * which swaps in a shown progress dialog, and completedRequest, which dismisses it, sends an
 * analytics event and feeds the items into a YtPlaylistItemAdapter before updateUI picks the
 * visible view. Deleting runs a second task whose own listener leaves the screen when it finishes.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.activity.adapter.YtPlaylistItemAdapter;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.List;

/**
 * Acts as listener only for its own playlist-detail fetch; the delete tasks get separate anonymous
 * listeners, so their completion never reaches the adapter code in completedRequest.
 */
public class YoutubePlaylistDetailFragment extends Fragment implements YtServerResponseListener{
    public static final String TAG = "YoutubePlaylistDetailFragment";
    private FragmentActivity mContext;
    private View rootView;
    private ListView lstYtVideo;
    private YoutubeSearchTask mYoutubeServiceTask;
    private ProgressDialog mLoadingDialog;
    private String playlistId;
    private TextView tvPlaylistName;
    private String title;
    private TextView tvPlaylistOwner;
    /**
     * Created lazily on the first successful fetch; until then it is null, which updateUI treats
     * as an empty playlist.
     */
    private YtPlaylistItemAdapter mYtPlaylistItemlAdapter;
    private TextView tvNoVideo;
    private Button btnDel;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity; any other activity makes this cast throw during
        // attach.
        mContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        rootView = inflater.inflate(R.layout.fragment_youtube_playlist, container, false);
        // The loading dialog must exist before initData starts the fetch, because prepareRequest
        // shows progress only when mLoadingDialog is non-null.
        mLoadingDialog = new ProgressDialog(getActivity());
        initData();
        initializeViews();
        return rootView;
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        // Both values are read by key from the arguments, and a missing key yields null;
        // getArguments() is itself null when the fragment was given no arguments, which would
        // throw here.
        playlistId =(String)getArguments().get("bundle_youtube_playlist_id");
        title =(String)getArguments().get("bundle_youtube_playlist_title");
        Log.d(TAG, "initData: playlistId="+playlistId+" title="+title);
        updateData();
    }

    /**
     * Each call builds a new task and starts it with the playlist id; its progress and result
     * arrive in this fragment's prepareRequest and completedRequest.
     */
    public void updateData() {
        // request code 8: fetch the items of the playlist
        mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_MY_PLAYLIST_DETAIL);
        mYoutubeServiceTask.setServerResponseListener(this);
        mYoutubeServiceTask.execute(playlistId);
    }

    private void initializeViews() {
        Log.d(TAG, "initializeViews: ");
        lstYtVideo = (ListView)rootView.findViewById(R.id.lstYtVideo);
        tvNoVideo = (TextView)rootView.findViewById(R.id.tvNoVideo);

        btnDel = (Button)rootView.findViewById(R.id.btnDel);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button starts the delete, and the
                // negative one just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.del_playlist)
                        .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // request code 12: delete the playlist
                                YoutubeSearchTask delPlaylistTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_DEL_PLAY_LIST);
                                delPlaylistTask.setServerResponseListener(new YtServerResponseListener() {
                                    @Override
                                    public void prepareRequest(Object... params) {
                                        Log.d(TAG, "prepareRequest: ");
                                    }

                                    @Override
                                    public void completedRequest(Object... params) {
                                        Log.d(TAG, "completedRequest: ");
                                        // When the delete finishes, this screen is popped through
                                        // the host's back handling, unless the user has left it.
                                        if (getActivity() != null && !isHidden()) getActivity().onBackPressed();
                                    }

                                    @Override
                                    public void goBackground(Object... params) {
                                        Log.d(TAG, "goBackground: ");
                                    }
                                });
                                // The playlist id from the arguments is the only parameter handed
                                // to the delete task.
                                delPlaylistTask.execute(playlistId);
                            }
                        }) .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        // The yt_play string is a format whose placeholder receives the playlist title; the result
        // goes to the host's title bar, while the plain title goes to tvPlaylistOwner.
        String playButtonTitle = String.format(getString(R.string.yt_play), title);
        tvPlaylistName = (TextView)rootView.findViewById(R.id.tvPlaylistName);
        tvPlaylistOwner = (TextView)rootView.findViewById(R.id.tvPlaylistOwner);
        tvPlaylistOwner.setText(title);

        ((YoutubeEntryActivity)getActivity()).updateTitleBar(playButtonTitle);
        ((YoutubeEntryActivity)getActivity()).showBackKey(true);
        ((YoutubeEntryActivity)getActivity()).updateRightIcon();

        // Runs before any result has arrived, so with a null adapter it shows the no-video text
        // until completedRequest calls it again.
        updateUI();
    }

    /**
     * Same confirm-then-delete flow as the button handler in initializeViews, callable from
     * outside the fragment.
     */
    public void delPlaylist() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.del_playlist)
                .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YoutubeSearchTask delPlaylistTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_DEL_PLAY_LIST);
                        delPlaylistTask.setServerResponseListener(new YtServerResponseListener() {
                            @Override
                            public void prepareRequest(Object... params) {
                                Log.d(TAG, "prepareRequest: ");
                            }

                            @Override
                            public void completedRequest(Object... params) {
                                Log.d(TAG, "completedRequest: ");
                                if (getActivity() != null && !isHidden()) getActivity().onBackPressed();
                            }

                            @Override
                            public void goBackground(Object... params) {
                                Log.d(TAG, "goBackground: ");
                            }
                        });
                        delPlaylistTask.execute(playlistId);
                    }
                }) .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void updateUI() {
        Log.d(TAG, "updateUI: ");
        try {
            // The playlist counts as empty when there is no adapter yet, the adapter holds no
            // list, or the list has zero items; in each case the no-video text replaces the list.
            if (mYtPlaylistItemlAdapter == null || mYtPlaylistItemlAdapter.getPlaylistItemList()==null || mYtPlaylistItemlAdapter.getPlaylistItemList().size()==0 ){
                Log.d(TAG, "updateUI: mYtPlaylistItemlAdapter.getPlaylistItemList()="+mYtPlaylistItemlAdapter);
                lstYtVideo.setVisibility(View.INVISIBLE);
                tvNoVideo.setVisibility(View.VISIBLE);
                return;
            }
            Log.d(TAG, "updateUI: mYtPlaylistItemlAdapter.getPlaylistItemList()="+mYtPlaylistItemlAdapter.getPlaylistItemList());
            lstYtVideo.setVisibility(View.VISIBLE);
            tvNoVideo.setVisibility(View.INVISIBLE);
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, "updateUI: e="+e);
        }

    }

    @Override
    public void prepareRequest(Object... params) {
        Log.d(TAG, "prepareRequest: ");
            // params[0] carries the task's request code as an Integer.
            Integer reqCode = (Integer)params[0];
            if(reqCode == null || reqCode == 0) {
                Log.d(TAG, "prepareRequest: reqCode="+reqCode);
            }
        String message = null;
        // Only the playlist-detail request gets a message; any other code leaves it null and the
        // dialog shows just its title.
        if(reqCode == YoutubeSearchTask.REQ_SEARCH_MY_PLAYLIST_DETAIL){
            message =  "Searching Videos";
        }
            // The first call finds the unshown placeholder from onCreateView and replaces the
            // field with a shown, indeterminate, cancelable dialog; while that one is showing,
            // further calls do nothing. After onDestroyView the field is null and no dialog
            // appears.
            if(mLoadingDialog != null) {
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog = ProgressDialog.show(getActivity(), "Loading", message, true, true);
                }
            }

    }
    @Override
    public void completedRequest(Object... params) {
        Log.d(TAG, "completedRequest: ");
        // Dismissing before anything else closes the dialog even when the result below is null or
        // fails to cast.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        Integer reqCode = (Integer)params[0];
        if(reqCode == null || reqCode == 0) {
            Log.d(TAG, "completedRequest: reqCode="+reqCode);
        }
        Log.d(TAG, "completedRequest: reqCode="+reqCode);
        try {
            // params[1] is read as the fetched item list; a null list returns here without calling
            // updateUI, so the views keep their previous state.
            List list = (List) params[1];
            if(list == null) {
                return;
            }
            {
                // The page-view event is sent for every non-null result whatever the request code;
                // with 5 items, number_of_videos is 5.0.
                EventHelper.getInstanse().sendEvent(
                        EventHelper.getInstanse()
                                .createEvent("page_viewed")
                                .addMetric("number_of_videos",  (double) list.size())
                                .addAttribute("page_id","videos")
                                .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS())

                );
            }

            if(reqCode == YoutubeSearchTask.REQ_SEARCH_MY_PLAYLIST_DETAIL) {
                if (mYtPlaylistItemlAdapter == null) {
                    // The first result creates the adapter with this fragment and the playlist id;
                    // later results replace its list and notify it before rebinding.
                    mYtPlaylistItemlAdapter = new YtPlaylistItemAdapter(this, playlistId);
                    mYtPlaylistItemlAdapter.setPlaylistItemList(list);
                    lstYtVideo.setAdapter(mYtPlaylistItemlAdapter);
                } else {
                    mYtPlaylistItemlAdapter.setPlaylistItemList(list);
                    mYtPlaylistItemlAdapter.notifyDataSetChanged();
                    lstYtVideo.setAdapter(mYtPlaylistItemlAdapter);
                }
            }
        }catch(Exception e){
            // A failed cast or adapter error is only logged, and updateUI still runs after the
            // catch.
            e.printStackTrace();
            Log.d(TAG, "completedRequest: e"+e);
        }
        updateUI();
    }

    @Override
    public void goBackground(Object... params) {
    }

    /**
     * The loading dialog goes with the view, so a result arriving later shows none.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        mLoadingDialog = null;
    }

}
