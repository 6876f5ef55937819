/*
 * Binds a list of YouTube API Subscription objects to list rows that show the title, the channel
 * title, the new item count and a thumbnail. setSubscriptionList supplies the data that getCount,
 * getItem and getView read. The overflow button on each row opens a popup built from the add-item
 * menu.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Thumbnail;
import com.squareup.picasso.Picasso;
import com.pelsavio.drtube.R;

import java.util.List;

public class YtSubscriptionAdapter extends BaseAdapter{

    public static final String TAG = YtSubscriptionAdapter.class.getSimpleName();

    private Activity activity;
    private List<Subscription> subscriptionList;
    private LayoutInflater layoutInflater;

    /**
     * The inflater is obtained without a null check, so the activity must not be null here.
     */
    public YtSubscriptionAdapter(Activity activity) {
        Log.d(TAG, "YtSearchDetailAdapter: ");
        this.activity = activity;
        layoutInflater = LayoutInflater.from(this.activity);
    }

    /**
     * The list is stored as given, and nothing is refreshed here. Callers notify the adapter
     * themselves after setting it.
     */
    public void setSubscriptionList(List<Subscription> subscriptionList) {
        Log.d(TAG, "setPlaylistList: ");
        this.subscriptionList = subscriptionList;
    }

    @Override
    public int getCount() {
        return subscriptionList == null ? 0 : subscriptionList.size();
    }

    @Override
    public Subscription getItem(int position) {
        // Returns null when there is no list or when position is at or past the end.
        return subscriptionList != null && subscriptionList.size() > position ? subscriptionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView supplies its ViewHolder through the tag. There is no try block, so a
     * subscription missing its snippet, content details or thumbnails throws out of this method.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.view_video_item, null);

            holder.imgThumbnail = (ImageView)convertView.findViewById(R.id.imgThumbnail);
            holder.tvVideoTitle = (TextView)convertView.findViewById(R.id.tvVideoTitle);
            holder.tvVideoDesc = (TextView)convertView.findViewById(R.id.tvVideoDesc);
            holder.tvDuration = (TextView)convertView.findViewById(R.id.tvDuration);
            holder.tvBackgroundPlay = (TextView)convertView.findViewById(R.id.tvBackgroundPlay);
            holder.imgDropDownMenu = (ImageView)convertView.findViewById(R.id.imgDropDownMenu);


            convertView.setTag(holder);
        }

        Subscription subscription = subscriptionList.get(position);


        holder.tvVideoTitle.setText(subscription.getSnippet().getTitle());
        holder.tvVideoDesc.setText(subscription.getSnippet().getChannelTitle());
        // The new item count is shown in the duration field. Long.toString unboxes it, so the
        // count must be present.
        holder.tvDuration.setText(Long.toString(subscription.getContentDetails().getNewItemCount()));

        holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getItem(position);
            }
        });

        // Prefers the maxres thumbnail and falls back to high, which is then assumed to be
        // present.
        Thumbnail thumbnail = subscription.getSnippet().getThumbnails().getMaxres() != null
                ? subscription.getSnippet().getThumbnails().getMaxres() : subscription.getSnippet().getThumbnails().getHigh();

        // Loads the thumbnail with no resizing or cropping, unlike the search grid.
        Picasso.get().load(thumbnail.getUrl()).into(holder.imgThumbnail);

        holder.imgDropDownMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped overflow button and uses the activity as its
                // context.
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_add_item_youtube, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.addToplayList:
                                Toast.makeText(activity, "Add to Wish List Clicked at position  : " + position, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Holds the views found once per inflated row and travels in the row's tag.
     */
    private class ViewHolder
    {
        private ImageView imgThumbnail;
        private TextView tvVideoTitle;
        private TextView tvVideoDesc;
        private TextView tvDuration;
        private TextView tvBackgroundPlay;
        private ImageView imgDropDownMenu;
    }

}
