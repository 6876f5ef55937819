/*
 * Adapter that renders history records as rows showing a thumbnail, title, start and end time, and
 * a duration in minutes and seconds. It implements ListAdapter directly, so the list given to the
 * constructor or to setHistoryList is read on every call without a null guard, and data-set
 * observers are neither kept nor notified. Each row keeps a ViewHolder as its view tag.
 */
package com.pelsavio.drtube.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.youtube.data.YoutubeWithMDMRecord;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class YoutubeHistoryListAdapter implements ListAdapter {
    static final String TAG = "YoutubeHistoryListAdapter";
    /**
     * Used to inflate rows and to read the format strings.
     */
    private Context mContext;

    public void setHistoryList(List<YoutubeWithMDMRecord> historyList) {
        this.mHistoryList = historyList;
    }

    /**
     * Must be non-null, because getCount, getItem and isEmpty call it directly.
     */
    private List<YoutubeWithMDMRecord> mHistoryList;

    public YoutubeHistoryListAdapter(Context context, List<YoutubeWithMDMRecord> historyList) {
        mContext = context;
        mHistoryList = historyList;
    }

    /**
     * Observers are not stored, so this adapter never tells the ListView that its data changed.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public YoutubeWithMDMRecord getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * New rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
     * reuse that holder and only rebind data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.feature_youtube_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.start = (TextView) convertView.findViewById(R.id.tvStartTime);
            holder.end = (TextView) convertView.findViewById(R.id.tvEndTime);
            holder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.arrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.enable = (Switch) convertView.findViewById(R.id.swEnable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final YoutubeWithMDMRecord data = getItem(position);

        Picasso.get().load(data.getThumbnailUrl()).into(holder.icon);
        holder.title.setText(data.getTitle());
        holder.start.setText(String.format(mContext.getString(R.string.history_start_time),
                data.getStart()));
        holder.end.setText(String.format(mContext.getString(R.string.history_end_time),
                data.getEnd()));
        // The period is split into whole minutes and leftover seconds: 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, passed as the two format arguments.
        long periodMs = data.getPeriodMs();
        String timePeriod = String.format(mContext.getString(R.string.history_duration),
                TimeUnit.MILLISECONDS.toMinutes(data.getPeriodMs()),
                TimeUnit.MILLISECONDS.toSeconds(periodMs)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(periodMs))
        );
        holder.duration.setText(timePeriod);
        // Set on every bind so a recycled row always shows the arrow and never the switch.
        holder.arrow.setVisibility(View.VISIBLE);
        holder.enable.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * A single view type, so any recycled row can be reused at any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mHistoryList.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row is enabled and clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView start;
        public TextView end;
        public TextView duration;
        public ImageView arrow;
        public Switch enable;
    }

}
