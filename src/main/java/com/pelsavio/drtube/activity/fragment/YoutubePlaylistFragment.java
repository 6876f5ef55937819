/*
 * Shows the signed-in user's YouTube playlists, or a sign-in or create-playlist prompt when there
 * are none. onCreateView creates a placeholder progress dialog, starts a playlist fetch and
 * registers for playlist-creation callbacks when an account is set, then binds the views. Which
 * panel shows depends on the account state and on the playlist count held by YoutubeManager, while
 * completedRequest fills the list adapter from the fetched result. The action button starts
 * account selection, opens an in-app page for creating a channel, or opens YoutubeManager's
 * dialog. A successful playlist creation re-runs the whole fetch-and-bind sequence through reload.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Playlist;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.KeyboardManager;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.activity.adapter.YtPlaylistAdapter;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YoutubePlaylistFragment extends OtgFragment implements YtServerResponseListener, YoutubeManager.OnCreatePlaylistCompleteCallback {
    public static final String TAG = "YoutubePlaylistFragment";
    private FragmentActivity mContext;
    private ListView lstYtVideo;
    private ListView lstLocalVideo;
    private YoutubeSearchTask mYoutubeServiceTask;
    private ProgressDialog mLoadingDialog;
    private View rootView;
    private YtPlaylistAdapter mYtPlaylistAdapter;
    private YtPlaylistAdapter mYtLocalPlaylistAdapter;
    private TextView tvYtTitle;
    private TextView tvYtDesc;
    private Button btnAction;
    private View llNoPlaylist;
    private ImageView imageView;
    private WebView webview;
    /**
     * Holds the host activity as cast in onAttach; it stays null when the host does not implement
     * the interface, and it is passed as is to both adapters.
     */
    OnPlaylistActionListener mCallback;

    @Override
    public void onUpdateTitleBar() {
        if (getActivity() != null) {
            String title = "";
            if (YouTubeSingleton.isAccountSet()) {
                String account = YouTubeSingleton.getAccount();
                String displayName = account;
                if (YoutubeManager.mMyLoginChannel != null && YoutubeManager.mMyLoginChannel.getSnippet()!=null){
                    displayName = YoutubeManager.mMyLoginChannel.getSnippet().getLocalized().getTitle();
                }
                title = String.format(getString(R.string.music_type_youtube_login), displayName);
            }
            ((YoutubeEntryActivity)getActivity()).updateTitleBar(title);
            ((YoutubeEntryActivity)getActivity()).showLogo(false);
            ((YoutubeEntryActivity)getActivity()).showBackKey(true);
        }
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess: ");
        KeyboardManager.getsInstance().hideKeyboard(getActivity());
        reload();
    }

    @Override
    public void onFailed() {
        Log.d(TAG, "onFailed: ");
    }

    public interface OnPlaylistActionListener{
        void onPlaylistSelect(String id, String title);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach: activity="+activity);
        // The host must be a FragmentActivity; any other activity makes this cast throw during
        // attach.
        mContext = (FragmentActivity) activity;
        try {
            // A host without OnPlaylistActionListener only logs here, leaving mCallback null.
            mCallback = (OnPlaylistActionListener) activity;
        } catch (Exception e) {
            Log.d(TAG, "onAttach: e="+e);
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        try {
            rootView = inflater.inflate(R.layout.fragment_youtube_playlist_combine, container, false);
            // The loading dialog must exist before initData starts the fetch, because
            // prepareRequest shows progress only when mLoadingDialog is non-null.
            mLoadingDialog = new ProgressDialog(getActivity());
            initData();
            initializeViews();
            ((YoutubeEntryActivity)getActivity()).isShowChannelIcon = true;
            ((YoutubeEntryActivity)getActivity()).supportInvalidateOptionsMenu();
        }catch(Exception e){
            // Any failure during setup is only logged, and the possibly half-bound rootView is
            // still returned.
            e.printStackTrace();
            Log.d(TAG, "onCreateView: e="+e);
        }


        return rootView;
    }

    public void reload(){
        Log.d(TAG, "reload: ");
        try {
            // Detaching and reattaching makes the framework rebuild this fragment's view once the
            // transaction runs, and that onCreateView calls initData itself; update then fetches
            // and rebinds immediately, so the fetch may start twice. Errors, such as a null
            // activity, are only printed.
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
            update();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void update(){
        initData();
        initializeViews();
    }

    public void initData() {
        Log.d(TAG, "initData: ");
        // Without an account nothing is requested and no creation callback is registered, so the
        // views show the sign-in prompt.
        if(YouTubeSingleton.isAccountSet()){
            // request code 6: fetch the account's playlists
            mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST);
            mYoutubeServiceTask.setServerResponseListener(this);
            mYoutubeServiceTask.execute();
            YoutubeManager.registerCreatePlaylist(this);
        }
    }

    private void initializeViews() {
        Log.d(TAG, "initializeViews: ");
        try {
            // update() can run when no view exists; with no rootView every binding is skipped.
            if(rootView == null){
                return;
            }
            imageView= (ImageView)rootView.findViewById(R.id.imageView);
            webview = (WebView) rootView.findViewById(R.id.webview);
            llNoPlaylist = rootView.findViewById(R.id.llNoPlaylist);
            lstYtVideo = (ListView) rootView.findViewById(R.id.lstYtVideo);
            lstLocalVideo = (ListView) rootView.findViewById(R.id.lstLocalVideo);
            tvYtTitle = (TextView) rootView.findViewById(R.id.tvYtTitle);
            tvYtDesc = (TextView) rootView.findViewById(R.id.tvYtDesc);
            btnAction = (Button) rootView.findViewById(R.id.btnAction);

            // On API 24 and up, the app locale is set to Chinese when the first system locale's
            // language is Chinese and to English otherwise; older versions are left as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale current = getResources().getConfiguration().getLocales().get(0);
                if (current.getLanguage().contains(Locale.CHINESE.getLanguage())) {
                    Utils.setLocale(getContext(), Locale.CHINESE);
                } else {
                    Utils.setLocale(getContext(), Locale.ENGLISH);
                }
            }

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared on every tap, whichever branch follows.
                    YoutubeSearchTask.mIsShownChooseAccountDialog = false;
                    if (!YouTubeSingleton.isAccountSet()){
                        Log.d(TAG, "onClick: account not set account="+SharedPrefHelper.getYoutubeAccountName());
                        // With no account and no stored account name the host's account chooser
                        // opens; if a name is stored but no account is set, the tap does nothing.
                        if(TextUtils.isEmpty(SharedPrefHelper.getYoutubeAccountName())) {
                            ((YoutubeEntryActivity) getActivity()).chooseAccount();
                        }
                    }else{
                        // A signed-in account without a channel gets a toast naming the account
                        // and the in-app channel creation page; otherwise YoutubeManager shows its
                        // dialog, tagged with this fragment's TAG.
                        if (YoutubeManager.getIsChannelNoFound()) {
                            Log.d(TAG, "onClick: webview login");
                            String hint = String.format(getString(R.string.yt_create_chan_hint), YouTubeSingleton.getAccount());
                            Toast.makeText(getActivity(), hint, Toast.LENGTH_LONG).show();
                            showWebview();
                        } else {
                            Log.d(TAG, "onClick: showDialog");
                            YoutubeManager.showDialog(getActivity(), YoutubePlaylistFragment.TAG);
                        }
                    }
                }
            });
            updateUI();
            onUpdateTitleBar();

        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, "initializeViews: e="+e);
        }
    }

    public void updateUI() {
        Log.d(TAG, "updateUI: isShowPlayList()="+isShowPlayList()+" YouTubeSingleton.isAccountSet()="+YouTubeSingleton.isAccountSet());
        try {
            // The list panel depends on YoutubeManager's playlist count, not on the list held by
            // mYtPlaylistAdapter.
            if (isShowPlayList()) {
                btnAction.setVisibility(View.INVISIBLE);
                llNoPlaylist.setVisibility(View.INVISIBLE);
                lstYtVideo.setVisibility(View.VISIBLE);
                    // The local adapter set here is replaced by showLocalPlaylist right after.
                    lstLocalVideo.setAdapter(mYtLocalPlaylistAdapter);
            } else {
                // No account gives the sign-in image, texts and a visible sign-in button; an
                // account with zero playlists gives the create-playlist image and texts, with the
                // button hidden.
                if (!YouTubeSingleton.isAccountSet()) {
                    imageView.setImageResource(R.mipmap.img_signin);
                    tvYtTitle.setText(getString(R.string.yt_login_account));
                    tvYtDesc.setText(getString(R.string.yt_no_playlist_desc_no_account));
                    btnAction.setText(getString(R.string.sign_in_button));
                    btnAction.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageResource(R.mipmap.img_create);
                    tvYtTitle.setText(getString(R.string.yt_create_playlist));
                    tvYtDesc.setText(getString(R.string.yt_no_playlist_desc));
                    btnAction.setText(getString(R.string.yt_add_playlist));
                    btnAction.setVisibility(View.INVISIBLE);
                }
                llNoPlaylist.setVisibility(View.VISIBLE);
                lstYtVideo.setVisibility(View.INVISIBLE);
            }
            showLocalPlaylist();
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, "updateUI: e="+e);
        }
        // Runs after the try block, so the event is logged even when the view updates failed; it
        // needs a live activity and an adapter, and counts 0 when the adapter holds no list.
        if(getActivity()!= null && mYtPlaylistAdapter != null){
            int playlistNum = mYtPlaylistAdapter.getPlaylistList()!= null?mYtPlaylistAdapter.getPlaylistList().size():0;

            Bundle param = FirebaseEventHelper.getInstance().getBundle();
            param.putString("number_of_playlists", String.valueOf(playlistNum));
            param.putString("page_id", "youtube_playlists_page");
            FirebaseAnalytics.getInstance(getActivity())
                    .logEvent(
                            "page_viewed",param
                    );
        }
        Log.d(TAG, "updateUI: end");
    }

    private void showLocalPlaylist() {
        // Each call binds a fresh adapter over a new, empty list.
        List<Playlist> list = new ArrayList<Playlist>();
        Playlist item = new Playlist();
        item.setId("Love");
        mYtLocalPlaylistAdapter = new YtPlaylistAdapter(getActivity(), mCallback);
        mYtLocalPlaylistAdapter.setPlaylistList(list);
        lstLocalVideo.setAdapter(mYtLocalPlaylistAdapter);
    }

    private boolean isShowPlayList() {
        boolean isShow = false;
        // True only with an account and a non-zero count; an account with 0 playlists gives false
        // and the create-playlist panel.
        if (YouTubeSingleton.isAccountSet() && (numOfPlaylist() != 0)){
            isShow = true;
        }
        return isShow;
    }

    private int numOfPlaylist() {
        int items = 0;
        // A null list from YoutubeManager counts as 0.
        if (YoutubeManager.getPlayListItems() != null) {
            items = YoutubeManager.getPlayListItems().size();
        }
        return items;
    }

    private void enableIncognito() {
        // Cookie acceptance is switched off on the shared CookieManager, so for the whole app, and
        // switched back on in onPageFinished.
        CookieManager.getInstance().setAcceptCookie(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAppCacheEnabled(false);
        webview.clearHistory();
        webview.clearCache(true);
        webview.clearFormData();

        webview.getSettings().setSavePassword(false);
        webview.getSettings().setSaveFormData(false);
    }

    private void showWebview() {
        final String channelCreateDonePath = "https://m.youtube.com/channel_creation_done";
        Log.d(TAG, "showWebview: ");
        enableIncognito();
        webview.setVisibility(View.VISIBLE);
        // The next parameter of this page leads to the channel-creation-done path that
        // onPageFinished watches for.
        webview.loadUrl("https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: error="+error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: url="+url);

            }

            public void onPageFinished(WebView webView, String url) {
                Log.d(TAG, "onPageFinished: url="+url);
                // Turned back on after every finished page, including the intermediate ones before
                // creation completes.
                CookieManager.getInstance().setAcceptCookie(true);
                // Reaching the done path hides the web view, shows a toast, clears
                // YoutubeManager's channel-not-found flag and redraws the panels, so the next
                // button tap opens the playlist dialog instead of this page.
                if(url!=null && url.contains(channelCreateDonePath)){
                    webView.setVisibility(View.GONE);
                    Toast.makeText(
                            getActivity(),
                            "恭喜設定完成",
                        Toast.LENGTH_SHORT
                    ).show();
                    Log.d(TAG, "onPageFinished: ");
                    YoutubeManager.setIsChannelNoFound(false);
                    updateUI();
                }
            }

        });
    }

    @Override
    public void prepareRequest(Object... params) {
            Integer reqCode = (Integer)params[0];
        Log.d(TAG, "prepareRequest: reqCode="+reqCode);
        // The first call replaces the unshown placeholder from onCreateView with a shown,
        // indeterminate, cancelable dialog; while one is showing nothing more happens, and after
        // onDestroyView nulls the field no dialog appears.
        if(mLoadingDialog != null) {
            if (!mLoadingDialog.isShowing()) {
                Log.d(TAG, "prepareRequest: mLoadingDialog="+mLoadingDialog);
                mLoadingDialog = ProgressDialog.show(getActivity(), getString(R.string.yt_playlist), getString(R.string.yt_loading), true, true);
            }
        }
    }

    @Override
    public void completedRequest(Object... params) {
        Log.d(TAG, "completedRequest: ");
        // Dismissing before anything else closes the dialog whichever branch follows.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        Integer reqCode = (Integer)params[0];
        if(reqCode == null || reqCode == 0) {
            Log.d(TAG, "completedRequest: reqCode="+reqCode);
        }
        Log.d(TAG, "completedRequest: reqCode="+reqCode);
        // Only the playlist fetch is handled here; any other request code goes straight to
        // updateUI.
        if(reqCode == YoutubeSearchTask.REQ_SEARCH_PLAYLIST) {
            List list = (List) params[1];
            // A null list returns before updateUI, leaving the previous panel in place.
            if(list == null) {
                return;
            }
            {
                // With 3 playlists in the result, number_of_playlists is 3.0.
                EventHelper.getInstanse().sendEvent(
                        EventHelper.getInstanse()
                                .createEvent("page_viewed")
                                .addMetric("number_of_playlists",  (double) list.size())
                        .addAttribute("page_id","playlists")
                        .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS())
                );
                Log.d(TAG, "completedRequest: EventHelper.VALUE_YOUTUBE_LOGIN_STATUS="+EventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
            }


            if (mYtPlaylistAdapter == null) {
                // Without an activity the adapter is not created, and lstYtVideo then receives a
                // null adapter below.
                if(getActivity() != null){
                    mYtPlaylistAdapter = new YtPlaylistAdapter(getActivity(), mCallback);
                    mYtPlaylistAdapter.setPlaylistList(list);
                }
            } else {
                mYtPlaylistAdapter.setPlaylistList(list);
                mYtPlaylistAdapter.notifyDataSetChanged();
            }
            // lstYtVideo stays null until initializeViews has bound it.
            if(lstYtVideo != null) {
                lstYtVideo.setAdapter(mYtPlaylistAdapter);
            }
        }

        updateUI();
    }

    @Override
    public void goBackground(Object... params) {
    }

    @Override
    public void onUpdateUI() {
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
