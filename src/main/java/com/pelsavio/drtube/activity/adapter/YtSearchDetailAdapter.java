/*
 * Binds a list of YouTube API Video objects to grid cells that show the title, the channel title,
 * a rounded thumbnail and a heart icon. Tapping a thumbnail moves the highlight to that cell, logs
 * an analytics event and starts background playback of the whole list at that index, using the
 * YouTubeVideo list that getVideoList builds. The overflow button either asks the user to pick an
 * account or opens an add or delete popup, chosen by whether the fragment is saving a search
 * query. The heart toggles the video in the favorites cache. The selection state in mCurrentSelect
 * and mCurrentClickView is shared by every bound cell's listeners, and setVideoList resets it.
 */
package com.pelsavio.drtube.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Thumbnail;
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
import com.pelsavio.drtube.activity.YoutubeAthuActivity;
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

public class YtSearchDetailAdapter extends BaseAdapter{

    public static final String TAG = YtSearchDetailAdapter.class.getSimpleName();

    private Activity activity;
    private YoutubeSearchFragment fragment;
    private GridView gridView;
    private List<Video> videoList;
    private LayoutInflater layoutInflater;
    /**
     * Index of the last tapped thumbnail, or -1 for none. getView reads it on every bind to choose
     * the highlighted background, and the thumbnail click sets it.
     */
    private int mCurrentSelect = -1;

    /**
     * The rlThumbPart view tapped last, which is unhighlighted on the next tap. Because grid views
     * are recycled, it may by then be showing a different position.
     */
    private View mCurrentClickView;

    /**
     * Without a fragment, a thumbnail tap plays the list under the default playlist name; without a
     * GridView, it clears the highlight of the last tapped view only. If activity is null,
     * layoutInflater stays null.
     */
    public YtSearchDetailAdapter(Activity activity) {
        this.activity = activity;
        if(activity != null) {
            layoutInflater = LayoutInflater.from(this.activity);
        }
    }

    /**
     * The activity is read once here. If the fragment is not attached yet it is null, and
     * layoutInflater stays null.
     */
    public YtSearchDetailAdapter(YoutubeSearchFragment fragment) {
        Log.d(TAG, "YtSearchDetailAdapter: activity="+fragment);
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        if(activity != null) {
            layoutInflater = LayoutInflater.from(this.activity);
        }
    }

    /**
     * Passing the grid lets a thumbnail tap find and unhighlight the view at the previously
     * selected position, not only the last tapped view.
     */
    public YtSearchDetailAdapter(YoutubeSearchFragment fragment, GridView gv) {
        Log.d(TAG, "YtSearchDetailAdapter: activity="+fragment);
        this.fragment = fragment;
        gridView = gv;
        this.activity = fragment.getActivity();
        if(activity != null) {
            layoutInflater = LayoutInflater.from(this.activity);
        }
    }

    /**
     * Maps "none selected" to 0, so callers always get a usable index. For example -1 gives 0 and
     * 3 gives 3.
     */
    public int getCurrentSelect(){
        if(mCurrentSelect > 0){
            return mCurrentSelect;
        }else {
            return 0;
        }
    }

    public void setVideoList(List<Video> videoList) {
        Log.d(TAG, "setVideoList: ");
        this.videoList = videoList;
        // A new list starts with nothing selected.
        mCurrentSelect = -1;
        mCurrentClickView = null;
    }

    /**
     * Builds a new list on each call, converting every Video into a YouTubeVideo with its id,
     * title, channel title, null, its duration formatted by YoutubeManager.getDuration, and "0".
     * It needs a non-null videoList, and each video must have a snippet and content details.
     */
    public ArrayList<YouTubeVideo> getVideoList() {
        ArrayList<YouTubeVideo> list = new ArrayList<YouTubeVideo>();
        for(int i=0; i <videoList.size(); i++){
            Video v = videoList.get(i);
            list.add(new YouTubeVideo(v.getId(), v.getSnippet().getTitle(), v.getSnippet().getChannelTitle(),null, YoutubeManager.getDuration(v.getContentDetails().getDuration()), "0"));
        }
        return list;
    }
    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Video getItem(int position) {
        // Returns null when there is no list or when position is at or past the end, instead of
        // throwing.
        return videoList != null && videoList.size() > position ? videoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView brings its ViewHolder through the tag, so the view lookups run only
     * once per inflated cell. All binding sits inside a try, so an exception is only logged and
     * convertView is returned as it stands.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.grid_view_video_item, null);

                holder.rlThumbPart = convertView.findViewById(R.id.rlThumbPart);
                holder.imgThumbnail = (ImageView)convertView.findViewById(R.id.imgThumbnail);
                holder.tvVideoTitle = (TextView)convertView.findViewById(R.id.tvVideoTitle);
                holder.tvVideoDesc = (TextView)convertView.findViewById(R.id.tvVideoDesc);
                holder.tvDuration = (TextView)convertView.findViewById(R.id.tvDuration);
                holder.tvBackgroundPlay = (TextView)convertView.findViewById(R.id.tvBackgroundPlay);
                holder.imgDropDownMenu = (ImageView)convertView.findViewById(R.id.imgDropDownMenu);
                holder.imgLove = (ImageView) convertView.findViewById(R.id.imgLove);

                convertView.setTag(holder);
            }

            // Indexes videoList directly, so it relies on getCount having reported this list's
            // size.
            final Video video = videoList.get(position);


            holder.tvVideoTitle.setText(video.getSnippet().getTitle());
            holder.tvVideoDesc.setText(video.getSnippet().getChannelTitle());
            // The background-play label is removed from the layout. The duration stays invisible,
            // so it still takes its space.
            holder.tvBackgroundPlay.setVisibility(View.GONE);
            holder.tvDuration.setVisibility(View.INVISIBLE);

            // The background is set on every bind, so a recycled view never keeps the highlight of
            // the position it showed before.
            if(position == mCurrentSelect){
                holder.rlThumbPart.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_focused_gradient));
            }else{
                holder.rlThumbPart.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_unfocused));
            }
            // A new listener is attached on each bind, capturing this position and holder.
            holder.rlThumbPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: (before) mCurrentClickView="+mCurrentClickView);
                    // Unhighlights the previously tapped view. If the same cell is tapped again,
                    // it is rehighlighted further down because the highlight is applied last.
                    if(mCurrentClickView!=null){
                        mCurrentClickView.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_unfocused));
                    }
                    // Also clears the view at the selected position through the grid. If that
                    // position is off screen, getViewByPosition builds a separate view, so only
                    // on-screen cells change visibly.
                    if(mCurrentSelect!=-1 && gridView != null){
                        View unfocusView = getViewByPosition(mCurrentSelect,gridView);
                        View relativeLayout = unfocusView.findViewById(R.id.rlThumbPart);
                        Log.d(TAG, "onClick: rlThumbPart="+relativeLayout);
                        relativeLayout.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_unfocused));
                    }
                    mCurrentClickView = view;
                    Log.d(TAG, "onClick: (after) mCurrentClickView="+mCurrentClickView);
                    // Selection is updated before the new highlight is applied, so the next bind
                    // of this position also shows it as focused.
                    mCurrentSelect = position;
                    holder.rlThumbPart.setBackground(Global.sharedContext.getDrawable(R.drawable.search_item_focused_gradient));
                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("position_of_videos", String.valueOf(position));
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                    bundle.putString("number_of_videos", String.valueOf(videoList == null ? 0 : videoList.size()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "direct");
                    // page_id is "search_page" only when a fragment exists and is saving its
                    // query; any other case reports "default_page".
                    bundle.putString("page_id",
                            fragment != null && fragment.isSaveQueryItem() ? "search_page" : "default_page");
                    FirebaseAnalytics.getInstance(activity)
                            .logEvent("item_clicked",
                                    bundle);
                    String queryItem = fragment != null ? fragment.getSavedQueryItem() : null;
                    // With a saved query the playlist name is the search_result string formatted
                    // with the query. Otherwise it is the default playlist name.
                    String playListName = fragment != null && fragment.isSaveQueryItem() ? String.format(Global.sharedContext.getResources().getString(R.string.search_result), queryItem)
                            : Global.sharedContext.getResources().getString(R.string.yt_default_playlist);
                    // Position indexes the converted list too, since getVideoList keeps
                    // videoList's order.
                    YoutubeManager.playBackgroundVideo(activity, playListName , getVideoList(), position);
                }
            });

            // Corners are rounded by 10dp. The transformation is rebuilt on every bind.
            Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(10).build();

            // Prefers the maxres thumbnail and falls back to high, which is then assumed to be
            // present.
            Thumbnail thumbnail = video.getSnippet().getThumbnails().getMaxres() != null
                    ? video.getSnippet().getThumbnails().getMaxres() : video.getSnippet().getThumbnails().getHigh();

            // fit() sizes the image to the ImageView's measured bounds, and centerCrop() fills it
            // before the corners are rounded.
            Picasso.get().load(thumbnail.getUrl()).fit().centerCrop().transform(transformation).into(holder.imgThumbnail);

            holder.imgDropDownMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This event goes through EventHelper, separately from the Firebase events
                    // that the thumbnail and heart taps log.
                    EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked")
                            .addAttribute("page_id", "search")
                            .addAttribute("item_id", "btnMore").addAttribute("youtube_login_status", EventHelper.VALUE_YOUTUBE_LOGIN_STATUS()));

                    // With no account chosen, the user is asked to pick one and no menu opens. A
                    // host that can't ask shows the sign-in hint only.
                    if (TextUtils.isEmpty(SharedPrefHelper.getYoutubeAccountName())) {
                        if (activity instanceof YoutubeAthuActivity) ((YoutubeAthuActivity) activity).chooseAccount();
                        else if (activity != null) Toast.makeText(activity, R.string.yt_not_login_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Starts a playlist request before the menu opens. It runs only once an
                    // account name is stored.
                    preLoadPlaylist();

                    PopupMenu popup = new PopupMenu(activity, v);

                    // With a saved search query the menu offers adding to a playlist; otherwise it
                    // offers deleting from the list.
                    if (fragment != null && fragment.isSaveQueryItem()){
                        popup.getMenuInflater().inflate(R.menu.menu_add_item_youtube, popup.getMenu());
                    }else{
                        popup.getMenuInflater().inflate(R.menu.menu_del_item_youtube, popup.getMenu());
                    }
                    popup.show();
                    // The listener can be set after show() because item clicks only arrive after
                    // the user picks an item.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.addToplayList:
                                    Log.d(TAG, "onMenuItemClick: "+menuItem.getItemId());

                                    // The dialog gets the video id and this adapter's TAG, and it
                                    // is shown through the activity's framework fragment manager.
                                    Add2SelectedPlaylistFragment add2SelectedPlaylistFragment =
                                            Add2SelectedPlaylistFragment.newInstance(getItem(position).getId(), TAG);
                                    add2SelectedPlaylistFragment.show(activity.getFragmentManager(), Add2SelectedPlaylistFragment.TAG);
                                    break;

                                case R.id.delFromPlayList:
                                    // Deletes the video from the history cache by id.
                                    YoutubeHistoryCache.getsInstance().del(getItem(position).getId());
                                    // Reloads the default list so the removed video disappears
                                    // from the grid; without a fragment it leaves this list.
                                    if (fragment != null) {
                                        fragment.loadDefaultVideo();
                                    } else {
                                        // Removes by the position captured when this cell was
                                        // bound, then asks the grid to rebind.
                                        videoList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });

            // At bind time the heart shows whether the favorites cache holds this video.
            boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());
            showIcon(holder.imgLove, isContain);

            holder.imgLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: imgLove");
                    // Checks the cache again at click time, because the state read at bind time
                    // may be stale.
                    if(YoutubeLoveCache.getsInstance().contain(video.getId())){
                        YoutubeLoveCache.getsInstance().del(video.getId());
                        showIcon(holder.imgLove, false);
                        Toast.makeText(activity, R.string.toast_remove_from_favorite, Toast.LENGTH_SHORT).show();

                    } else{
                        // Favorites are stored with the time they were added. The main screen's
                        // favorite icon, which only YoutubeEntryActivity has, is refreshed only on add.
                        YoutubeLoveCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
                        showIcon(holder.imgLove, true);
                        Toast.makeText(activity, R.string.toast_add_to_favorite, Toast.LENGTH_SHORT).show();
                        if (activity instanceof YoutubeEntryActivity) {
                            ((YoutubeEntryActivity)activity).updateFavoriteIcon();
                        }
                    }
                    // The event is logged after either branch, so adds and removes share the item
                    // id "add_to_favorite".
                    Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
                    bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "add_to_favorite");
                    bundle.putString("page_id",
                            fragment != null && fragment.isSaveQueryItem() ? "search_page" : "default_page");
                    FirebaseAnalytics.getInstance(activity)
                            .logEvent("item_clicked",
                                    bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getView: e="+e);
        }

        return convertView;
    }

    /**
     * Toggles a video's favorite state for a given heart icon, with the same cache and toast steps
     * as the cell's heart listener. It does not log analytics or refresh the main screen icon.
     */
    public void clickHeartAction(Video video, ImageView imgLove){
        boolean isContain = YoutubeLoveCache.getsInstance().contain(video.getId());

        Log.d(TAG, "clickHeartAction: isContain="+isContain+" imgLove="+imgLove);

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
     * Shows the red heart for a favorite and the gray heart otherwise.
     */
    private void showIcon(ImageView imgLove, boolean isContain){
        imgLove.setImageResource(isContain ? R.mipmap.icon_heart : R.mipmap.icon_heart_gray);
    }

    private void preLoadPlaylist(){
        Log.d(TAG, "preLoadPlaylist: REQ_SEARCH_PLAYLIST");
        // 6: playlist search request
        YoutubeSearchTask youtubeSearchTask = new YoutubeSearchTask(YoutubeSearchTask.REQ_SEARCH_PLAYLIST);
        // Every callback is empty, so the task's result is not used here.
        youtubeSearchTask.setServerResponseListener(new YtServerResponseListener() {
            @Override
            public void prepareRequest(Object... objects) {

            }

            @Override
            public void goBackground(Object... objects) {

            }

            @Override
            public void completedRequest(Object... objects) {
            }
        });
        youtubeSearchTask.execute();
    }

    /**
     * Holds the views found once per inflated cell and travels in the cell's tag.
     */
    private class ViewHolder
    {
        private View rlThumbPart;
        private ImageView imgThumbnail;
        private TextView tvVideoTitle;
        private TextView tvVideoDesc;
        private TextView tvDuration;
        private TextView tvBackgroundPlay;
        private ImageView imgDropDownMenu;
        private ImageView imgLove;
    }

    /**
     * Finds the view showing a position. On-screen positions map to a child index: with the first
     * visible position at 4 and 6 children, the range is 4 to 9, and pos 7 gives child 3.
     * Off-screen positions, such as 12, are built fresh by the adapter's getView with no
     * convertView, so the result is not attached to the grid.
     */
    public View getViewByPosition(int pos, GridView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
