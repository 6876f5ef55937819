/*
 * Adapter for the playlist picker in Add2SelectedPlaylistFragment, showing each playlist's title
 * with a list icon. A playlist whose title equals the yt_create_playlist string gets the add-list
 * icon instead, marking it as the entry for creating a playlist. The list is supplied through
 * setPlaylistList, and a null list counts as empty.
 */
package com.pelsavio.drtube.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.youtube.model.Playlist;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.fragment.Add2SelectedPlaylistFragment;

import java.util.List;

public class YtAdd2SelectedPlaylistAdapter extends BaseAdapter {

    public static final String TAG = "YtAdd2SelectedPlaylistAdapter";
    private Add2SelectedPlaylistFragment fragment;
    private LayoutInflater layoutInflater;
    private List<Playlist> playlistList;
    private final String videoId;
    private String from;

    /**
     * The inflater comes from the fragment's activity, so the fragment must be attached when the
     * adapter is built.
     */
    public YtAdd2SelectedPlaylistAdapter(Add2SelectedPlaylistFragment fragment, String videoId, String from) {
        super();
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(this.fragment.getActivity());
        this.videoId = videoId;
        this.from = from;
    }

    public List<Playlist> getPlaylistList() {
        return playlistList;
    }

    public void setPlaylistList(List<Playlist> playlistList) {
        this.playlistList = playlistList;
    }

    @Override
    public int getCount() {
        return playlistList == null ? 0 : playlistList.size();
    }

    @Override
    public Playlist getItem(int position) {
        // Returns null instead of throwing when no list is set or the position is past its end.
        return playlistList != null && playlistList.size() > position ? playlistList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.add2_playlist_item, null);
            holder.tvPlaylistName = (TextView) convertView.findViewById(R.id.tvPlaylistName);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);

        }

        // Reads the list directly; the ListView only asks for positions below getCount, which are
        // in range.
        Playlist item = playlistList.get(position);
        holder.tvPlaylistName.setText(item.getSnippet().getTitle());
        // Matching is by title text, so any playlist titled exactly like the create string also
        // gets the add icon.
        if (Global.sharedContext.getResources().getString(R.string.yt_create_playlist).equals(item.getSnippet().getTitle())) {
            holder.imgIcon.setImageResource(R.drawable.icons8_add_list);
        } else {
            holder.imgIcon.setImageResource(R.drawable.icons8_list);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvPlaylistName;
        private ImageView imgIcon;
    }
}
