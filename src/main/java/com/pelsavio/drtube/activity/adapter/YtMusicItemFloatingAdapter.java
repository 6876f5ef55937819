/*
 * Fills a ListView with the floating player's queue of YouTubeVideo items, each row showing a
 * 1-based sequence number, the title, a heart icon and a progress bar. A background thread,
 * started by the constructor, posts a task every 400 ms to a main-thread Handler. That task reads
 * the service's player tracker and writes the playback percentage into the progress bar of the row
 * at mCurrentUpdateIndex. Row clicks pass the video to the OnMusicPlayListener and move that
 * index, and heart clicks toggle the love cache and send a broadcast. stop() and start() end and
 * restart the polling thread, and no rows appear until setMusicList supplies a list.
 */
package com.pelsavio.drtube.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.Utils;
import com.pelsavio.drtube.youtube.YoutubeLoveCache;
import com.pelsavio.drtube.youtube.background.FloatingYoutubeService;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;

import java.util.List;

public class YtMusicItemFloatingAdapter extends BaseAdapter {

  public static final String TAG = "YtMusicItemFloatingAdapter";
  /**
   * Sleep between polling passes, so the bar refreshes about two and a half times per second.
   */
  public static final int PROGRESS_BAR_UPDATE_PERIOD_MS = 400;
  private final ListView mLstMusic;
  private final FloatingYoutubeService mFloatingYoutubeService;
  private List<YouTubeVideo> musicList;
  private LayoutInflater layoutInflater;
  private OnMusicPlayListener callback;
  private int progressStatus;
  private int progressStatusPrevious;
  /**
   * Bound to the Looper of the thread that constructs the adapter, so the progress updates posted
   * by the polling thread run on that thread.
   */
  private Handler handler = new Handler();
  private Thread progressbarThread;
  /**
   * Loop condition for the polling thread; stop() clears it, and so does any exception during an
   * update or an interrupt during the sleep.
   */
  public boolean mIsRunningFlag;
  /**
   * Row whose progress bar the polling task drives; it starts at the service's current song index
   * and changes on a row click or through setCurrentUpdateIndex.
   */
  private int mCurrentUpdateIndex;


  public YtMusicItemFloatingAdapter(FloatingYoutubeService floatingYoutubeService, ListView listView, OnMusicPlayListener callback) {
    this.mFloatingYoutubeService = floatingYoutubeService;
    this.mLstMusic = listView;
    this.callback = callback;
    layoutInflater = LayoutInflater.from(mFloatingYoutubeService);
    mCurrentUpdateIndex = mFloatingYoutubeService.getCurrentSongIndex();
    mIsRunningFlag = true;
    // The polling thread runs from construction, before any list is set; until then it only resets
    // or skips, because the tracker or the row view may be missing.
    startProgressBarThread();
  }

  public void setCurrentUpdateIndex(int updateIndex) {
    mCurrentUpdateIndex = updateIndex;
  }

  public void setMusicList(List<YouTubeVideo> musicList) {
    this.musicList = musicList;
  }

  @Override
  public int getCount() {
    return musicList == null ? 0 : musicList.size();
  }

  @Override
  public YouTubeVideo getItem(int i) {
    // An index at or beyond the list size returns null instead of throwing.
    if (musicList == null || musicList.size() <= i) {
      return null;
    }

    return musicList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so ids follow list order rather than the videos themselves.
    return i;
  }

  /**
   * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
   */
  private class ViewHolder {

    private View card;
    private ImageView imgHeart;
    private TextView tvVideoTitle;
    private TextView tvVideoSeq;
    private TextView tvDuration;
    private ProgressBar progressBar;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    final ViewHolder holder;
    if (view != null) {
      holder = (ViewHolder) view.getTag();
    } else {
      holder = new ViewHolder();
      view = layoutInflater.inflate(R.layout.view_music_progress_item, null);
      holder.card = view.findViewById(R.id.card);
      holder.imgHeart = view.findViewById(R.id.imgHeart);
      holder.tvVideoTitle = view.findViewById(R.id.tvVideoTitle);
      holder.tvVideoSeq = view.findViewById(R.id.tvVideoSeq);
      holder.tvDuration = view.findViewById(R.id.tvDuration);
      holder.progressBar = view.findViewById(R.id.progressBar);
      view.setTag(holder);
    }

    if (musicList == null) {
      return null;
    }

    final YouTubeVideo video = musicList.get(position);
    // Displayed numbering is 1-based; position 0 shows "1. ".
    final int currentIndex = position + 1;
    holder.tvVideoSeq.setText("" + (currentIndex) + ". ");
    holder.tvVideoTitle.setText(video.getTitle());
    holder.tvDuration.setVisibility(View.INVISIBLE);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG,"onClick: playlist=" + video + " mCurrentUpdateIndex=" + mCurrentUpdateIndex);
        callback.onPlaylistSelect(video.getId(), video.getTitle(), position);
        // After the listener is told, the polling task is pointed at this row, and its bar is
        // reset so it starts from zero.
        mCurrentUpdateIndex = position;
        setProgressBarToDefault(holder.progressBar);


        // send the firebase event
        Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
        bundle.putString("position_of_videos", String.valueOf(position));
        bundle.putString("youtube_login_status",
            FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
            "video");
        bundle.putString("page_id",
            "video_page");
        FirebaseAnalytics.getInstance(mFloatingYoutubeService)
            .logEvent("item_clicked", bundle);
      }
    });

    // Recycled views can still carry progress drawn for another position, so every row that is not
    // being tracked is reset to the empty gray bar.
    if (position != mCurrentUpdateIndex) {
      setProgressBarToDefault(holder.progressBar);
    }

    // Highlight the title of the song that is currently playing
    if (position == mFloatingYoutubeService.getCurrentSongIndex()) {
      holder.tvVideoSeq.setTextColor(Global.sharedContext.getResources()
          .getColor(R.color.item_song_played));
      holder.tvVideoTitle.setTextColor(Global.sharedContext.getResources()
          .getColor(R.color.item_song_played));
    } else {
      holder.tvVideoSeq.setTextColor(Global.sharedContext.getResources()
          .getColor(R.color.item_song_not_played));
      holder.tvVideoTitle.setTextColor(Global.sharedContext.getResources()
          .getColor(R.color.item_song_not_played));
    }

    // set love icon
    boolean isLoved = YoutubeLoveCache.getsInstance().contain(video.getId());
    showIcon(holder.imgHeart, isLoved);
    holder.imgHeart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d(TAG,"onClick: imgLove");
        // Re-reads the cache at click time instead of using the value captured at bind time,
        // because the state may have changed since the row was drawn.
        boolean isLoved = YoutubeLoveCache.getsInstance().contain(video.getId());
        if (isLoved) {
          // remove from favorite if already loved
          YoutubeLoveCache.getsInstance().del(video.getId());
          showIcon(holder.imgHeart, false);
          Toast.makeText(mFloatingYoutubeService, R.string.toast_remove_from_favorite, Toast.LENGTH_SHORT).show();
        } else {
          // add to favorite when it not loved
          YoutubeLoveCache.getsInstance().put(video.getId(), Utils.getCurrentTime());
          showIcon(holder.imgHeart, true);
          Toast.makeText(mFloatingYoutubeService, R.string.toast_add_to_favorite, Toast.LENGTH_SHORT).show();
        }

        // Broadcasts with this action so that receivers registered for it can react to the
        // favorite change.
        final Intent i = new Intent();
        i.setAction("com.pelsavio.drtube.FloatingYoutubeService");
        mFloatingYoutubeService.sendBroadcast(i);

        if (mFloatingYoutubeService != null) {
          Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
          bundle.putString("youtube_login_status",
              FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
              "add_to_favorite");
          // True when this click added the video to favorites, false when it removed it.
          bundle.putBoolean("result", !isLoved);
          bundle.putString("page_id",
              FirebaseEventHelper.getActivityName(mFloatingYoutubeService.getTitle()));
          FirebaseAnalytics.getInstance(mFloatingYoutubeService)
              .logEvent("item_clicked", bundle);
        }
      }
    });

    // return view finally
    return view;
  }

  /**
   * Clears progress and tints both background and progress drawable gray, undoing the playing
   * drawable the polling task installs.
   */
  private void setProgressBarToDefault(ProgressBar progressBar) {
    progressBar.setProgress(0);
    progressBar.setBackgroundColor(
        Global.sharedContext.getResources().getColor(R.color.progress_bar_light_gray));
    DrawableCompat.setTint(progressBar.getProgressDrawable(),
        Global.sharedContext.getResources().getColor(R.color.progress_bar_light_gray));
  }

  private void showIcon(ImageView icon, boolean isLoved) {
    icon.setImageResource(isLoved ? R.mipmap.icon_heart : R.mipmap.icon_heart_gray);
  }

  private void startProgressBarThread() {
    Log.d(TAG, "startProgressBarThread: ");
    progressbarThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Each pass only posts work to the handler and sleeps, so every view access happens on the
        // handler's thread.
        while (mIsRunningFlag) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              YouTubePlayerTracker tracker = mFloatingYoutubeService.getTracker();
              if (tracker != null) {
                // Percentage of the video played, truncated to an int: for example, 30 seconds
                // into a 120-second video gives 30 / 120 * 100 = 25.
                progressStatus =
                    (int) (tracker.getCurrentSecond() / tracker.getVideoDuration() * 100);
                // Any state other than playing or paused, such as buffering or ended, shows an
                // empty bar.
                if (tracker.getState() != PlayerConstants.PlayerState.PLAYING && tracker.getState() != PlayerConstants.PlayerState.PAUSED) {
                  progressStatus = 0;
                }
                // The previous value is kept only to log when the percentage changes.
                if (progressStatusPrevious != progressStatus) {
                  Log.d(TAG, "run: progressStatus=" + progressStatus);
                }
                try {
                  View view = getViewByPosition(mCurrentUpdateIndex, mLstMusic);
                  if (view == null) {
                    // null view, it may not display in ListView. Return to avoid IndexOutOfBounds exception
                    return;
                  }
                  ProgressBar progressBar = view.findViewById(R.id.progressBar);
                  progressBar.setProgress(progressStatus);
                  progressStatusPrevious = progressStatus;
                  // The playing drawable replaces the gray one once progress is nonzero;
                  // setProgressBarToDefault restores the gray tint when the row is reset.
                  if (progressStatus != 0) {
                    // Switch the progress bar to the playing drawable once progress starts
                    progressBar.setProgressDrawable(
                        Global.sharedContext.getResources().getDrawable(R.drawable.progress_bar_floating_view));
                  }
                } catch (Exception e) {
                  // Any failure while updating ends the polling loop, and it stays stopped until
                  // start() is called.
                  e.printStackTrace();
                  mIsRunningFlag = false;
                }
              }
            }
          });
          try {
            // Sleep between progress updates
            Thread.sleep(PROGRESS_BAR_UPDATE_PERIOD_MS);
          } catch (InterruptedException e) {
            e.printStackTrace();
            mIsRunningFlag = false;
          }
        }
      }
    });

    // Start the thread
    progressbarThread.start();
  }

  /**
   * Returns the on-screen child when pos is visible, offset from the first visible position. For
   * example, with first visible 5 and four children, the last is 8, and pos 7 maps to child index
   * 2. Otherwise it asks the list's adapter for a row built without a recycled view, which the
   * list is not showing.
   */
  public View getViewByPosition(int pos, ListView listView) {
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (pos < firstListItemPosition || pos > lastListItemPosition) {
      return listView.getAdapter().getView(pos, null, listView);
    } else {
      final int childIndex = pos - firstListItemPosition;
      return listView.getChildAt(childIndex);
    }
  }

  public void stop() {
    Log.d(TAG, "stop: ");
    mIsRunningFlag = false;
    // The interrupt breaks the sleep, and the catch there also clears the flag, so the loop ends
    // without waiting out the full period.
    progressbarThread.interrupt(); // wake the thread from sleep so it can exit
    progressbarThread = null;
  }

  public void start() {
    // The flag must be set before the new thread starts, since the loop exits at once while it is
    // false.
    mIsRunningFlag = true;
    startProgressBarThread();
  }

  public interface OnMusicPlayListener {

    /**
     * The position is the clicked row's index in the current music list.
     */
    void onPlaylistSelect(String id, String title, int position);
  }
}
