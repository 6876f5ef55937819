package com.pelsavio.drtube.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.activity.adapter.YtAdd2SelectedPlaylistAdapter;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.connection.YoutubeSearchTask;

import java.util.ArrayList;
import java.util.List;

/**
 * "Add to playlist": lists a create-playlist row, then the account's playlists. A playlist gets
 * the video; the create row asks for a name, creates the playlist and adds the video to it.
 */
public class Add2SelectedPlaylistFragment extends DialogFragment {
    public static final String TAG = "Add2SelectedPlaylistFragment";
    private static final String ARG_VIDEO_ID = "video_id";
    private static final String ARG_FROM = "from";

    public static Add2SelectedPlaylistFragment newInstance(String videoId, String from) {
        Add2SelectedPlaylistFragment fragment = new Add2SelectedPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_ID, videoId);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String videoId = getArguments().getString(ARG_VIDEO_ID);
        final String from = getArguments().getString(ARG_FROM);
        // Row 0 creates a playlist; the adapter gives it the "add" icon by this title.
        Playlist create = new Playlist();
        create.setSnippet(new PlaylistSnippet().setTitle(getString(R.string.yt_create_playlist)));
        final List<Playlist> playlists = new ArrayList<>();
        playlists.add(create);
        // Callers load the account's playlists (YoutubeSearchTask 6) before opening this.
        if (YoutubeManager.getPlayListItems() != null) {
            playlists.addAll(YoutubeManager.getPlayListItems());
        }
        YtAdd2SelectedPlaylistAdapter adapter = new YtAdd2SelectedPlaylistAdapter(this, videoId, from);
        adapter.setPlaylistList(playlists);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add2_playlist_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onClick: which=" + which + " videoId=" + videoId + " from=" + from);
                        if (which == 0) {
                            YoutubeManager.showDialog(getActivity(), videoId, from);
                        } else {
                            // request code 9: insert the video into the playlist
                            new YoutubeSearchTask(YoutubeSearchTask.REQ_INSERT_PLAYLIST_ITEM).execute(playlists.get(which).getId(), videoId);
                            EventHelper.getInstanse().sendEvent(EventHelper.getInstanse()
                                    .createEvent(EventHelper.EVENT_TYPE_VIDEO_ADDED_TO_PLAYLIST)
                                    .addAttribute("page_id", EventHelper.VALUE_PAGE_ID(from)));
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
