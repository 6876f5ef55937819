/*
 * Shows the YouTube playlists page: it inflates a layout with a category list, an action button
 * and a hidden WebView, and binds the list to a YtMusicListAdapter. The hosting activity is cast
 * to YoutubeEntryActivity throughout. onAttach must run before onCreateView, because the adapter
 * is built with the listener captured there. After the first layout pass, the on-screen y of the
 * first row's title is cached once and used to place a tip dialog that suggests adding favorites.
 * playMusic plays the selected category in the background, or falls back to the favorites and then
 * the history cache, and logs Firebase events along the way.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.activity.adapter.YtMusicListAdapter;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.data.MusicCategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YoutubeMusicCategoryFragment extends OtgFragment {
    public static final String TAG = YoutubeMusicCategoryFragment.class.getSimpleName();
    /**
     * Set in onCreateView; initializeViews returns early while it is null, so update() before the
     * view exists binds nothing.
     */
    private View mRootView;

    private ImageView imageView;
    private TextView tvYtTitle;
    private TextView tvYtDesc;
    private Button btnAction;
    private ListView lstMusic;
    private YtMusicListAdapter mYtMusicListAdapter;
    /**
     * May stay null when the host does not implement the interface, because onAttach only logs the
     * failed cast; it is handed to the adapter as is.
     */
    private OnMusicListActionListener mCallback;

    /**
     * Captured in onAttach; the cast there throws if the host is not a FragmentActivity, since
     * only the listener cast is guarded.
     */
    private FragmentActivity mContext;
    private WebView webview;
    /**
     * Hidden again by every updateUI call.
     */
    private View llNoPlaylist;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public YoutubeMusicCategoryFragment() {
    }

    @Override
    public void onUpdateTitleBar() {
        // Guarded because this can be called while the fragment is detached.
        if (getActivity() != null) {
            ((YoutubeEntryActivity) getActivity()).showLogo(true);
            ((YoutubeEntryActivity) getActivity()).updateTitleBar();
            ((YoutubeEntryActivity) getActivity()).showBackKey(false);
        }
    }

    @Override
    public void onUpdateUI() {
        Log.d(TAG, "onUpdateUI: ");
        // Re-setting the adapter refreshes the list; showTips then retries the tip with whatever
        // position is already cached.
        updateMusicCategory();
        showTips();
        if (getActivity() != null) {
            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
            bundle.putString("page_id", "playlists_page");
            bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
            FirebaseAnalytics.getInstance(getActivity())
                    .logEvent("page_viewed", bundle);
        }
    }

    /**
     * Detaching and attaching in one transaction makes the framework tear down and rebuild the
     * view, so onCreateView and initializeViews run again. Any exception is printed and swallowed,
     * and updateRightIcon is then skipped.
     */
    public void reload() {
        Log.d(TAG, "reload: ");
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
            ((YoutubeEntryActivity)getActivity()).updateRightIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        mContext = (FragmentActivity) activity;
        // The listener is optional; a host without it only gets a log line.
        try {
            mCallback = (OnMusicListActionListener) activity;
        } catch (Exception e) {
            Log.d(TAG, "onAttach: e=" + e);
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.fragment_youtube_music_category, container, false);
        // Views are bound before the title bar is updated, and the fresh root view is returned.
        update();
        onUpdateTitleBar();
        return mRootView;
    }

    public void update() {
        // initData only logs, so update in effect just rebinds the views.
        initData();
        initializeViews();
    }

    private void initData() {
        Log.d(TAG, "initData: ");
    }

    private void initializeViews() {
        Log.d(TAG, "initializeViews: ");
        if (mRootView == null) return;

        imageView = mRootView.findViewById(R.id.imageView);
        webview = mRootView.findViewById(R.id.webview);
        llNoPlaylist = mRootView.findViewById(R.id.llNoPlaylist);
        tvYtTitle = mRootView.findViewById(R.id.tvYtTitle);
        tvYtDesc = mRootView.findViewById(R.id.tvYtDesc);
        btnAction = mRootView.findViewById(R.id.btnAction);
        lstMusic = mRootView.findViewById(R.id.lstMusic);
        // On API 24 and above the first configured locale decides the app locale. For example,
        // zh-TW has language "zh", which matches Locale.CHINESE, so Chinese is set; "fr" falls
        // through to English.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            if (locale.getLanguage().contains(Locale.CHINESE.getLanguage()))
                Utils.setLocale(getContext(), Locale.CHINESE);
            else
                Utils.setLocale(getContext(), Locale.ENGLISH);
        }
        // The button has three outcomes: choose an account, create a missing channel in the
        // WebView, or show the YoutubeManager dialog.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                    bundle.putString("item_id", "login");
                    FirebaseAnalytics.getInstance(getActivity())
                            .logEvent("item_clicked", bundle);
                }
                if (!YouTubeSingleton.isAccountSet()) {
                    Log.d(TAG, "onClick: account not set account=" + SharedPrefHelper.getYoutubeAccountName());
                    // When a saved account name exists but the account is not set, the click does
                    // nothing beyond logging.
                    if (TextUtils.isEmpty(SharedPrefHelper.getYoutubeAccountName()))
                        ((YoutubeEntryActivity) getActivity()).chooseAccount();
                } else if (YoutubeManager.getIsChannelNoFound()) {
                    Log.d(TAG, "onClick: webview login");
                    String hint = String.format(getString(R.string.yt_create_chan_hint), YouTubeSingleton.getAccount());
                    Toast.makeText(getActivity(), hint, Toast.LENGTH_LONG).show();
                    showWebview();
                } else {
                    Log.d(TAG, "onClick: showDialog");
                    YoutubeManager.showDialog(getActivity(), TAG);
                }
            }
        });
        // A new adapter is built each time views are bound, using the possibly null callback.
        mYtMusicListAdapter = new YtMusicListAdapter(getActivity(), mCallback);
        lstMusic.setAdapter(mYtMusicListAdapter);
        // Registered after setAdapter so the first global layout pass can see laid-out rows.
        registerPositionForView(lstMusic);
        updateUI();

        ((YoutubeEntryActivity) getActivity()).showLogo(true);
    }

    public void updateUI() {
        Log.d(TAG, "updateUI: ");
        // INVISIBLE keeps the views' layout space, unlike GONE.
        btnAction.setVisibility(View.INVISIBLE);
        llNoPlaylist.setVisibility(View.INVISIBLE);
    }

    private boolean isShowPlayList() {
        // True only when an account is set and at least one playlist exists; numOfPlaylist counts
        // a null list as zero.
        return YouTubeSingleton.isAccountSet() && numOfPlaylist() != 0;
    }

    private int numOfPlaylist() {
        return YoutubeManager.getPlayListItems() != null ? YoutubeManager.getPlayListItems().size() : 0;
    }

    private void enableIncognito() {
        // CookieManager is a process-wide singleton, so this turns off cookies for every WebView
        // until onPageFinished turns them back on.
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
        Log.d(TAG, "showWebview: ");
        // Incognito settings are applied before the page load starts.
        enableIncognito();
        webview.setVisibility(View.VISIBLE);
        // The next parameter points to the completion path that onPageFinished watches for.
        webview.loadUrl("https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        // This client replaces the default one, so later navigations inside the page stay in this
        // WebView and report through these callbacks.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Errors are only logged; the WebView stays visible.
                Log.d(TAG, "onReceivedError: error=" + error);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: url=" + url);
                // Cookies are accepted again as soon as any page finishes, undoing
                // enableIncognito's cookie setting.
                CookieManager.getInstance().setAcceptCookie(true);
                // A substring match on the completion URL ends the flow: the WebView is hidden, a
                // short toast is shown, and the no-channel flag is cleared so the next click opens
                // the dialog.
                if (url != null && url.contains("https://m.youtube.com/channel_creation_done")) {
                    view.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "恭喜設定完成", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onPageFinished: ");
                    YoutubeManager.setIsChannelNoFound(false);
                    updateUI();
                }
            }
        });
    }


    /**
     * Cached tip coordinates, where 0 means unset; saveTipPosition and showTips each fill a
     * coordinate only while it is still 0.
     */
    private int mFinalToolTipsX, mFinalToolTipsY;

    private void registerPositionForView(View view) {
        Log.d(TAG, "registerPositionForView: view=" + view + " " + view.getWidth() + "/" + view.getHeight());
        final View mView = view;
        // The listener removes itself at the end, so it runs once. If no row is laid out by then,
        // no position is captured here.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout change: ");
                int[] locations = new int[2];
                // The list's own location is only logged.
                mView.getLocationOnScreen(locations);
                int x = locations[0];
                int y = locations[1];
                Log.d(TAG, "registerPositionForView onGlobalLayout: x/y= " + x + "/" + y);

                firstListView = getFirstViewAtListView();
                if (firstListView != null) {
                    firstListViewText = firstListView.findViewById(R.id.tvVideoTitle);
                    int[] locations1 = new int[2];
                    int[] locations2 = new int[2];
                    // Window and screen positions are both read, but only the screen y is used.
                    firstListViewText.getLocationInWindow(locations1);
                    int x1 = locations1[0];
                    int y1 = locations1[1];
                    firstListViewText.getLocationOnScreen(locations2);
                    int x2 = locations2[0];
                    int y2 = locations2[1];
                    Log.d(TAG, "onGlobalLayout: getLocationInWindow x/y=" + x1 + "/" + y1);
                    Log.d(TAG, "onGlobalLayout: getLocationOnScreen x/y=" + x2 + "/" + y2);
                    // x is passed as 0, so only y is kept. For example, y2=420 stores
                    // mFinalToolTipsY=420; showTips then gets (0, 420), which passes its (0,0)
                    // guard.
                    saveTipPosition(0, y2);
                    showTips();
                }

                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private View firstListView;
    private View firstListViewText;

    /**
     * Returns the first visible child, not adapter position 0; null while no rows are laid out.
     */
    private View getFirstViewAtListView() {
        View firstVisibleItemView = lstMusic.getChildAt(0);
        int count = lstMusic.getCount();
        int childCount = lstMusic.getChildCount();
        Log.d(TAG, "getFirstViewAtListView: view=" + firstVisibleItemView);
        Log.d(TAG, "getFirstViewAtListView: count=" + count + " childCount=" + childCount);
        if (firstVisibleItemView != null)
            Log.d(TAG, "getFirstViewAtListView: x/y=" + firstVisibleItemView.getWidth() + "/" + firstVisibleItemView.getHeight());

        return firstVisibleItemView;
    }

    private void saveTipPosition(int x, int y) {
        // (0,0) is ignored, and the first nonzero value wins per coordinate. After (0,420), a
        // later (0,500) leaves y at 420.
        if (x == 0 && y == 0) return;
        if (mFinalToolTipsX == 0) mFinalToolTipsX = x;
        if (mFinalToolTipsY == 0) mFinalToolTipsY = y;
    }

    private void showTips() {
        showTips(mFinalToolTipsX, mFinalToolTipsY);
    }

    private void showTips(int x, int y) {
        Log.d(TAG, "showTips: x=" + x + " y=" + y);
        // No tip until a position is known.
        if (x == 0 && y == 0) return;
        if (getActivity() != null) {
            // The check is skipped when detached, but it suppresses the tip while another fragment
            // is current.
            if (!(((YoutubeEntryActivity) getActivity()).getCurrentFragment() instanceof YoutubeMusicCategoryFragment)) return;
        }
        if (mFinalToolTipsX == 0) mFinalToolTipsX = x;
        if (mFinalToolTipsY == 0) mFinalToolTipsY = y;

        int count = SharedPrefHelper.getAddToFavoriteCount();
        Log.d(TAG, "showTips: count=" + count);
        // The tip shows only while the favorites cache is empty and fewer than two add-to-favorite
        // actions are counted. A count of 1 shows it; 2 does not.
        if (!YoutubeLoveCache.isEmpty() || count >= 2) return;
        Log.d(TAG, "showTips: TipStartToAddFavoriteDialogFragment show");
        // Tapping the tip switches the activity to the search state.
        TipStartToAddFavoriteDialogFragment dialog = TipStartToAddFavoriteDialogFragment.newInstance()
                .setListener(new TipStartToAddFavoriteDialogFragment.OnDialogListener() {
                    @Override
                    public void onClick() {
                        Log.d(TAG, "onClick: ");
                        ((YoutubeEntryActivity) getActivity()).changeState(YoutubeEntryActivity.State.SEARCH);
                    }
                })
                .setX(x).setY(y);
        // The dialog is shown each time the guards pass, including on every onUpdateUI.
        dialog.show(getFragmentManager(), TipStartToAddFavoriteDialogFragment.TAG);
    }

    public void updateMusicCategory() {
        Log.d(TAG, "updateMusicCategory: ");
        // Assigning the same adapter again makes the ListView re-read its data.
        if (lstMusic != null && mYtMusicListAdapter != null)
            lstMusic.setAdapter(mYtMusicListAdapter);

    }

    public void playMusic() {
        Log.d(TAG, "playMusic: ");
        if (mYtMusicListAdapter == null) return;
        int numOfVideo = 0;
        // With no current selection, this path ends in handlePlayButton.
        if (mYtMusicListAdapter.getCurrentSel() == null) {
            if (mYtMusicListAdapter.getCurrentSel() != null && MusicCategoryItem.Type.YOUTUBE == mYtMusicListAdapter.getCurrentSel().getType())
                Toast.makeText(getActivity(), R.string.toast_sel_youtube_list, Toast.LENGTH_SHORT).show();
            else
                handlePlayButton();
        } else {
            Log.d(TAG, "playMusic: item=" + mYtMusicListAdapter.getCurrentSel().getType());
            // A YOUTUBE-type selection is not played here: a toast is shown and the method returns
            // before the analytics event.
            if (mYtMusicListAdapter.getCurrentSel() != null && MusicCategoryItem.Type.YOUTUBE == mYtMusicListAdapter.getCurrentSel().getType()) {
                Toast.makeText(getActivity(), R.string.toast_sel_youtube_list, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mYtMusicListAdapter.getSelectedVideos() != null) {
                // An empty favorites or history cache gives a toast instead of playback; otherwise
                // playback starts at index 0.
                if (isSelectedItemEmpty())
                    Toast.makeText(getActivity(), R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
                else
                    YoutubeManager.playBackgroundVideo(getActivity(), mYtMusicListAdapter.getPlaylistName(), mYtMusicListAdapter.getSelectedVideos(), 0);
                Log.d(TAG, "playMusic: getSelectedVideos=" + mYtMusicListAdapter.getSelectedVideos());
            } else {
                Log.d(TAG, "playMusic: getSelectedVideos empty");
                // The possibly null video list is passed through unchanged.
                YoutubeManager.playBackgroundVideo(getActivity(), mYtMusicListAdapter.getPlaylistName(), mYtMusicListAdapter.getSelectedVideos(), 0);
            }
        }

        // The event is logged only when a category is selected; number_of_videos stays 0 if the
        // list is null.
        if (getActivity() != null && mYtMusicListAdapter.getCurrentSel() != null) {
            if (mYtMusicListAdapter.getSelectedVideos() != null)
                numOfVideo = mYtMusicListAdapter.getSelectedVideos().size();
            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
            bundle.putString("page_id", FirebaseEventHelper.getValueItem(mYtMusicListAdapter.getCurrentSel()));
            bundle.putString("number_of_videos", String.valueOf(numOfVideo));
            bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
            bundle.putString("item_id", "big_play_button");
            FirebaseAnalytics.getInstance(getActivity())
                    .logEvent("item_clicked", bundle);
        }
    }

    private void handlePlayButton() {
        Log.d(TAG, "handlePlayButton: ");
        MusicCategoryItem item = null;
        List<String> list = null;
        // Favorites take priority over history. Their stored strings become the search task's
        // arguments, and the results play in the background from index 0 under the category name,
        // or "Playlist" when no item was chosen.
        if (YoutubeLoveCache.getsInstance().get() != null &&
                YoutubeLoveCache.getsInstance().get().size() != 0) {
            item = mYtMusicListAdapter.favoriteMusic;
            list = YoutubeLoveCache.getsInstance().get();
        } else if (YoutubeHistoryCache.getsInstance().get() != null &&
                YoutubeHistoryCache.getsInstance().get().size() != 0) {
            item = mYtMusicListAdapter.historyMusic;
            list = YoutubeHistoryCache.getsInstance().get();
        }
        Log.d(TAG, "handlePlayButton: item=" + item);
        Log.d(TAG, "handlePlayButton: list=" + list);
        if (list != null && list.size() != 0) {
            final MusicCategoryItem finalItem = item;
            // An empty array lets toArray allocate one of the right size.
            String[] strArray = list.toArray(new String[0]);
            YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_VIDEO);
            task.setServerResponseListener(new YtServerResponseListener() {

                @Override
                public void completedRequest(Object... param) {
                    // The completed task's second parameter is read as the resolved video list.
                    final List<?> videoList = (List<?>) param[1];
                    YoutubeManager.playBackgroundVideoTypeVideo(getActivity(), finalItem != null ? finalItem.getName() : "Playlist", (ArrayList) videoList, 0);
                }

                @Override
                public void goBackground(Object... param) {

                }

                @Override
                public void prepareRequest(Object... param) {

                }
            });
            task.execute(strArray);
        } else {
            // Both caches are null or empty.
            Toast.makeText(getActivity(), R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isSelectedItemEmpty() {
        // Only FAVORITE and HISTORY selections are checked, and a null cache counts as not empty;
        // callers must ensure a selection exists.
        if (MusicCategoryItem.Type.FAVORITE == mYtMusicListAdapter.getCurrentSel().getType()) {
            if (YoutubeLoveCache.getsInstance().get() != null && YoutubeLoveCache.getsInstance().get().size() == 0) {
                return true;
            }
        }
        if (MusicCategoryItem.Type.HISTORY == mYtMusicListAdapter.getCurrentSel().getType()) {
            if (YoutubeHistoryCache.getsInstance().get() != null && YoutubeHistoryCache.getsInstance().get().size() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Implemented by the host activity and passed to the list adapter, which reports list
     * selections through it.
     */
    public interface OnMusicListActionListener {
        void onMusicListSelect();
    }


}
