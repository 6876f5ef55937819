/*
 * Adapter that lists YoutubeWebInfoRecord entries with thumbnail, title, channel and duration, and
 * gives each row two actions. Tapping the background-play label builds a YouTubeVideo from the
 * record and passes it to YoutubeManager.playBackgroundVideo, showing the ProcessDialogHandler
 * progress dialog only when that returns true. Tapping the thumbnail calls
 * YoutubeManager.playVideo with this adapter's TAG. The list comes from setmVideoList, and a null
 * list counts as empty.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.customview.ProcessDialogHandler;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.data.YoutubeWebInfoRecord;

import java.util.List;

public class YtHistoryAdapter extends BaseAdapter {
    public static final String TAG = "YtHistoryAdapter";
    private Activity mActivity = null;
    private List<YoutubeWebInfoRecord> mVideoList = null;
    private LayoutInflater mLayoutInflater = null;

    public YtHistoryAdapter(Activity activity) {
        super();
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged or reattach the adapter
     * for the rows to refresh.
     */
    public void setmVideoList(List<YoutubeWebInfoRecord> videoList) {
        Log.d(TAG, "setPlaylistList: mVideoList=" + videoList);
        mVideoList = videoList;
    }

    @Override
    public int getCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public YoutubeWebInfoRecord getItem(int position) {
        // Returns null instead of throwing when no list is set or the position is past its end.
        return mVideoList != null && mVideoList.size() > position ? mVideoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder from their tag; new rows are inflated and cached
        // once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.view_video_item, null);
            holder.mVideoThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.mVideoTitleTxv = (TextView) convertView.findViewById(R.id.tvVideoTitle);
            holder.mVideoDescTxv = (TextView) convertView.findViewById(R.id.tvVideoDesc);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.tvBackgroundPlay = (TextView) convertView.findViewById(R.id.tvBackgroundPlay);

            convertView.setTag(holder);
        }

        final YoutubeWebInfoRecord item = mVideoList.get(position);
        holder.mVideoTitleTxv.setText(item.getTitle());
        holder.mVideoDescTxv.setText(item.getChannelTitle());
        holder.tvDuration.setText(item.getDuration());
        // Listeners are set on every bind because a recycled row would otherwise keep the previous
        // row's position.
        holder.tvBackgroundPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is looked up again at click time from the captured position, so it
                // comes from the list current at that moment.
                final YoutubeWebInfoRecord item = getItem(position);
                // The view count is converted to text for YouTubeVideo, so 1500 becomes "1500".
                YouTubeVideo video = new YouTubeVideo(item.getVideoId(), item.getTitle(), item.getChannelTitle(),
                        item.getThumbnails(), item.getDuration(), Integer.toString(item.getViewConunt()));
                boolean bSuccessful = YoutubeManager.playBackgroundVideo(mActivity, video);
                // The dialog opens only when playback started; it is closed elsewhere, for example
                // by the broadcast receiver in YoutubeSearchActivity.
                if (bSuccessful) {
                    ProcessDialogHandler.showProgressDlg(mActivity);
                }
            }
        });
        holder.mVideoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final YoutubeWebInfoRecord item = getItem(position);
                YoutubeManager youtubeManager = YoutubeManager.getsInstance();
                // TAG is passed as the last argument, identifying this adapter to playVideo.
                youtubeManager.playVideo(mActivity, item.getVideoId(), item.getTitle(), TAG);
            }
        });

        // Picasso loads the thumbnail asynchronously into the possibly recycled ImageView.
        Picasso.get().load(item.getThumbnails()).into(holder.mVideoThumbnail);
        return convertView;
    }

    private class ViewHolder {
        private ImageView mVideoThumbnail;
        private TextView mVideoTitleTxv;
        private TextView mVideoDescTxv;
        private TextView tvDuration;
        private TextView tvBackgroundPlay;
    }
}
