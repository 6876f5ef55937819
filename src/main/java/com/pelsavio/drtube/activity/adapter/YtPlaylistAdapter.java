/*
 * Lists the account's playlists in rows that show a title, an item count and a rounded cover, and
 * tracks which row was tapped last. The data comes from setPlaylistList. Tapping a row highlights
 * it by position and, when the playlist has items, fetches its entries with a search task and
 * starts background playback. The thumbnail has its own listener that reports the playlist id and
 * title to the OnPlaylistActionListener.
 */
package com.pelsavio.drtube.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Playlist;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.fragment.YoutubePlaylistFragment;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;
import com.pelsavio.drtube.youtube.connection.YtServerResponseListener;

import java.util.ArrayList;
import java.util.List;

public class YtPlaylistAdapter extends BaseAdapter {
    public final static String TAG = YtPlaylistAdapter.class.getSimpleName();

    private Activity mActivity;

    /**
     * Supplied by the caller and read as it is; null counts as empty in getCount and getItem.
     */
    private List<Playlist> mPlaylistList;

    /**
     * Position of the last tapped row; -1 matches no row, so nothing is highlighted at first.
     */
    private int mCurrentSelect = -1;

    private LayoutInflater mLayoutInflater;

    private YoutubePlaylistFragment.OnPlaylistActionListener mListener;

    public YtPlaylistAdapter(Activity activity, YoutubePlaylistFragment.OnPlaylistActionListener listener) {
        mActivity = activity;
        mListener = listener;


        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    public List<Playlist> getPlaylistList() {
        return mPlaylistList;
    }

    /**
     * Only stores the reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setPlaylistList(List<Playlist> playlist) {
        mPlaylistList = playlist;
    }

    @Override
    public int getCount() {
        return mPlaylistList == null ? 0 : mPlaylistList.size();
    }

    @Override
    public Playlist getItem(int position) {
        // Positions at or past the size give null.
        return mPlaylistList != null && mPlaylistList.size() > position ? mPlaylistList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // it doesn't need implement
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.view_playlist_item, null);

            holder.rlThumbPart = view.findViewById(R.id.rlThumbPart);
            holder.imgThumbnail = view.findViewById(R.id.imgThumbnail);
            holder.tvVideoTitle = view.findViewById(R.id.tvVideoTitle);
            holder.tvDuration = view.findViewById(R.id.tvDuration);

            view.setTag(holder);
        }

        // The title, count and thumbnail are read from the snippet and contentDetails parts, so
        // each Playlist must carry both.
        Playlist playlist = mPlaylistList.get(position);

        holder.tvVideoTitle.setText(playlist.getSnippet().getTitle());
        // The item count is printed as plain digits, for example 12.
        holder.tvDuration.setText(Long.toString(playlist.getContentDetails().getItemCount()));

        // The highlight is decided by position, so it follows the row index rather than the
        // playlist object.
        holder.rlThumbPart.setBackground(position == mCurrentSelect ? Global.sharedContext.getDrawable(R.drawable.playlist_item_focused_gradient)
                : Global.sharedContext.getDrawable(R.drawable.playlist_item_unfocused));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: playlist=" + playlist);
                // The selection moves and all rows rebind before playback starts, so the highlight
                // updates even for an empty playlist that only shows a toast.
                mCurrentSelect = position;
                notifyDataSetChanged();
                if (playlist == null || playlist.getContentDetails().getItemCount() == 0) {
                    Toast.makeText(mActivity, "Empty playlist", Toast.LENGTH_SHORT).show();
                } else {
                    startPlay(playlist);
                }
                if (mActivity != null) {
                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("page_id", "youtube_page");
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());                    bundle.putString("number_of_videos", String.valueOf(mPlaylistList != null ? mPlaylistList.size() : 0));
                    bundle.putString("item_id", "direct");
                    FirebaseAnalytics.getInstance(mActivity).logEvent("item_clicked", bundle);
                }
            }
        });

        // The thumbnail opens the playlist's own page, where a host listens.
        holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPlaylistSelect(playlist.getId(), playlist.getSnippet().getTitle());
                }
            }
        });

        // Uses the max-resolution thumbnail when present, and otherwise the high one.
        String thumbnailUrl = playlist.getSnippet().getThumbnails().getMaxres() != null ?
                playlist.getSnippet().getThumbnails().getMaxres().getUrl() :
                playlist.getSnippet().getThumbnails().getHigh().getUrl();

        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .build();
        Picasso.get()
                .load(thumbnailUrl)
                .fit()
                .centerCrop()
                .transform(transformation)
                .into(holder.imgThumbnail);

        return view;
    }

    /**
     * Fetches the playlist's entries by id asynchronously; playback starts only when the request
     * completes, at index 0, with the playlist title.
     */
    private void startPlay(final Playlist playlist) {
        YoutubeSearchTask task = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_MY_PLAYLIST_DETAIL);
        task.setServerResponseListener(new YtServerResponseListener() {
            @Override
            public void prepareRequest(Object... params) {

            }

            @Override
            public void completedRequest(Object... params) {
                // The second argument slot carries the fetched entries, which are passed unchanged
                // to the playlist-item player.
                ArrayList list = (ArrayList) params[1];
                YoutubeManager.playBackgroundVideoTypePlaylistItem(mActivity, playlist.getSnippet().getTitle(), list, 0);
            }

            @Override
            public void goBackground(Object... params) {

            }
        });
        task.execute(playlist.getId());
    }

    /**
     * Holds one row's child views and is attached as the view tag, so recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        private View rlThumbPart;
        private ImageView imgThumbnail;
        private TextView tvVideoTitle;
        private TextView tvDuration;
    }
}
