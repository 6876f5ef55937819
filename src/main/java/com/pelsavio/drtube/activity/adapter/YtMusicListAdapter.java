/*
 * Shows three fixed music categories (favorites, the signed-in YouTube account and play history)
 * as list rows, and starts playback when one is tapped. getView binds each row from shared caches
 * and static YoutubeManager state, so counts and thumbnails reflect what those hold at bind time.
 * A tap records the item as current and routes it through handleGoToPage. It then repaints the
 * selection by clearing every item's flag, setting the tapped one and calling
 * notifyDataSetChanged. For the favorite and history rows, playback uses cached YouTubeVideo
 * objects when every id is cached and otherwise fetches them with a search task; mSelectedVideos
 * and mPlaylistName keep the last choice for callers.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.fragment.YoutubeMusicCategoryFragment;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeMainCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.common.YoutubeThumbnail;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;
import com.pelsavio.drtube.youtube.data.MusicCategoryItem;

import java.util.ArrayList;
import java.util.List;

public class YtMusicListAdapter extends BaseAdapter {
    public final static String TAG = YtMusicListAdapter.class.getSimpleName();
    /**
     * Initialised before the constructor body runs, which needs it to read the three category
     * names.
     */
    private final Resources resource = Global.sharedContext.getResources();
    /**
     * Holds exactly the three category items in the display order favorite, YouTube, history;
     * positions 0 to 2 map to that order, and only initList adds to it.
     */
    private List<MusicCategoryItem> mList = new ArrayList<>();

    public final MusicCategoryItem favoriteMusic;
    public final MusicCategoryItem youtubeMusic;
    public final MusicCategoryItem historyMusic;

    private Activity mActivity;
    private YoutubeMusicCategoryFragment.OnMusicListActionListener mCallback;
    private ViewHolder boarder;
    /**
     * The last category tapped; it stays null until the first click.
     */
    private MusicCategoryItem mCurrentSel = null;
    private LayoutInflater mLayoutInflater;

    /**
     * Videos of the last category played. It is set from the cache or the search result, set to
     * null for the YouTube row, and left unchanged when the chosen list is empty.
     */
    private ArrayList<YouTubeVideo> mSelectedVideos;

    /**
     * Name of the last category tapped, set on every tap even when its list turns out to be empty.
     */
    private String mPlaylistName;

    public YtMusicListAdapter(Activity activity, YoutubeMusicCategoryFragment.OnMusicListActionListener listener) {
        favoriteMusic = new MusicCategoryItem(MusicCategoryItem.Type.FAVORITE, resource.getString(R.string.music_type_favorite));
        youtubeMusic = new MusicCategoryItem(MusicCategoryItem.Type.YOUTUBE, resource.getString(R.string.music_type_youtube));
        historyMusic = new MusicCategoryItem(MusicCategoryItem.Type.HISTORY, resource.getString(R.string.music_type_history));
        mActivity = activity;
        mCallback = listener;

        mLayoutInflater = LayoutInflater.from(mActivity);

        // The items must exist before the adapter is attached, because getCount and getView read
        // mList directly.
        initList();
    }

    private void initList() {
        mList.add(favoriteMusic);
        mList.add(youtubeMusic);
        mList.add(historyMusic);
    }

    public MusicCategoryItem getCurrentSel() {
        return mCurrentSel;
    }

    public ArrayList<YouTubeVideo> getSelectedVideos() {
        return mSelectedVideos;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MusicCategoryItem getItem(int position) {
        // Returns null for a position at or past the end instead of throwing; for example,
        // position 3 of the three items gives null.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // it doesn't need implement
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A non-null view was inflated by the else branch on an earlier call, so its tag is a
        // ViewHolder.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.view_tube_playlist_item, null);
            holder.imgThumbnail = view.findViewById(R.id.imgThumbnail);
            holder.imgHeart = view.findViewById(R.id.imgHeart);
            holder.tvVideoTitle = view.findViewById(R.id.tvVideoTitle);
            holder.tvDuration = view.findViewById(R.id.tvDuration);
            holder.rlThumbPart = view.findViewById(R.id.rlThumbPart);
            view.setTag(holder);
        }

        final MusicCategoryItem item = mList.get(position);

        // The listener is replaced on every bind so that it captures this row's current item and
        // holder; a recycled view would otherwise act on the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. handleGoToPage runs before the selection repaint, and
                // notifyDataSetChanged rebinds all rows so that updateBoarder redraws each
                // background from the isSelected flags set just below.
                mCurrentSel = item;
                handleGoToPage(item);

                resetBoarder();
                setBoarder(holder, item);
                notifyDataSetChanged();

                if (mActivity != null) {
                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("page_id", FirebaseEventHelper.getValueItem(item));
                    // The number logged as number_of_videos is the size of the category list,
                    // which is 3 here.
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());                    bundle.putString("number_of_videos", String.valueOf(mList != null ? mList.size() : 0));
                    bundle.putString("item_id", "direct");
                    FirebaseAnalytics.getInstance(mActivity).logEvent("item_clicked", bundle);
                }
            }
        });

        updateBoarder(holder, item);
        updateHeart(holder, item);
        updateTitle(holder, item);
        updateMusicCategoryCount(holder, item);
        updateMusicCategoryPic(holder, item);

        return view;
    }

    /**
     * set boarder
     *
     * @param holder
     */
    public void setBoarder(ViewHolder holder, MusicCategoryItem item) {
        // Paints the focused background at once and marks the item, so the highlight shows even
        // before the rebind that notifyDataSetChanged triggers.
        holder.rlThumbPart.setBackground(Global.sharedContext.getDrawable(R.drawable.music_category_item_focused_gradient));
        item.setSelected(true);
    }

    /**
     * Clears the selected flag on all three items; callers set the new one afterwards so that
     * exactly one stays selected.
     */
    private void resetBoarder() {
        for (int i = 0; i < mList.size(); i++) {
            getItem(i).setSelected(false);
        }
    }

    /**
     * update boarder
     *
     * @param holder
     */
    private void updateBoarder(ViewHolder holder, MusicCategoryItem item) {
        // The background follows only the item's flag, which is how a rebind moves the highlight
        // to the newly tapped row.
        holder.rlThumbPart.setBackground(item.isSelected() ? Global.sharedContext.getDrawable(R.drawable.music_category_item_focused_gradient)
                : Global.sharedContext.getDrawable(R.drawable.music_category_item_unfocused));
    }

    /***
     * update heart
     *
     * @param holder
     */
    private void updateHeart(ViewHolder holder, MusicCategoryItem item) {
        // INVISIBLE rather than GONE keeps the heart's space, so rows lay out the same whatever
        // their type.
        holder.imgHeart.setVisibility(MusicCategoryItem.Type.FAVORITE == item.getType() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * update title
     *
     * @param holder
     */
    private void updateTitle(ViewHolder holder, MusicCategoryItem item) {
        // The plain category name is set first and stays for every row except the YouTube row when
        // an account is set.
        holder.tvVideoTitle.setText(item.getName());
        if (MusicCategoryItem.Type.YOUTUBE == item.getType()) {
            if (YouTubeSingleton.isAccountSet()) {
                // Starts from the account string and switches to the localized channel title once
                // YoutubeManager holds a login channel with a snippet.
                String name = YouTubeSingleton.getAccount();
                if (YoutubeManager.mMyLoginChannel != null && YoutubeManager.mMyLoginChannel.getSnippet() != null) {
                    name = YoutubeManager.mMyLoginChannel.getSnippet().getLocalized().getTitle();
                }
                String fullText = String.format(resource.getString(R.string.music_type_youtube_login), name);
                SpannableStringBuilder builder =new SpannableStringBuilder(fullText);
                // Bolds the first name.length()+2 characters of the formatted text; for a
                // 5-character name that is characters 0 through 6.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvVideoTitle.setText(builder);
            }
        }
    }

    /**
     * load the thumbnail of the music category
     */
    private void updateMusicCategoryPic(ViewHolder holder, MusicCategoryItem item) {
        // Both start empty, and the YouTube branch never sets a video id, which is what the error
        // callback tests.
        String url = "";
        String safeVideoId = "";
        if (MusicCategoryItem.Type.FAVORITE == item.getType()) {
            // An empty favorites list shows the placeholder on a gray background and skips the
            // network load.
            if (YoutubeLoveCache.getsInstance().get().size() == 0) {
                holder.imgThumbnail.setBackgroundResource(R.drawable.playlist_item_gray_background);
                Picasso.get()
                        .load(R.mipmap.img_empty)
                        .into(holder.imgThumbnail);
                return;
            }
            // Index 0 of the cache supplies the cover image, requested at maximum resolution.
            safeVideoId = YoutubeLoveCache.getsInstance().get().get(0);
            url = YoutubeThumbnail.getThumbnail(safeVideoId, YoutubeThumbnail.ThumbnailSize.MAXRES);
        } else if (MusicCategoryItem.Type.YOUTUBE == item.getType()) {
            if (!YouTubeSingleton.isAccountSet()) {
                holder.imgThumbnail.setBackgroundResource(R.drawable.playlist_item_gray_background);
                Picasso.get()
                        .load(R.mipmap.img_empty)
                        .into(holder.imgThumbnail);
                return;
            }
            if (YoutubeManager.thumbnails == null) {
                return;
            }
            // Prefers the max-resolution account thumbnail and falls back to the high one when it
            // is absent.
            Thumbnail thumbnail = YoutubeManager.thumbnails.getMaxres() != null ? YoutubeManager.thumbnails.getMaxres() : YoutubeManager.thumbnails.getHigh();
            url = thumbnail.getUrl();
        } else if (MusicCategoryItem.Type.HISTORY == item.getType()) {
            if (YoutubeHistoryCache.getsInstance().get().size() == 0) {
                holder.imgThumbnail.setBackgroundResource(R.drawable.playlist_item_gray_background);
                Picasso.get()
                        .load(R.mipmap.img_empty)
                        .into(holder.imgThumbnail);
                return;
            }
            safeVideoId = YoutubeHistoryCache.getsInstance().get().get(0);
            url = YoutubeThumbnail.getThumbnail(safeVideoId, YoutubeThumbnail.ThumbnailSize.MAXRES);
        }

        // Rounds the corners by 10 dp; the same transformation is reused for the fallback load so
        // that both images look alike.
        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .build();

        final String finalVideoId = safeVideoId;
        Picasso.get()
                .load(url)
                .fit()
                .centerCrop()
                .transform(transformation)
                .into(holder.imgThumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(TAG, "onError: e=" + e);
                        // The YouTube row has no video id to fall back on; it shows the empty image.
                        if (finalVideoId.isEmpty()) {
                            Picasso.get().load(R.mipmap.img_empty).into(holder.imgThumbnail);
                            return;
                        }
                        // Retries once with the default-size thumbnail of the same video; a
                        // failure there is not handled further.
                        Picasso.get()
                                .load(YoutubeThumbnail.getThumbnail(finalVideoId, YoutubeThumbnail.ThumbnailSize.DEFAULT))
                                .fit()
                                .centerCrop()
                                .transform(transformation)
                                .into(holder.imgThumbnail);
                    }
                });
    }

    /**
     * update count of the music category
     *
     * @param holder
     */
    private void updateMusicCategoryCount(ViewHolder holder, MusicCategoryItem item) {
        // Visibility is reset to VISIBLE on each bind because a recycled view may have been hidden
        // by a signed-out YouTube row.
        holder.tvDuration.setVisibility(View.VISIBLE);
        int count = 0;
        if (MusicCategoryItem.Type.FAVORITE == item.getType()) {
            count = YoutubeLoveCache.getsInstance().get().size();
        } else if (MusicCategoryItem.Type.HISTORY == item.getType()) {
            count = YoutubeHistoryCache.getsInstance().get().size();
        } else if (MusicCategoryItem.Type.YOUTUBE == item.getType()) {
            // When signed out, the count is hidden but still set to 0 below.
            if (!YouTubeSingleton.isAccountSet()) {
                holder.tvDuration.setVisibility(View.INVISIBLE);
            } else {
                count = YoutubeManager.getPlayListItemsCount();
            }
        }

        holder.tvDuration.setText(String.valueOf(count));
    }

    /**
     * The YouTube row never plays here: it logs a login event, hands control to the listener and
     * clears mSelectedVideos. Other rows use the history ids by default and switch to favorites
     * for the favorite type. They stop with a toast when the list is empty, and otherwise try the
     * cache before a network search.
     */
    public void handleGoToPage(MusicCategoryItem item) {
        mPlaylistName = item.getName();
        if (MusicCategoryItem.Type.YOUTUBE == item.getType()) {     // Youtube page
            if (mActivity != null) {
                Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                bundle.putString("result", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                bundle.putString("page_id", "login");
                FirebaseAnalytics.getInstance(mActivity).logEvent("item_clicked", bundle);
            }

            mCallback.onMusicListSelect();
            mSelectedVideos = null;
            return;
        }

        List<String> videoIDs = YoutubeHistoryCache.getsInstance().get();
        if (MusicCategoryItem.Type.FAVORITE == item.getType()) {
            videoIDs = YoutubeLoveCache.getsInstance().get();
        }
        if (videoIDs.size() == 0) {
            Toast.makeText(mActivity, R.string.toast_empty_playlist, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same id array serves both paths: the cache lookup and, if that fails, the search
        // task's arguments.
        String[] videoIds = videoIDs.toArray(new String[0]);

        if (!doCacheAndPlay(item, videoIds)) {
            doSearchAndPlay(item, videoIds);
        }
    }

    /**
     * All-or-nothing: any id missing from the main cache returns false before mSelectedVideos is
     * touched or anything plays. With ids [a, b, c] and b uncached, only a is looked up and kept
     * locally, and then the search path fetches all three.
     */
    private boolean doCacheAndPlay(final MusicCategoryItem item, String[] videoIds) {
        ArrayList<YouTubeVideo> videos = new ArrayList<>();
        for (int i = 0 ; i < videoIds.length ; i++) {
            YouTubeVideo video = YoutubeMainCache.get(videoIds[i]);
            if (video == null) return false;
            videos.add(video);
        }

        mSelectedVideos = videos;
        // Playback starts at index 0 with the category name as its title.
        YoutubeManager.playBackgroundVideo(mActivity, item.getName(), videos, 0);
        return true;
    }

    private void doSearchAndPlay(final MusicCategoryItem item, String[] videoIds) {
        // Runs asynchronously, and mSelectedVideos is set only when the request completes, so
        // reading it right after a tap may still give the previous list.
        YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_VIDEOS);
        task.setServerResponseListener(new YtServerResponseListener() {
            @Override
            public void prepareRequest(Object... params) {

            }

            @Override
            public void completedRequest(Object... params) {
                // The result list is taken from the second argument slot and converted element by
                // element before playback starts at index 0.
                List<Video> videos = (List<Video>) params[1];
                mSelectedVideos = convert2YoutubeVideo(videos);

                // call for playing music
                YoutubeManager.playBackgroundVideo(mActivity, item.getName(), mSelectedVideos, 0);
            }

            @Override
            public void goBackground(Object... params) {

            }
        });
        task.execute(videoIds);
    }

    /**
     * Wraps each Video in a YouTubeVideo and keeps the source order; an empty source gives an
     * empty list.
     */
    ArrayList<YouTubeVideo> convert2YoutubeVideo(List<Video> src) {
        ArrayList<YouTubeVideo> dst = new ArrayList<>();

        for (int i = 0; i < src.size(); i++) {
            YouTubeVideo video = new YouTubeVideo(src.get(i));
            dst.add(video);
        }

        return dst;
    }

    /**
     * Caches a row's child views so that getView looks them up only once per inflated view.
     */
    private class ViewHolder {
        private ImageView imgHeart;
        private ImageView imgThumbnail;
        private RelativeLayout rlThumbPart;
        private TextView tvVideoTitle;
        private TextView tvDuration;
    }
}
