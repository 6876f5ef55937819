/*
 * Fills search-result grid cells from a list of YouTube Video objects, each with a thumbnail,
 * title, channel, a favorite heart and an overflow menu. Tapping a cell marks it as the one
 * selected row, keeping mCurrentSelect and mCurrentClickView in step so that only one cell shows
 * the focused background. The tap also logs an analytics event and starts background playback of
 * the whole list from that row. The heart toggles the video id in YoutubeLoveCache and swaps the
 * icon. The overflow menu first requires a saved YouTube account name, then preloads playlists and
 * offers adding to a playlist or removing from history, with the menu chosen by the owning
 * fragment.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Video;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.activity.fragment.Add2SelectedPlaylistFragment;
import com.pelsavio.drtube.activity.fragment.YoutubeSearchFragment;
import com.pelsavio.drtube.youtube.YoutubeHistoryCache;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that fills the cells of the search items.
 */

public class YtSearchAdapter extends BaseAdapter {
    public static final String TAG = "YtSearchAdapter";
    private Activity activity;
    private YoutubeSearchFragment fragment;
    private LayoutInflater layoutInflater;
    private List<Video> videoList;
    /**
     * The cell whose background is currently drawn as focused; a new click resets this view to
     * unfocused before marking its own. Because cells are recycled, getView re-points it whenever
     * it binds the selected position.
     */
    private View mCurrentClickView;
    /**
     * Position of the selected row, -1 while nothing has been tapped.
     */
    private int mCurrentSelect = -1;

    /**
     * Used without a fragment, so the menu always uses the delete-item resource, and a delete
     * removes the row from this adapter's own list. A null activity leaves the inflater unset.
     */
    public YtSearchAdapter(Activity activity) {
        this.activity = activity;
        if (activity != null)
            layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * getActivity is null while the fragment is detached, and in that case no inflater is created.
     */
    public YtSearchAdapter(YoutubeSearchFragment fragment) {
        Log.d(TAG, "YtSearchDetailAdapter: activity=" + fragment);
        this.fragment = fragment;
        activity = fragment.getActivity();

        if (activity != null)
            layoutInflater = LayoutInflater.from(activity);

    }

    public int getCurrentSelect() {
        // Clamps the no-selection value to 0. For example, -1 gives 0 and 4 gives 4, so callers
        // always get a usable index.
        return mCurrentSelect > 0 ? mCurrentSelect : 0;
    }

    /**
     * Keeps the list by reference; no notifyDataSetChanged is called here.
     */
    public void setVideoList(List<Video> videoList) {
        Log.d(TAG, "setVideoList: ");
        this.videoList = videoList;
    }

    /**
     * Builds the player list in row order with no thumbnail URL, the duration already formatted by
     * YoutubeManager.getDuration, and the source tag "0". It reads videoList without a null check,
     * so setVideoList must come first.
     */
    public ArrayList<YouTubeVideo> getVideoList() {
        ArrayList<YouTubeVideo> playlist = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            Video video = videoList.get(i);
            YouTubeVideo youtubeVideo = new YouTubeVideo(video.getId(),
                    video.getSnippet().getTitle(), video.getSnippet().getChannelTitle(),
                    null, YoutubeManager.getDuration(video.getContentDetails().getDuration()),
                    "0");
            playlist.add(youtubeVideo);
        }
        return playlist;
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so the grid shows no cells.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Video getItem(int i) {
        // Indexes past the end give null; a negative index still reaches get and throws.
        return videoList != null && videoList.size() > i ? videoList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Child views of one grid cell, kept in the view's tag for reuse.
     */
    private class ViewHolder {
        private View rlThumbPart;
        private ImageView imgThumbnail;
        private TextView tvVideoTitle;
        private TextView tvVideoDesc;
        private TextView tvDuration;
        private TextView tvBackgroundPlay;
        private ImageView imgDropDownMenu;
        private ImageView imgLove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        try {
            // A null convertView means nothing can be recycled, so a new cell is inflated and its
            // holder stored as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.grid_view_video_item, null);
                viewHolder.rlThumbPart = convertView.findViewById(R.id.rlThumbPart);
                viewHolder.imgThumbnail = convertView.findViewById(R.id.imgThumbnail);
                viewHolder.tvVideoTitle = convertView.findViewById(R.id.tvVideoTitle);
                viewHolder.tvVideoDesc = convertView.findViewById(R.id.tvVideoDesc);
                viewHolder.tvDuration = convertView.findViewById(R.id.tvDuration);
                viewHolder.tvBackgroundPlay = convertView.findViewById(R.id.tvBackgroundPlay);
                viewHolder.imgDropDownMenu = convertView.findViewById(R.id.imgDropDownMenu);
                viewHolder.imgLove = convertView.findViewById(R.id.imgLove);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Video video = videoList.get(position);
            viewHolder.tvVideoTitle.setText(video.getSnippet().getTitle());
            viewHolder.tvVideoDesc.setText(video.getSnippet().getChannelTitle());
            viewHolder.tvDuration.setText(YoutubeManager.getDuration(video.getContentDetails().getDuration()));

            // The duration text is filled above but then hidden with INVISIBLE, and the
            // background-play label is removed with GONE, so neither shows in this grid.
            viewHolder.tvBackgroundPlay.setVisibility(View.GONE);
            viewHolder.tvDuration.setVisibility(View.INVISIBLE);

            // The background is chosen by position, not by the recycled view's last state, so a
            // cell reused for another row loses a stale highlight.
            viewHolder.rlThumbPart.setBackground(position == mCurrentSelect ?
                    Global.sharedContext.getDrawable(R.drawable.search_item_focused_gradient) :
                    Global.sharedContext.getDrawable(R.drawable.search_item_unfocused));
            // The cell now showing the selected row is the one a later click must clear.
            if (position == mCurrentSelect) mCurrentClickView = viewHolder.rlThumbPart;
            // Final copy so the click handlers can reach this cell's views.
            final ViewHolder holder = viewHolder;
            viewHolder.rlThumbPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unfocuses the previously highlighted cell, then records this one. For
                    // example, tapping row 2 after row 5 resets row 5's background and sets
                    // mCurrentSelect to 2.
                    if (mCurrentClickView != null) {
                        mCurrentClickView.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_unfocused));
                    }
                    mCurrentClickView = view;
                    mCurrentSelect = position;
                    holder.rlThumbPart.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_focused_gradient));

                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("position_of_videos", String.valueOf(position));
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                    bundle.putString("item_id", "video");
                    FirebaseAnalytics.getInstance(activity).logEvent("item_clicked", bundle);

                    // The player gets the default playlist string resource as its title, plus the
                    // full converted list with this position as the start.
                    String playlistTitle = Global.sharedContext.getResources().getString(R.string.yt_default_playlist);
                    YoutubeManager.playBackgroundVideo(activity, playlistTitle, getVideoList(), position);
                }
            });

            // Thumbnails are scaled to fill the cell, center-cropped and given 10 dp rounded
            // corners. The max-resolution image is used when present, otherwise the high one.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(10)
                    .build();

            Picasso.get()
                    .load(video.getSnippet().getThumbnails().getMaxres() != null ?
                            video.getSnippet().getThumbnails().getMaxres().getUrl() :
                            video.getSnippet().getThumbnails().getHigh().getUrl())
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .into(viewHolder.imgThumbnail);

            viewHolder.imgDropDownMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btnMore) {
                    EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked")
                            .addAttribute("page_id", "search")
                            .addAttribute("item_id", "btnMore")
                            .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));
                    // With no saved account name, the activity, cast to YoutubeEntryActivity, is
                    // asked to choose an account and no menu opens.
                    if (TextUtils.isEmpty(SharedPrefHelper.getYoutubeAccountName())) {
                        if (activity != null)
                            ((YoutubeEntryActivity) activity).chooseAccount();
                        return;
                    }

                    // Starts a playlist fetch each time the menu opens, before the user picks an
                    // action.
                    preLoadPlaylist();

                    PopupMenu popup = new PopupMenu(activity, btnMore);
                    MenuInflater inflater = popup.getMenuInflater();
                    // Only a fragment that reports isSaveQueryItem gets the add-item menu; with no
                    // fragment, the delete-item menu is used.
                    if (fragment != null && fragment.isSaveQueryItem()) {
                        inflater.inflate(R.menu.menu_add_item_youtube, popup.getMenu());
                    } else {
                        inflater.inflate(R.menu.menu_del_item_youtube, popup.getMenu());
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.addToplayList:
                                    Log.d(TAG, "onMenuItemClick: " + item.getItemId());
                                    // Passes the video id and is shown through the activity's
                                    // fragment manager, not the fragment's.
                                    Add2SelectedPlaylistFragment.newInstance(getItem(position).getId(), TAG)
                                            .show(activity.getFragmentManager(), Add2SelectedPlaylistFragment.TAG);
                                    break;
                                case R.id.delFromPlayList:
                                    // Removes the entry from the history cache only, then has the
                                    // fragment reload its default list; without a fragment it
                                    // leaves this list.
                                    YoutubeHistoryCache.getsInstance().del(getItem(position).getId());
                                    if (fragment != null) {
                                        fragment.loadDefaultVideo();
                                    } else {
                                        // Removes by the position captured at bind;
                                        // notifyDataSetChanged then rebinds, so later rows receive
                                        // their shifted positions.
                                        videoList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                    break;
                            }
                            // Returning true marks every menu click as handled, including
                            // unmatched ids.
                            return true;
                        }
                    });
                }
            });

            // The heart state is read from YoutubeLoveCache when the cell binds.
            boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());
            showIcon(viewHolder.imgLove, isContain);
            viewHolder.imgLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btnLove) {
                    Log.d(TAG, "onClick: imgLove");
                    // Reads the cache again on click instead of using the bound value, so repeated
                    // taps keep toggling. The value from before the toggle also sets action_id
                    // below: "remove" when the video was already a favorite.
                    boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());
                    if (isContain) {
                        YoutubeLoveCache.getsInstance().del(video.getId());
                        showIcon(holder.imgLove, false);
                        Toast.makeText(activity, R.string.toast_remove_from_favorite, Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the current time with the id. Only the add path refreshes the
                        // activity's favorite icon.
                        YoutubeLoveCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
                        showIcon(holder.imgLove, true);
                        Toast.makeText(activity, R.string.toast_add_to_favorite, Toast.LENGTH_SHORT).show();
                        if (activity != null)
                            ((YoutubeEntryActivity) activity).updateFavoriteIcon();
                    }

                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("position_of_videos", String.valueOf(position));
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                    bundle.putString("action_id", isContain ? "remove" : "add");
                    bundle.putString("item_id", "add_to_favorite");
                    bundle.putString("page_id", "main_page");
                    FirebaseAnalytics.getInstance(activity).logEvent("item_clicked", bundle);
                }
            });


        } catch (Exception e) {
            // Errors while binding are logged, and the cell is returned as it is, possibly only
            // partly filled.
            e.printStackTrace();
            Log.d(TAG, "getView: e=" + e);
        }
        return convertView;
    }

    /**
     * Performs the same toggle as the heart click for a given video and icon, but without the
     * analytics event or the activity icon refresh.
     */
    public void clickHeartAction(Video video, ImageView imgLove) {
        boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());
        Log.d(TAG, "clickHeartAction: isContain=" + isContain + " imgLove=" + imgLove);
        if (isContain) {
            YoutubeLoveCache.getsInstance().del(video.getId());
            showIcon(imgLove, false);
            Toast.makeText(activity, R.string.toast_remove_from_favorite, Toast.LENGTH_SHORT).show();
        } else {
            YoutubeLoveCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
            showIcon(imgLove, true);
            Toast.makeText(activity, R.string.toast_add_to_favorite, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled heart for a favorite, gray heart otherwise.
     */
    private void showIcon(ImageView imgLove, boolean isContain) {
        imgLove.setImageResource(isContain ?
                R.mipmap.icon_heart : R.mipmap.icon_heart_gray);
    }

    /**
     * Sends a REQ_SEARCH_PLAYLIST task with no arguments; all three listener callbacks are empty,
     * so nothing in this adapter reads its result.
     */
    private void preLoadPlaylist() {
        Log.d(TAG, "preLoadPlaylist: REQ_SEARCH_PLAYLIST");
        YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST);
        task.setServerResponseListener(new YtServerResponseListener() {
            @Override
            public void prepareRequest(Object... var) {

            }

            @Override
            public void completedRequest(Object... var) {

            }

            @Override
            public void goBackground(Object... var) {

            }
        });
        task.execute();
    }

}
