/*
 * Runs the home screen of the YouTube browser: a search box with a suggestion dropdown above a
 * grid of videos. On creation it either re-runs a remembered search or builds the default grid.
 * The default grid comes from cached video ids when the stored id list is present and current;
 * otherwise a playlist fetch supplies ids, which are stored and then turned into videos by a
 * second request. Search and fetch tasks report back through prepareRequest and completedRequest,
 * which show the loading dialog and fill the shared adapter, while savedQueryItem decides whether
 * the grid shows search results or the default list. After each grid fill, a one-shot layout
 * listener measures the first heart icon so a favourite tip can be placed above it, shown only
 * while the stored tip counter is below two and the GDPR consent dialog is not up.
 */
package com.pelsavio.drtube.activity.fragment;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.activity.adapter.YtSearchDetailAdapter;
import com.pelsavio.drtube.activity.customview.AlertDialog;
import com.pelsavio.drtube.activity.customview.ProcessDialogHandler;
import com.pelsavio.drtube.youtube.PlaylistManager;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeMainCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.connection.YtServiceTask;
import com.pelsavio.drtube.youtube.util.YoutubeAutocompleteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements YtServerResponseListener so the search and fetch tasks can hand their start and
 * result callbacks to this fragment.
 */
public class YoutubeSearchFragment extends OtgFragment implements YtServerResponseListener {
    public static final String TAG = "YoutubeSearchFragment";
    /**
     * Extra pixels lifted above the heart icon when placing the tip; with a heart at screen y 500
     * that is 60 px tall, the tip y is 500 - 60 - 13 = 427.
     */
    private static final int HEIGHT_ADJUST_FOR_ADD_HEART = 13;

    private View rootView;
    /**
     * Taps on the find label; the thirtieth tap turns on background play. It is an instance field,
     * so a new fragment instance starts again from zero.
     */
    private int enableBackgroundCount = 0;
    private ImageView imgCleanText;
    private YtSearchDetailAdapter mYtSearchDetailAdapter;
    /**
     * Default (non-search) list kept so that clearing a search can restore it; it is set only by
     * the id-cache path and by REQ_SEARCH_VIDEO results, never by keyword searches.
     */
    private List<Video> mYoutubeDefaultVideo;
    /**
     * Task for playlist and video-id requests, whose answers come back as
     * REQ_SEARCH_PLAYLIST_DETAIL or REQ_SEARCH_VIDEO.
     */
    private YoutubeSearchTask mYoutubeServiceTask;
    private ListView lstYtVideo;
    private GridView gridVideo;
    private ProgressDialog mLoadingDialog;
    private BackgroundYoutubePlayerReceiver mReceiver;
    private int heightActionBar;
    /**
     * Task used for keyword searches, which come back as REQ_SEARCH_KEYWORD.
     */
    private YtServiceTask mYtServiceTask;
    /**
     * Counts playlist fallback retries; this class only ever increments it, so for this instance
     * the retries stop after three.
     */
    private int mRetryCount;
    /**
     * Bare search term, without the playlist postfix. Non-empty means the grid shows search
     * results, and null or empty means the default list. It survives reload because reload keeps
     * this same instance.
     */
    private String savedQueryItem;
    private AutoCompleteTextView edYtVideo;
    /**
     * Built once by presentGDPRDialog and reused; while it is showing, the tips and the loading
     * dialog are held back.
     */
    AlertDialog gdprDialog;
    private View firstGridView;
    private ImageView firstHeartView;
    /**
     * Tip anchor in screen pixels; zero means not yet known, and the first non-zero value sticks
     * (see saveTipPosition).
     */
    private int mFinalToolTipsX;
    private int mFinalToolTipsY;

    public YoutubeSearchFragment() {
    }

    @Override
    public void onUpdateTitleBar() {
        // Skipped when the fragment is detached; the casts assume the host is
        // YoutubeEntryActivity.
        if(getActivity() != null) {
            ((YoutubeEntryActivity) getActivity()).showLogo(true);
            ((YoutubeEntryActivity) getActivity()).updateTitleBar();
            ((YoutubeEntryActivity) getActivity()).showBackKey(false);
        }
    }

    @Override
    public void onUpdateUI() {
        Log.d(TAG, "onUpdateUI: gridVideo=" + gridVideo + " mYtSearchDetailAdapter=" +
                mYtSearchDetailAdapter);
        // Re-attaching the adapter restores the grid when this page comes back to the front, then
        // the tip is retried with the stored anchor.
        if(gridVideo != null && mYtSearchDetailAdapter != null) {
            gridVideo.setAdapter(mYtSearchDetailAdapter);
            showTips();
        }
        if(getActivity() != null) {
            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
            bundle.putString("page_id", "main_page");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("page_viewed", bundle);
        }
    }

    private void refreshGridView() {
        Log.d(TAG, "refreshGridView: mYoutubeDefaultVideo=" +
                mYoutubeDefaultVideo);
        // Nothing to restore until a default list has loaded; otherwise this swaps the grid from
        // search results back to that list.
        if(mYoutubeDefaultVideo == null) return;
        mYtSearchDetailAdapter.setVideoList(mYoutubeDefaultVideo);
        mYtSearchDetailAdapter.notifyDataSetChanged();
        gridVideo.setAdapter(mYtSearchDetailAdapter);
    }

    private String print(List<Video> videos) {
        StringBuilder sb = new StringBuilder("[mYoutubeDefaultVideo]");
        for (int i = 0; i < videos.size(); i++) {
            sb.append("i=" + i + " mYoutubeDefaultVideo=" + String.valueOf(videos.get(i)));
            if(i != videos.size()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Used by the cache path: it creates the adapter on first use, shows the list, and arms the
     * one-shot layout listener so the tip anchor is measured once the new cells are laid out.
     */
    private void updateGridView(ArrayList<Video> videos) {
        if(mYtSearchDetailAdapter == null && getActivity() != null) {
            mYtSearchDetailAdapter = new YtSearchDetailAdapter(this, gridVideo);
        }
        mYtSearchDetailAdapter.setVideoList(videos);
        gridVideo.setAdapter(mYtSearchDetailAdapter);

        registerPositionForView(gridVideo);
    }

    public AutoCompleteTextView getEdYtVideo() {
        return edYtVideo;
    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_youtube_search, container, false);
        // Created before initData because prepareRequest only shows a loading dialog when this
        // field is non-null.
        mLoadingDialog = new ProgressDialog(getActivity());
        // Views must exist before initData, because its cache path writes into gridVideo straight
        // away.
        initializeViews();
        initData();
        onUpdateTitleBar();
        // The consent dialog is shown only until accepted; while it is up, prepareRequest and
        // showTips hold back their own dialogs.
        if(!SharedPrefHelper.isGDPRShown()) {
            presentGDPRDialog();
        }
        return rootView;
    }

    /**
     * Waits for the next layout pass, when grid cells exist and have positions, then measures the
     * first cell's heart icon on screen and stores the tip anchor just above it. The tip is shown
     * only if a first cell exists at that moment.
     */
    private void registerPositionForView(final View view) {
        Log.d(TAG, "registerPositionForView: view=" + view +
                " " + view.getWidth() + "/" + view.getHeight());
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                // Kept in fields so the tip's click handler can reuse the heart view when no cell
                // is visible at click time.
                firstGridView = getFirstViewAtGridView();
                if(firstGridView != null) {
                    firstHeartView = (ImageView)firstGridView.findViewById(R.id.imgLove);
                    int[] locationsInWindow = new int[2];
                    int[] locationsOnScreen = new int[2];
                    firstHeartView.getLocationInWindow(locationsInWindow);
                    firstHeartView.getLocationOnScreen(locationsOnScreen);
                    Log.d(TAG, "onGlobalLayout: locationsInWindow x/y=" + locationsInWindow[0] + "/" + locationsInWindow[1]);
                    Log.d(TAG, "onGlobalLayout: getLocationOnScreen x/y=" + locationsOnScreen[0] + "/" + locationsOnScreen[1]);
                    // x is always 0, and y sits above the heart by its own height plus
                    // HEIGHT_ADJUST_FOR_ADD_HEART. saveTipPosition keeps only the first such
                    // value, so later layouts do not move the tip.
                    saveTipPosition(0, locationsOnScreen[1] -
                            firstHeartView.getHeight() - HEIGHT_ADJUST_FOR_ADD_HEART);
                    showTips();
                }

                // Unregister the listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Records the anchor once: a (0,0) pair is ignored, and each coordinate is written only while
     * it is still zero. For example, a first call with (0,427) sets Y to 427, and a later (0,300)
     * leaves it at 427.
     */
    private void saveTipPosition(int x, int y) {
        if(x == 0 && y == 0) {
            return;
        }
        if(mFinalToolTipsX == 0) {
            mFinalToolTipsX = x;
        }
        if(mFinalToolTipsY == 0) {
            mFinalToolTipsY = y;
        }
    }

    /**
     * Tips belong to the default page only, so a remembered search suppresses them.
     */
    private void showTips() {
        Log.d(TAG, "showTips: isSaveQueryItem=" +
                isSaveQueryItem());
        if(!isSaveQueryItem()) {
            showTips(mFinalToolTipsX, mFinalToolTipsY);
        }
    }

    /**
     * Bails out, in order, when there is no anchor yet, this page is not the host's current
     * fragment, or the consent dialog is up. It then shows the tip only if there are no favourites
     * and the stored count is below 2. Counts 0 and 1 pass and each showing adds one, so the tip
     * appears at most twice while that counter is kept.
     */
    private void showTips(int x, int y) {
        Log.d(TAG, "showTips: x=" + x + " y=" + y);

        if(x == 0 && y == 0) {
            return;
        }
        //check still foreground
        if(getActivity() != null &&
                !(((YoutubeEntryActivity)(getActivity())).getCurrentFragment() instanceof YoutubeSearchFragment)) {
            return;
        }
        // Same first-value-wins rule as saveTipPosition.
        if(mFinalToolTipsX == 0) {
            mFinalToolTipsX = x;
        }
        if(mFinalToolTipsY == 0) {
            mFinalToolTipsY = y;
        }
        TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size into pixels and keeps it in heightActionBar.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,this.getResources().getDisplayMetrics());
            heightActionBar = actionBarHeight;
        }
        if(gdprDialog != null && gdprDialog.isShowing()) {
            return;
        }
        int count = SharedPrefHelper.getAddToFavoriteCount();
        Log.d(TAG, "showTips: count=" + count);
        if(YoutubeLoveCache.isEmpty() && count < 2) {
            TipToAddFavoriteDialogFragment.newInstance().
                    setListener(new TipToAddFavoriteDialogFragment.OnDialogListener() {
                        @Override
                        public void onClick() {
                            Log.d(TAG, "onClick: ");
                            // Looks up the first cell again at click time because the grid may
                            // have been redrawn since the anchor was measured; if no cell is
                            // visible, the heart view from the last measurement is used.
                            View firstView = getFirstViewAtGridView();
                            if(firstView != null) {
                                firstHeartView = (ImageView)firstView.findViewById(R.id.imgLove);
                            }
                            // Adds adapter item 0 to favourites through the adapter's heart action
                            // with that heart view, then asks the host to refresh its favourite
                            // icon.
                            mYtSearchDetailAdapter.clickHeartAction(mYtSearchDetailAdapter.getItem(0)
                                    ,firstHeartView);
                            if(getActivity() != null) {
                                ((YoutubeEntryActivity) getActivity()).updateFavoriteIcon();
                            }
                        }
                    }).
                            setX(x).setY(y).
                    show(getFragmentManager(), TipToAddFavoriteDialogFragment.TAG);
            // Counted when the tip is shown, not when it is clicked.
            SharedPrefHelper.setAddToFavoriteCount(count + 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so a loading dialog does not outlive the visible page; completedRequest checks
        // isShowing before dismissing, so a later result does not dismiss twice.
        if(mLoadingDialog !=null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A non-empty saved term exists only when the view is rebuilt on the same instance, as after
     * reload; in that case the search is re-run instead of loading the default list.
     */
    private void initData() {
        if(savedQueryItem != null && savedQueryItem.length() != 0) {
            loadSavedQueryItem();
        } else {
            loadDefaultVideo();
        }
    }

    private void initializeViews() {
        rootView.findViewById(R.id.txtFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked for exact equality, so the setting and toast fire once, on the thirtieth
                // tap, and later taps do nothing.
                ++enableBackgroundCount;
                if(enableBackgroundCount == 5 * 6) {
                    SharedPrefHelper.setBackgroundPlayEnable(true);
                    Toast.makeText(getActivity(), "Enable background player when screen off", Toast.LENGTH_SHORT).show();
                }
            }
        });
        edYtVideo = (AutoCompleteTextView)rootView.findViewById(R.id.edYtVideo);

        edYtVideo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key press brings the cursor back.
                edYtVideo.setCursorVisible(true);
                // Space is left to the text field so it types normally.
                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    return false;
                }
                // Only key-down is handled; the key-up of Enter falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                            bundle.putString("find_id", "enter");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("search", bundle);
                            String qTerm = edYtVideo.getText().toString().trim();
                            if (qTerm.length() > 0) {
                                // The postfix from PlaylistManager goes into the request only,
                                // while savedQueryItem keeps the bare term; for example, 'piano'
                                // with postfix P sends 'piano P' but stores 'piano'.
                                String query = qTerm + " " + PlaylistManager.getsInstance().getPostFixForSeach();
                                imgCleanText.setVisibility(View.VISIBLE);
                                // request code 1: search videos by query
                                mYtServiceTask = new YtServiceTask(YoutubeSearchTask.REQ_SEARCH_KEYWORD);
                                mYtServiceTask.setServerResponseListener(YoutubeSearchFragment.this);
                                mYtServiceTask.execute(query);
                                // Set right after execute; completedRequest reads it to keep
                                // search results in their returned order, and showTips reads it to
                                // stay quiet.
                                savedQueryItem = qTerm;
                                if(getActivity().getCurrentFocus() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                                showTitleBar(isSaveQueryItem());
                            }
                            // Enter is consumed even when the term is blank, in which case nothing
                            // happens.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        edYtVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: edYtVideo.getText()=" + edYtVideo.getText());
                // Empty text means the search was cleared: the saved term is dropped, the default
                // list is restored through refreshGridView, and the keyboard is hidden.
                // cleanSearchResult also arrives here through its setText of an empty string.
                if (s.length() == 0 && edYtVideo.getText().length() == 0) {
                    Log.d(TAG, "onTextChanged: length=" + s.length());
                    imgCleanText.setVisibility(View.INVISIBLE);
                    savedQueryItem = null;
                    refreshGridView();
                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    imgCleanText.setVisibility(View.VISIBLE);
                    // Each change asks for suggestions for the current text. The callback replaces
                    // the dropdown adapter and the item listener every time, so a click always
                    // reads from the latest suggestion list.
                    YoutubeAutocompleteManager.getInstance().getSuggestion(
                            edYtVideo.getText().toString(), new OnAutoCompleteListener() {
                                @Override
                                public void onAutoComplete(ArrayList<String> suggestions) {
                                    Log.d(TAG, "onAutoComplete: suggestions=" +
                                            suggestions);
                                    String queryValue = edYtVideo.getText().toString();
                                    final ArrayAdapter adapter =
                                            new ArrayAdapter(getActivity(),
                                                    android.R.layout.simple_list_item_1, suggestions);
                                    edYtVideo.setAdapter(adapter);
                                    edYtVideo.showDropDown();

                                    edYtVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Log.d(TAG, "onItemClick: ");
                                            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                                            bundle.putString("find_id", "dropdwon");
                                            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
                                            // The chosen suggestion becomes the search term and
                                            // gets the same postfix and saved-term handling as the
                                            // Enter path.
                                            String suggestSel = (String) adapter.getItem(position);
                                            Log.d(TAG, "onItemClick: suggestSel=" +
                                                    suggestSel);
                                            String query = suggestSel + " " +
                                                    PlaylistManager.getsInstance().getPostFixForSeach();
                                            Log.d(TAG, "onItemClick: query=" +
                                                    query);
                                            mYtServiceTask = new YtServiceTask(YoutubeSearchTask.REQ_SEARCH_KEYWORD);
                                            mYtServiceTask.setServerResponseListener(YoutubeSearchFragment.this);
                                            mYtServiceTask.execute(query);
                                            savedQueryItem = suggestSel;
                                            if(getActivity().getCurrentFocus() != null) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edYtVideo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: hasFocus=" +
                        hasFocus);
                // Focus swaps the bar background and magnifier icon between the focused and grey
                // forms, then logs the focus state for analytics.
                if(hasFocus) {
                    edYtVideo.setBackground(Global.sharedContext.getDrawable(R.drawable.search_bar_focused));
                    edYtVideo.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_magnifier_focus, 0, 0, 0);
                } else {
                    edYtVideo.setBackground(Global.sharedContext.getDrawable(R.drawable.search_bar_unfocused));
                    edYtVideo.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_magnifier_gray, 0, 0, 0);
                }
                Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                bundle.putBoolean("result", hasFocus);
                bundle.putString("page_id", "main_page");
                FirebaseAnalytics.getInstance(getActivity()).logEvent(
                        "item_clicked", bundle);
            }
        });
        imgCleanText = (ImageView)rootView.findViewById(R.id.imgCleanText);
        imgCleanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSearchResult();
            }
        });
        lstYtVideo = (ListView)rootView.findViewById(R.id.lstYtVideo);
        gridVideo = (GridView)rootView.findViewById(R.id.gridVideo);
        gridVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // initialize hide keyboard
        if (getActivity().getWindow() != null) {
            // Keeps the soft keyboard closed when the page opens, so the grid is what the user
            // sees first.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * savedQueryItem is nulled before setText so the text watcher's empty branch already sees the
     * default state; as a result the grid is restored both there and here.
     */
    public void cleanSearchResult() {
        savedQueryItem = null;
        edYtVideo.setText("");
        refreshGridView();
        imgCleanText.setVisibility(View.INVISIBLE);
        showTitleBar(isSaveQueryItem());
    }

    public String getSavedQueryItem() {
        return savedQueryItem;
    }

    /**
     * True when a non-empty search term is remembered; this one flag separates the search page
     * from the default page for tips, shuffling and analytics.
     */
    public boolean isSaveQueryItem() {
        return (savedQueryItem != null && savedQueryItem.length() != 0);
    }

    /**
     * Detaching and then attaching in one transaction tears down the view and rebuilds it through
     * onCreateView on this same instance. Fields such as savedQueryItem and the adapter survive,
     * so initData re-runs the saved search. Any exception, for example from a missing fragment
     * manager, is printed and ignored.
     */
    public void reload() {
        Log.d(TAG, "reload: ");
        try {
            FragmentTransaction fragmentTransaction =
                    getFragmentManager().beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the source of the default grid. The stored ids for the current locale are shuffled
     * first. If they are absent or flagged stale, a playlist is fetched, using the remote id under
     * the Firebase policy and the local id otherwise, and completedRequest later stores its ids.
     * Otherwise the cache is tried, and a network lookup by id covers any miss.
     */
    public synchronized void loadDefaultVideo() {
        Log.d(TAG, "loadDefaultVideo: policy=" +
                PlaylistManager.getsInstance().getPolicy());
        String[] musics = SharedPrefHelper.getYoutubeDefaultMusics(PlaylistManager.getsInstance().getCurrentMappingLocale());
        Log.d(TAG, "loadDefaultVideo: music=" +
                print(musics));
        String[] randomMusics = shuffleArray(musics);
        if(isEmptyMusicInShaf() || SharedPrefHelper.getNeedUpdateMusicIds()) {
            if(PlaylistManager.POLICY_TYPE_PLAYLIST_ID_FROM_FIREBASE == PlaylistManager.getsInstance().getPolicy()) {
                updatePlaylistItemTask(PlaylistManager.getsInstance().getPlaylistId());
            } else {
                useLocalPlaylistAsDefaultAction();
            }
        } else {
            if(!updateMusicItemFromCache(randomMusics)) {
                updateMusicItemTask(randomMusics);
            }
        }
    }

    /**
     * Arrays.asList is a fixed-size view over the passed array, so the shuffle also reorders the
     * caller's array; the result is a copy in the same shuffled order.
     */
    private String[] shuffleArray(String[] array) {
        List<String> list = Arrays.asList(array);
        Collections.shuffle(list);
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Builds a one-line log text listing each stored id with its index.
     */
    private String print(String[] musics) {
        StringBuilder sb = new StringBuilder("[Musics]");
        for (int i = 0; i < musics.length; i++) {
            sb.append("i=" + i + " music=" + musics[i]);
            if(i != musics.length) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Re-reads the stored ids rather than using loadDefaultVideo's copy; an empty first entry
     * counts as having no list.
     */
    private boolean isEmptyMusicInShaf() {
        String[] musics = SharedPrefHelper.getYoutubeDefaultMusics(
                PlaylistManager.getsInstance().getCurrentMappingLocale());
        return (musics == null || musics.length == 0
                    || musics[0].length() == 0);
    }

    /**
     * Fallback playlist used when the id list is stale and the policy is not the Firebase one.
     */
    private void useLocalPlaylistAsDefaultAction() {
        Log.d(TAG, "useLocalPlaylistAsDefaultAction: ");
        String localPlaylistId = PlaylistManager.getsInstance().getLocalPlaylistId();
        updatePlaylistItemTask(localPlaylistId);
    }

    /**
     * Re-runs the remembered term with the postfix, without touching the text box or
     * savedQueryItem.
     */
    private synchronized void loadSavedQueryItem() {
        Log.d(TAG, "loadSavedQueryItem: ");
        String query = savedQueryItem + " " +
                PlaylistManager.getsInstance().getPostFixForSeach();
        mYtServiceTask = new YtServiceTask(YoutubeSearchTask.REQ_SEARCH_KEYWORD);
        mYtServiceTask.setServerResponseListener(this);
        mYtServiceTask.execute(query);
    }

    @Override
    public void goBackground(Object... obj) {
    }

    @Override
    public void prepareRequest(Object ... obj) {
        // obj[0] carries the request code; here it is only logged, and every request gets the same
        // dialog.
        Integer  reqCode = (Integer)obj[0];
        if(reqCode == null
                || reqCode == 0) {
            Log.d(TAG, "prepareRequest: reqCode=" + reqCode);
        }
        // Each time, a new cancelable, indeterminate ProgressDialog replaces the field. None is
        // shown while the consent dialog is up, so completedRequest then finds nothing to dismiss.
        if(mLoadingDialog !=null && !mLoadingDialog.isShowing()) {
            if(gdprDialog != null && gdprDialog.isShowing()) {
                return;
            }
            mLoadingDialog = ProgressDialog.show(getActivity(), getString(R.string.yt_playlist_item),
                    getString(R.string.yt_loading), true, true);
        }
    }

    @Override
    public void completedRequest(Object ... obj) {
        // Dismissal comes first so the dialog closes even when the result is dropped below.
        if(mLoadingDialog !=null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        Integer  reqCode = (Integer)obj[0];
        if(reqCode == null
                || reqCode == 0) {
            Log.d(TAG, "completedRequest: reqCode= null");
        }
        Log.d(TAG, "completedRequest: reqCode= " +
                reqCode);
        switch (reqCode) {
            // 1: query search result, 2: videos looked up by id
            case YoutubeSearchTask.REQ_SEARCH_KEYWORD:
            case YoutubeSearchTask.REQ_SEARCH_VIDEO: {
                // Results that arrive after detach are dropped, because the adapter and grid need
                // a live activity.
                if(getActivity() == null) {
                    return;
                }
                List<Video> videos = (List<Video>) obj[1];
                // Only default lists are shuffled, so search results keep their ranking. The
                // shuffle works in place, so mYoutubeDefaultVideo stores the shuffled order.
                if(!isSaveQueryItem()) {
                    Collections.shuffle(videos);
                }
                // Only id lookups become the default list; keyword results stay out of it, so
                // clearing a search brings the default back.
                if(reqCode == YoutubeSearchTask.REQ_SEARCH_VIDEO) mYoutubeDefaultVideo = videos;
                if(mYtSearchDetailAdapter == null) {
                    mYtSearchDetailAdapter = new YtSearchDetailAdapter(this, gridVideo);
                    mYtSearchDetailAdapter.setVideoList(videos);
                } else {
                    mYtSearchDetailAdapter.setVideoList(videos);
                    mYtSearchDetailAdapter.notifyDataSetChanged();
                }
                gridVideo.setAdapter(mYtSearchDetailAdapter);
                // Each fill re-arms the layout listener so the tip anchor can be measured on the
                // new cells.
                registerPositionForView(gridVideo);
                break;
            }
            // 7: playlist items of the default playlist
            case YoutubeSearchTask.REQ_SEARCH_PLAYLIST_DETAIL: {
                List<PlaylistItem> videos = (List<PlaylistItem>)obj[1];
                // An empty or null playlist triggers a retry with the local playlist id. The
                // counter is checked before it increments, so values 0, 1 and 2 retry, and on the
                // fourth failure the grid is left as it was.
                if(videos == null || videos.size() == 0) {
                    Log.e(TAG, "REQ_SEARCH_PLAYLIST_DETAIL result null use local playlist id: mRetryCount=" +
                            mRetryCount);
                    String playlistId = PlaylistManager.getsInstance().getLocalPlaylistId();
                    if(mRetryCount++ < 3) {
                        updatePlaylistItemTask(playlistId);
                    }
                } else {
                    // Second step of the default flow: the playlist items give video ids. These
                    // are handed to PlaylistManager and saved for the locale with the stale flag
                    // cleared, so the next load takes the cache path. They are then resolved into
                    // full videos through REQ_SEARCH_VIDEO.
                    ArrayList<String> videoIds = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        videoIds.add(videos.get(i).getContentDetails().getVideoId());
                    }
                    String[] videoIdsArray = videoIds.toArray(new String[0]);
                    PlaylistManager.getsInstance().setVideoIdsInSearchPage(videoIdsArray);
                    SharedPrefHelper.setYoutubeDefaultMusics(PlaylistManager.getsInstance().getCurrentMappingLocale(), videoIdsArray);
                    SharedPrefHelper.setNeedUpdateMusicIds(false);
                    updateMusicItemTask(videoIdsArray);
                }
                break;
            }
            default:
                break;
            }
    }

    private void restoreYoutubeDefaultResult(List<Video> videos) {
        YoutubeMainCache.get();
        Log.d(TAG, "restoreYoutubeDefaultResult:");
    }

    /**
     * Returns the first visible cell (child 0), which matches adapter position 0 only when the
     * grid is scrolled to the top; returns null when nothing is laid out yet.
     */
    private View getFirstViewAtGridView() {
        View view = gridVideo.getChildAt(0);
        int count = gridVideo.getCount();
        int chidCount = gridVideo.getChildCount();
        if(view != null) {
            Log.d(TAG, "getFirstViewAtGridView: x/y=" +
                    view.getWidth() + "/" + view.getHeight());
        }
        return view;
    }

    private void updatePlaylistItemTask(String playlistId) {
        Log.d(TAG, "updatePlaylistItemTask: playlistId=" +
                playlistId);
        // The playlist answer comes back as REQ_SEARCH_PLAYLIST_DETAIL in completedRequest.
        mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST_DETAIL);
        mYoutubeServiceTask.setServerResponseListener(this);
        mYoutubeServiceTask.execute(playlistId);
    }

    /**
     * Builds Video models from cached entries so the grid can show without a network call, copying
     * the title, channel name, thumbnail (as maxres) and duration. Any exception, including one
     * from a null cache entry whose getters are called, stops the loop and returns false, so the
     * caller falls back to updateMusicItemTask. The order of the ids, already shuffled, becomes
     * the grid order.
     */
    private boolean updateMusicItemFromCache(String[] mIds) {
        Log.d(TAG, "updateMusicItemFromCache: size=" +
                mIds.length);
        List<Video> videos = new ArrayList<>();
        for (int i = 0; i < mIds.length; i++) {
            YouTubeVideo youtubeVideo = YoutubeMainCache.get(mIds[i]);
            Video video = null;
            try {
                video = new Video();
                video.setId(youtubeVideo.getId());
                VideoSnippet videoSnippet = new VideoSnippet();
                videoSnippet.setTitle(youtubeVideo.getTitle());
                videoSnippet.setChannelTitle(youtubeVideo.getSubtitle());
                ThumbnailDetails thumbnailDetails = new ThumbnailDetails();
                Thumbnail thumbnail = new Thumbnail();
                thumbnail.setUrl(youtubeVideo.getThumbnail());
                thumbnailDetails.setMaxres(thumbnail);
                VideoContentDetails contentDetails = new VideoContentDetails();
                contentDetails.setDuration(youtubeVideo.getDuration());
                videoSnippet.setThumbnails(thumbnailDetails);
                video.setSnippet(videoSnippet);
                video.setContentDetails(contentDetails);
                Log.d(TAG, "updateMusicItemFromCache: video=" +
                        video);
                if(video == null) {
                    return false;
                }
                videos.add(video);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "updateMusicItemFromCache: i=" +
                        i + " id=" + mIds[i] +
                        " youtubevideo=" + youtubeVideo);
                return false;
            }
        }
        // Reached only when every id resolved, so a partial list never becomes the default.
        mYoutubeDefaultVideo = videos;
        Log.d(TAG, "updateMusicItemFromCache: mYoutubeDefaultVideo=" +
                mYoutubeDefaultVideo);
        updateGridView((ArrayList<Video>) videos);
        return true;
    }


    private void updateMusicItemTask(String[] mIds) {
        Log.d(TAG, "updateMusicItemTask: size=" +
                mIds.length);
        // The ids are passed to execute as varargs; the answer arrives as REQ_SEARCH_VIDEO.
        mYoutubeServiceTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_VIDEO);
        mYoutubeServiceTask.setServerResponseListener(this);
        mYoutubeServiceTask.execute(mIds);
    }

    /**
     * Reports whether every id is present in YoutubeMainCache, stopping at the first miss; an
     * empty array gives true.
     */
    private boolean doCacheAndPlay(String[] mIds) {
        List<YouTubeVideo> videos = new ArrayList<>();
        for (int i = 0; i < mIds.length; i++) {
            YouTubeVideo youtubeVideo = YoutubeMainCache.get(mIds[i]);
            if(youtubeVideo == null) {
                return false;
            }
            videos.add(youtubeVideo);
        }
        return true;
    }

    /**
     * Refreshes the host's title bar with the logo, the right-hand icon and an empty title.
     */
    private void showTitleBar(boolean save) {
        ((YoutubeEntryActivity) getActivity()).showLogo(true);
        ((YoutubeEntryActivity)getActivity()).updateRightIcon();
        ((YoutubeEntryActivity)getActivity()).updateTitleBar("");
    }

    /**
     * Does nothing until the adapter exists. Otherwise it plays the list the adapter holds,
     * whether default or search results, from the adapter's current selection under the default
     * playlist title. The analytics page id follows isSaveQueryItem.
     */
    public void playDefaultMusic() {
        if(mYtSearchDetailAdapter == null) {
            return;
        }
        YoutubeManager.playBackgroundVideo(getActivity(), getString(R.string.yt_default_playlist), mYtSearchDetailAdapter.getVideoList(),
                mYtSearchDetailAdapter.getCurrentSelect());
        int videoCount = 0;
        if(mYtSearchDetailAdapter.getVideoList() != null) {
            videoCount = mYtSearchDetailAdapter.getVideoList().size();
        }
        Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
        bundle.putString("youtube_login_status",
                FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
        bundle.putString("number_of_videos",
                String.valueOf(videoCount));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                "big_play_button");
        bundle.putString("page_id",
                isSaveQueryItem() ? "search_page" : "default_page");
        FirebaseAnalytics.getInstance(getActivity()).logEvent(
                "item_clicked", bundle);
    }

    /**
     * Closes the shared progress dialog when the background player service broadcasts its action;
     * other actions are ignored.
     */
    class BackgroundYoutubePlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                if(intent.getAction().equals("action_background_youtube_services")) {
                    ProcessDialogHandler.dismissProgressDlg(getActivity());
                }
            }
        }
    }

    /**
     * Callback for YoutubeAutocompleteManager.getSuggestion; the text watcher handles it by
     * rebuilding the dropdown.
     */
    public interface OnAutoCompleteListener {
        public void onAutoComplete(ArrayList<String> suggestions);
    }
    /**
     * Builds the consent dialog on first use and shows it. The two link rows open their URLs with
     * an ACTION_VIEW intent. Accepting stores the shown flag so onCreateView skips the dialog next
     * time, clears the beta-user flag, and calls showTips, since tips were held back while the
     * dialog was up.
     */
    private void presentGDPRDialog() {
        if(gdprDialog == null) {
            View descView = View.inflate(getActivity(), R.layout.dialog_gdpr_content, null);
            final TextView gdpr_desc2 = (TextView) descView.findViewById(R.id.gdpr_desc2);
            final TextView gdpr_link1 = (TextView) descView.findViewById(R.id.gdpr_link1);
            final TextView gdpr_link2 = (TextView) descView.findViewById(R.id.gdpr_link2);
            final String GDPRLink0 = getString(R.string.url_eula_privacy_policy_itmms);
            final String GDPRLink1 = getString(R.string.url_gdpr_data_collection_disclosure);
            final String GDPRLink2 = getString(R.string.url_gdpr_privacy_policy);

            // The app name is formatted into the second description paragraph; each link row gets
            // its URL through an HTML-formatted string.
            gdpr_desc2.setText(String.format(getString(R.string.gdpr_desc2), getString(R.string.app_name)));
            gdpr_link1.setText(Html.fromHtml(getString(R.string.gdpr_link1, GDPRLink1)));
            gdpr_link1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(GDPRLink1));
                    startActivity(viewIntent);
                }
            });

            gdpr_link2.setText(Html.fromHtml(getString(R.string.gdpr_link2, GDPRLink2)));
            gdpr_link2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(GDPRLink2));
                    startActivity(viewIntent);
                }
            });

            gdprDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.gdpr_title)
                    .setView(descView)
                    .setCancelable(true)
                    .setPositiveButton(R.string.gdpr_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPrefHelper.setGDPRShown(true);
                            SharedPrefHelper.setIsBetaUser(false);
                            dialog.dismiss();
                            showTips();
                            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                            bundle.putString("page_id", "gdpr_page");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("page_viewed", bundle);
                        }
                    })
                    .create();
            // The accept button is restyled after create: white text on the red common button
            // background, with no padding and no forced capitals.
            gdprDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            gdprDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.btn_common_red);
            gdprDialog.getButton(DialogInterface.BUTTON_POSITIVE).setPadding(0, 0, 0, 0);
            gdprDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            // Set after create, overriding the builder's setCancelable(true); accept is the
            // dialog's only button.
            gdprDialog.setCancelable(false);
        }
        gdprDialog.show();
    }
}
