/*
 * Adapter for a music list in YoutubeMusicActivity, with one row per YouTubeVideo showing a
 * thumbnail, title and heart icon. Tapping a row reports the video id, title and position to the
 * OnMusicPlayListener. Tapping the heart adds or removes the video id in YoutubeLoveCache, storing
 * the current time when adding. The row at the activity's start position is highlighted yellow and
 * all others are white, so the activity passed in must be a YoutubeMusicActivity.
 */
package com.pelsavio.drtube.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.activity.YoutubeMusicActivity;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

import java.util.List;

public class YtMusicItemAdapter extends BaseAdapter {

    public static final String TAG = "YtMusicItemAdapter";
    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<YouTubeVideo> musicList;
    /**
     * Receives row taps; it must be non-null, since every row click calls it.
     */
    private OnMusicPlayListener callback;

    public YtMusicItemAdapter(Activity activity, OnMusicPlayListener callback) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.layoutInflater = LayoutInflater.from(this.activity);

    }

    /**
     * Only swaps the reference; the caller refreshes the list view.
     */
    public void setMusicList(List<YouTubeVideo> musicList) {
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public YouTubeVideo getItem(int position) {
        // Returns null instead of throwing when no list is set or the position is past its end.
        return musicList != null && musicList.size() > position ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder from their tag; new rows are inflated and cached
        // once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.view_playlist_item, null);
            holder.card = convertView.findViewById(R.id.card);
            holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.imgHeart = (ImageView) convertView.findViewById(R.id.imgHeart);
            holder.tvVideoTitle = (TextView) convertView.findViewById(R.id.tvVideoTitle);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            convertView.setTag(holder);
        }
        final YouTubeVideo video = musicList.get(position);
        holder.tvVideoTitle.setText(video.getTitle());
        // The duration label is hidden on every row.
        holder.tvDuration.setVisibility(View.INVISIBLE);
        // Set on each bind so a recycled row reports its current video and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: playlist=" + video);
                callback.onPlaylistSelect(video.getId(), video.getTitle(), position);
            }
        });
        // The thumbnail is scaled to 250 by 200 pixels before display.
        Picasso.get().load(video.getThumbnail()).resize(250, 200).into(holder.imgThumbnail);
        // The cast throws ClassCastException for any other activity type. Both branches set the
        // background so a recycled row never keeps the yellow highlight of another position.
        if (position == ((YoutubeMusicActivity) activity).getStartPosition()) {
            holder.card.setBackgroundColor(Global.sharedContext.getResources().getColor(R.color.yellow));
        } else {
            holder.card.setBackgroundColor(Global.sharedContext.getResources().getColor(R.color.white));
        }
        // The icon's initial state is read from the cache at bind time.
        final boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());
        showIcon(holder.imgHeart, isContain);
        // A final copy of the holder that the anonymous click listener can capture.
        final ViewHolder finalHolder = holder;
        holder.imgHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: imgLove");
                // Read the current state on each click so repeated taps toggle correctly
                if (YoutubeLoveCache.getsInstance().contain(video.getId())) {
                    YoutubeLoveCache.getsInstance().del(video.getId());
                    showIcon(finalHolder.imgHeart, false);
                    Toast.makeText(activity, R.string.toast_remove_from_favorite, Toast.LENGTH_SHORT).show();
                } else {
                    YoutubeLoveCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
                    showIcon(finalHolder.imgHeart, true);
                    Toast.makeText(activity, R.string.toast_add_to_favorite, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * A filled heart for favorites, a gray one otherwise.
     */
    private void showIcon(ImageView imgHeart, boolean isLove) {
        imgHeart.setImageResource(isLove ? R.mipmap.icon_heart : R.mipmap.icon_heart_gray);
    }

    /**
     * Implemented by the host to handle a row tap; position is the row's index in the current
     * list.
     */
    public interface OnMusicPlayListener {
        void onPlaylistSelect(String videoId, String videoTitle, int position);
    }

    private class ViewHolder {
        private ImageView imgThumbnail;
        private ImageView imgHeart;
        private TextView tvVideoTitle;
        private TextView tvDuration;
        private View card;
    }
}
