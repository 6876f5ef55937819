/*
 * Binds a list of YouTube playlist items to recycled row views, showing title, channel, end time
 * and thumbnail, and wires actions for each row. Items arrive through setPlaylistItemList and are
 * then read by getCount, getItem and getView, so the list must be set before the list view asks
 * for rows. Tapping a thumbnail plays that one video. The background-play label converts the whole
 * list to YouTubeVideo objects and starts background playback at the tapped position. The overflow
 * menu either opens a dialog to add the item to another playlist or deletes it through two chained
 * YoutubeSearchTask requests, which end by asking the owning fragment to refresh.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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

import com.google.api.services.youtube.model.PlaylistItem;
import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.TestManager;
import com.pelsavio.drtube.activity.customview.ProcessDialogHandler;
import com.pelsavio.drtube.activity.fragment.Add2SelectedPlaylistFragment;
import com.pelsavio.drtube.activity.fragment.YoutubePlaylistDetailFragment;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.ArrayList;
import java.util.List;

public class YtPlaylistItemAdapter extends BaseAdapter {
    public static final String TAG = "YtPlaylistItemAdapter";
    /**
     * Taken from the fragment at construction, so it is null if the fragment was not attached
     * then. It is the context for the inflater, playback and the popup menu.
     */
    private Activity activity;
    private YoutubePlaylistDetailFragment fragment;
    private LayoutInflater layoutInflater;
    private List<PlaylistItem> playlistItemList;
    /**
     * Playlist whose items are shown; after a removal succeeds, the delete flow reloads this
     * playlist's details by this id.
     */
    private String playlistId;

    public YtPlaylistItemAdapter(YoutubePlaylistDetailFragment fragment, String playlistId) {
        activity = fragment.getActivity();
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(activity);
        this.playlistId = playlistId;
    }

    public List<PlaylistItem> getPlaylistItemList() {
        return playlistItemList;
    }

    /**
     * Maps every stored item, in order, into the YouTubeVideo form the background player takes, so
     * index i in the result matches row i. The list must already be set, since size() is read
     * without a null check.
     */
    private ArrayList<YouTubeVideo> getYoutubePlaylist() {
        ArrayList<YouTubeVideo> playlist = new ArrayList<>();
        for (int i = 0; i < playlistItemList.size(); i++) {
            YouTubeVideo video = createYoutubeVideo(playlistItemList.get(i));
            playlist.add(video);
        }
        return playlist;
    }

    /**
     * Takes the video id and end time from contentDetails, and the title, channel and high
     * thumbnail URL from snippet. It tags the result with the fixed source string "PlaylistItem";
     * a missing snippet or high thumbnail throws.
     */
    private YouTubeVideo createYoutubeVideo(PlaylistItem video) {
        return new YouTubeVideo(video.getContentDetails().getVideoId(),
                video.getSnippet().getTitle(), video.getSnippet().getChannelTitle(),
                video.getSnippet().getThumbnails().getHigh().getUrl(),
                video.getContentDetails().getEndAt(),
                "PlaylistItem");
    }

    /**
     * Keeps the list by reference and does not itself call notifyDataSetChanged.
     */
    public void setPlaylistItemList(List<PlaylistItem> playlistItemList) {
        this.playlistItemList = playlistItemList;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the view shows no rows instead of failing.
        return playlistItemList == null ? 0 : playlistItemList.size();
    }

    @Override
    public PlaylistItem getItem(int i) {
        // Indexes past the end give null instead of throwing; with 3 items, getItem(3) is null. A
        // negative index still reaches get and throws.
        return playlistItemList != null && playlistItemList.size() > i ? playlistItemList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they are not stable across a reload that reorders items.
        return i;
    }

    /**
     * Caches the child views of one inflated row so that a recycled row skips findViewById.
     */
    private class ViewHolder {
        private ImageView imgThumbnail;
        private TextView tvVideoTitle;
        private TextView tvVideoDesc;
        private TextView tvDuration;
        private TextView tvBackgroundPlay;
        private ImageView imgDropDownMenu;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Declared outside the try so that the catch block can reset whichever views were already
        // bound.
        ViewHolder viewHolder = null;
        try {
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder stored as the tag. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.view_video_item, null);
                viewHolder.imgThumbnail = convertView.findViewById(R.id.imgThumbnail);
                viewHolder.tvVideoTitle = convertView.findViewById(R.id.tvVideoTitle);
                viewHolder.tvVideoDesc = convertView.findViewById(R.id.tvVideoDesc);
                viewHolder.tvDuration = convertView.findViewById(R.id.tvDuration);
                viewHolder.tvBackgroundPlay = convertView.findViewById(R.id.tvBackgroundPlay);
                viewHolder.imgDropDownMenu = convertView.findViewById(R.id.imgDropDownMenu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PlaylistItem video = playlistItemList.get(position);
            viewHolder.tvVideoTitle.setText(video.getSnippet().getTitle());
            viewHolder.tvVideoDesc.setText(video.getSnippet().getChannelTitle());
            // The item's endAt value feeds the duration text. When endAt is null the label is
            // hidden but keeps its space.
            viewHolder.tvDuration.setText(YoutubeManager.getDuration(video.getContentDetails().getEndAt()));
            viewHolder.tvDuration.setVisibility(video.getContentDetails().getEndAt() != null ? View
                    .VISIBLE : View.INVISIBLE);
            // The item is looked up again through getItem at click time, using the position
            // captured at bind.
            viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaylistItem videoItem = getItem(position);
                    YoutubeManager.getsInstance().playVideo(activity,
                            videoItem.getContentDetails().getVideoId(), videoItem.getSnippet().getTitle(), TAG);
                }
            });
            // The background-play label shows only when both the TestManager flag and
            // YoutubeManager allow it. INVISIBLE keeps the layout the same either way.
            viewHolder.tvBackgroundPlay.setVisibility((TestManager.isEnableBackgroundPlayer &&
                    YoutubeManager.canPlayBackgroundVideo()) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.tvBackgroundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked")
                            .addAttribute("page_id", "playlistItem")
                            .addAttribute("item_id", "btnBgPlay")
                            .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));
                    createYoutubeVideo(getItem(position));
                    // Passes the full converted list and this row's position, so playback starts
                    // here and can continue through the rest. The progress dialog appears only
                    // when playBackgroundVideo returns true.
                    if (YoutubeManager.playBackgroundVideo(activity, YtPlaylistItemAdapter.class
                            .getSimpleName(), getYoutubePlaylist(), position)) {
                        ProcessDialogHandler.showProgressDlg(activity);
                    }

                }
            });

            // Uses the max-resolution thumbnail when the item has one and falls back to the high
            // one.
            Picasso.get()
                    .load(video.getSnippet().getThumbnails().getMaxres() != null ?
                            video.getSnippet().getThumbnails().getMaxres().getUrl() :
                            video.getSnippet().getThumbnails().getHigh().getUrl())
                    .into(viewHolder.imgThumbnail);

            viewHolder.imgDropDownMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked")
                            .addAttribute("page_id", "playlist")
                            .addAttribute("item_id", "btnMore")
                            .addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));
                    PopupMenu popup = new PopupMenu(activity, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_del_item_youtube, popup.getMenu());
                    popup.show();
                    // The switch handles only the addToplayList and delFromPlayList ids; any other
                    // menu item is accepted with no action.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.addToplayList:
                                    // Passes the playlist item id, not the video id, and this
                                    // adapter's tag to the dialog, which is shown through the
                                    // owning fragment's manager.
                                    Add2SelectedPlaylistFragment.newInstance(getItem(position).getId(), TAG)
                                            .show(fragment.getFragmentManager(), Add2SelectedPlaylistFragment.TAG);
                                    break;
                                case R.id.delFromPlayList:
                                    // delete the item, then reload the playlist items
                                    YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_DEL_PLAYLIST_ITEM);
                                    task.setServerResponseListener(new YtServerResponseListener() {
                                        @Override
                                        public void prepareRequest(Object... var) {
                                        }

                                        @Override
                                        public void completedRequest(Object... var) {
                                            // Runs only after the delete request completes, so the
                                            // reload never overlaps the removal. It fetches the
                                            // details of the same playlist before the fragment
                                            // redraws.
                                            YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST_DETAIL);
                                            task.setServerResponseListener(new YtServerResponseListener() {
                                                @Override
                                                public void prepareRequest(Object... var) {
                                                }

                                                @Override
                                                public void completedRequest(Object... var) {
                                                    fragment.updateData();
                                                }

                                                @Override
                                                public void goBackground(Object... var) {
                                                }
                                            });
                                            task.execute(playlistId);
                                        }

                                        @Override
                                        public void goBackground(Object... var) {
                                        }
                                    });
                                    // The delete request is keyed by video.getId(), the playlist
                                    // item id captured at bind time.
                                    task.execute(video.getId());

                                    break;
                            }
                            // Returning true marks every menu click as handled, including ids the
                            // switch does not match.
                            return true;
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any failure while binding, such as a missing snippet or an unset list, is logged and
            // the row is still returned. The steps below clear handlers that a recycled row may
            // still hold from an earlier position.
            e.printStackTrace();
            Log.d(TAG, "getView: e=" + e);
            if (viewHolder != null && viewHolder.imgThumbnail != null) {
                // A color with zero alpha is fully transparent, so the thumbnail area shows blank
                // instead of a previous row's image.
                viewHolder.imgThumbnail.setImageDrawable(new ColorDrawable(0x00FFFFFF));
                // No-op listeners replace click handlers bound to another position, so tapping a
                // broken row does nothing.
                viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            if (viewHolder != null && viewHolder.imgDropDownMenu != null) {
                viewHolder.imgDropDownMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        return convertView;
    }

}
