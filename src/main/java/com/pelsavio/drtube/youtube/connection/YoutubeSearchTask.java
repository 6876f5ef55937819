/*
 * Runs one YouTube Data API call off the UI thread, picked by the request code given to the
 * constructor. The AsyncTask lifecycle drives the flow: onPreExecute tells the listener to
 * prepare, doInBackground dispatches on the code and packs a two-element array of the code and its
 * result, and onPostExecute hands that array to completedRequest. Public lookups go through the
 * plain client, and account-bound calls go through the credentialed one. State shared by all tasks
 * sits in static fields: the Activity used to start auth-recovery intents, the account-dialog
 * flag, and the playlist item cap. Failures are caught and logged, so the caller sees a null
 * result. Some calls also update YoutubeManager or YoutubeMainCache as a side effect.
 */
package com.pelsavio.drtube.youtube.connection;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.pelsavio.drtube.youtube.PlaylistManager;
import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.pelsavio.drtube.youtube.YoutubeMainCache;
import com.pelsavio.drtube.youtube.YoutubeManager;
import com.pelsavio.drtube.youtube.background.model.YouTubeVideo;
import com.pelsavio.drtube.youtube.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * An AsyncTask instance can be executed only once, so each request needs a new task built with its
 * own code.
 */
public class YoutubeSearchTask extends AsyncTask<Object, Void, Object[]> implements
        YtServiceTaskInterface {

    public static final String TAG = "YoutubeSearchTask";

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Each code selects one branch in doInBackground and comes back as element 0 of the packed
     * result. REQ_SEARCH_VIDEO and REQ_SEARCH_VIDEOS run the same path.
     */
    public static final int REQ_SEARCH_KEYWORD = 1;
    public static final int REQ_SEARCH_VIDEO = 2;
    public static final int REQ_SEARCH_VIDEOS = 3;
    public static final int REQ_SEARCH_HISTORY = 4;
    public static final int REQ_SEARCH_SUBSCRIPTION = 5;
    public static final int REQ_SEARCH_PLAYLIST = 6;
    public static final int REQ_SEARCH_PLAYLIST_DETAIL = 7;
    public static final int REQ_SEARCH_MY_PLAYLIST_DETAIL = 8;
    public static final int REQ_INSERT_PLAYLIST_ITEM = 9;
    public static final int REQ_DEL_PLAYLIST_ITEM = 10;
    public static final int REQ_CREATE_PLAY_LIST = 11;
    public static final int REQ_DEL_PLAY_LIST = 12;
    public static final int REQ_GET_CHANNEL = 13;
    public static final int REQ_GET_MY_CHANNEL = 14;

    /**
     * Used as maxResults for both requests in searchKeyword.
     */
    public static final long NUMBER_OF_VIDEOS_RETURNED = 50;
    private int requestCode = 0;
    private YtServerResponseListener serverResponseListener;
    /**
     * Static and shared by every task. The auth-recovery catch blocks call startActivityForResult
     * on it directly, so setActivity must run before executing tasks that use the credentialed
     * client.
     */
    private static Activity activity;
    /**
     * getChannel and getPlayList start the recovery intent only while this is false, then set it
     * true. Because it starts true, those two stay silent until other code resets it.
     * getMyChannel, getSubscription and getPlayListDetailBase ignore it.
     */
    public static boolean mIsShownChooseAccountDialog = true;
    /**
     * Static, so each constructor overwrites it for all tasks with the count from PlaylistManager.
     * It caps how many items getPlayListDetail gathers for playlists that are not the user's own.
     */
    public static int numberOfMaxPlaylistSearchItem = 150;
    /**
     * Page size (maxResults) for the playlist list and for each playlist-items page.
     */
    public static int numberOfMaxPlaylistSearchOnceItem = 50;

    public static void setActivity(Activity activity) {
        YoutubeSearchTask.activity = activity;
    }

    private YouTube youtube;
    private YouTube youTubeWithCredentials;

    /**
     * Both API clients are read from YouTubeSingleton here, so a client change made after
     * construction does not reach this task.
     */
    public YoutubeSearchTask(int code) {
        requestCode = code;
        youtube = YouTubeSingleton.getYouTube();
        youTubeWithCredentials = YouTubeSingleton.getYouTubeWithCredentials();
        // setNumberOfPlaylistItemSearch
        int maxNum = PlaylistManager.getsInstance().getNumShowInSearchResult();
        numberOfMaxPlaylistSearchItem = maxNum;

        Log.d(TAG, "YoutubeSearchTask: numberOfMaxPlaylistSearchItem=" + maxNum);
    }

    public void setServerResponseListener(YtServerResponseListener listener) {
        this.serverResponseListener = listener;
    }

    /**
     * Runs on the UI thread before doInBackground, giving the listener the request code so it can
     * show progress.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (serverResponseListener != null) {
            serverResponseListener.prepareRequest(requestCode);
        }
    }

    /**
     * Expected parameters per code: a String in objects[0] for keyword, detail, channel and delete
     * requests, and playlistId plus videoId for inserts. The two video codes cast the whole
     * varargs array to String[]. That cast succeeds only when execute is given an actual String[]
     * array, not separate String arguments, which would arrive as an Object[].
     */
    @Override
    protected Object[] doInBackground(Object... objects) {

        if (objects == null) {
            Log.d(TAG, "Parameters to the async task can never be null");

        }

        if (serverResponseListener != null) {
            // Called on the worker thread, unlike prepareRequest and completedRequest.
            serverResponseListener.goBackground();
        }

        // Element 1 stays null for the two delete codes, for an unmatched code, and whenever a
        // helper fails and returns null.
        Object[] packResult = new Object[2];
        packResult[0] = requestCode;

        Log.d(TAG, "doInBackground: requestCode=" + requestCode);
        switch (requestCode) {
            case REQ_SEARCH_KEYWORD:
                packResult[1] = searchKeyword((String) objects[0]);
                break;
            case REQ_SEARCH_VIDEO:
                packResult[1] = searchVideo((String[]) objects);
                break;
            case REQ_SEARCH_VIDEOS:
                packResult[1] = searchVideo((String[]) objects);
                break;
            case REQ_SEARCH_HISTORY:
                packResult[1] = getHistoryPlaylist();
                break;
            case REQ_SEARCH_SUBSCRIPTION:
                packResult[1] = getSubscription();
                break;
            case REQ_SEARCH_PLAYLIST:
                packResult[1] = getPlayList();
                // The return value is dropped; this call runs only so YoutubeManager receives the
                // user's channel, icon and name alongside the playlists.
                getMyChannel();
                break;
            case REQ_SEARCH_PLAYLIST_DETAIL:
                packResult[1] = getPlayListDetail((String) objects[0], false);
                break;
            case REQ_SEARCH_MY_PLAYLIST_DETAIL:
                packResult[1] = getPlayListDetail((String) objects[0], true);
                break;
            case REQ_INSERT_PLAYLIST_ITEM:
                packResult[1] = insertPlaylistItem((String) objects[0], (String) objects[1]);
                break;
            case REQ_DEL_PLAYLIST_ITEM:
                delPlaylistItem((String) objects[0]);
                break;
            case REQ_CREATE_PLAY_LIST:
                packResult[1] = createPlaylist((String) objects[0]);
                // Reloads the playlists so YoutubeManager reflects the new one. The result slot
                // still holds the created Playlist, not the refreshed list.
                getPlayList();
                break;
            case REQ_DEL_PLAY_LIST:
                delPlaylist((String) objects[0]);
                // Refresh after deletion; the result slot stays null, so the listener cannot tell
                // success from failure.
                getPlayList();
                break;
            case REQ_GET_CHANNEL:
                packResult[1] = getChannel((String) objects[0]);
                break;
            case REQ_GET_MY_CHANNEL:
                packResult[1] = getMyChannel();
                break;
        }

        return packResult;

    }

    /**
     * Runs on the UI thread with the array built in doInBackground.
     */
    @Override
    protected void onPostExecute(Object[] packedResult) {

        Log.d(TAG, "onPostExecute: ");
        super.onPostExecute(packedResult);
        if (serverResponseListener != null) {
            serverResponseListener.completedRequest(packedResult);
            Log.d(TAG, "onPostExecute: completedRequest");
        }
    }

    /**
     * Makes two requests: search.list returns only ids and short snippets, then videos.list
     * fetches full details for those ids. Returns null when the search response has no item list
     * or when any call throws.
     */
    private List<Video> searchKeyword(String query){
        Log.d(TAG, "searchKeyword: query=" + query);
        try {
            // Define the API request for retrieving search results.
            YouTube.Search.List search = youtube.search().list("id,snippet");
            search.setKey(API_KEY);
            search.setQ(query);
            search.setType("video");
            // YoutubeManager.isSafeSearch is read at request time, so a toggle applies to the next
            // search.
            search.setSafeSearch(YoutubeManager.isSafeSearch?"strict" :"moderate");
            String currentLocale = PlaylistManager.getsInstance().getCurrentMappingLocale();

            // Region is TW only for a "zh" mapping locale, case-insensitive. Every other locale,
            // including null, gets US.
            if("zh".equalsIgnoreCase(currentLocale)){
                search.setRegionCode("TW");
            }else{
                search.setRegionCode("US");
            }

            // Only retrieve the fields that the application uses.
            search.setFields("items(id/kind,id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            search.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
            // Call the API.
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();

            List<String> videoIds = new ArrayList<String>();

            if (searchResultList != null) {
                for (SearchResult videoResult : searchResultList) {
                    videoIds.add(videoResult.getId().getVideoId());
                }

                // Builds the comma-separated id parameter; for example, ids abc and def become
                // "abc,def".
                String videoId = Joiner.on(',').join(videoIds);

                YouTube.Videos.List list = youtube.videos().list("snippet, recordingDetails, contentDetails").setId(videoId);
                list.setKey(API_KEY);
                list.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
                VideoListResponse response = list.execute();
               List<Video> videos =  response.getItems();
                // Guards get(0) so an empty result logs null instead of throwing.
                Log.d(TAG, "searchKeyword: video=" + (videos.isEmpty() ? null : videos.get(0)));
                Log.d(TAG, "searchKeyword: video size=" + videos.size());
                return videos;
            }
        } catch (GoogleJsonResponseException ex) {
            // An HTTP error whose body holds no JSON error has no details.
            System.err.println(
                    "There was a service error: " + ex.getStatusCode() + " : "
                            + (ex.getDetails() != null ? ex.getDetails().getMessage() : ex.getStatusMessage()));
        } catch (IOException ex) {
            // GoogleJsonResponseException extends IOException, so it must be caught in the branch
            // above first. Only the remaining IO failures reach this one.
            System.err.println("There was an IO error: " + ex.getCause() + " : " + ex.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Looks the ids up in chunks, stores every returned video in YoutubeMainCache, and persists
     * the cache. The cast holds because search(String[]) builds an ArrayList. The result is never
     * null but may be empty or partial.
     */
    private ArrayList<Video> searchVideo(String[] videoIds){
        Log.d(TAG, "searchVideo: size=" + videoIds.length);
        Log.d(TAG, "searchVideo: use video's' to search" );
        ArrayList<Video> rtl = (ArrayList<Video>) search(videoIds);
        save(rtl);
        YoutubeMainCache.print();
        return rtl;
    }

    /**
     * Each video is keyed by its id, so a repeated id replaces the earlier entry. toSharePref runs
     * once after the loop, even for an empty list.
     */
    private void save(ArrayList<Video> array) {
        for (int i = 0; i < array.size(); i++) {
            Log.d(TAG, "save: i=" + i + " id=" + array.get(i).getId());
             YoutubeMainCache.put(array.get(i).getId(),new YouTubeVideo(array.get(i)));
        }
        YoutubeMainCache.toSharePref();
    }

    /**
     * Looks up a single id. An empty item list makes get(0) throw, which the generic catch turns
     * into a null return.
     */
    private Video search(String videoId) {
        Log.d(TAG, "search: videoId=" + videoId);
        try {
            YouTube.Videos.List videoList = youtube.videos().list("snippet, contentDetails, statistics");
            videoList.setId(videoId);
            videoList.setKey(API_KEY);
            VideoListResponse videoResponse = videoList.execute();
            Video video = videoResponse.getItems().get(0);
            return video;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d(TAG, "search: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "search: e=" + e);

        }
        return null;
    }

    // Queries the ids in chunks of 40 and merges the results.
    protected List<Video> search(String[] videoIds) {

        ArrayList<Video> rtl = new ArrayList<Video>();
        int interval = 40;
        // Chunk bounds for 95 ids: [0,40), [40,80), then [80,95). The loop stops at i=3 because
        // 120 is not below 95. A failed chunk returns null and is skipped, so the merged list may
        // lack some ids.
        for (int i = 0; interval * i < videoIds.length; i++) {
            String[] subArray = Arrays.copyOfRange(videoIds, interval * i, Math.min(interval *(i+1), videoIds.length));
            List<Video> videos = searchBase(subArray);
            mergeList(rtl,videos);
        }
        return rtl;
    }

    /**
     * Appends in place to rtl and returns the same list. A null or empty batch leaves it
     * unchanged.
     */
    private ArrayList<Video> mergeList(ArrayList<Video> rtl, List<Video> videos) {
            if(videos == null || videos.size() == 0){
                return rtl;
            }
            for (int i = 0; i < videos.size(); i++) {
                rtl.add(videos.get(i));
            }
            return rtl;
    }


    /**
     * Only logs. For ids x and y it builds "[VideoIds]x,y"; searchBase ignores the returned
     * string.
     */
    private String print(String[] videoIds) {

        StringBuilder builder = new StringBuilder("[VideoIds]");
        for (int i = 0; i < videoIds.length; i++) {
            builder.append(videoIds[i]);
            if(i != videoIds.length - 1){
                builder.append(",");
            }
        }

        Log.d(TAG, "print: "  +builder);
        return builder.toString();
    }

    /**
     * Sends one videos.list call with the ids joined by commas, asking for snippet, contentDetails
     * and statistics. Returns the response items, or null on any exception.
     */
    private List<Video> searchBase(String[] videoIds) {
        Log.d(TAG, "searchBase: size=" + videoIds.length);
        print(videoIds);
        try {
            // Same comma join as Joiner in searchKeyword, with no trailing comma.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < videoIds.length; i++) {
                builder.append(videoIds[i]);
                if(i<videoIds.length-1){
                    builder.append(",");
                }
            }

            YouTube.Videos.List videoList = youtube.videos().list("snippet, contentDetails, statistics");

            videoList.setId(builder.toString());
            videoList.setKey(API_KEY);
            VideoListResponse videoResponse = videoList.execute();
            List<Video> videos = videoResponse.getItems();
            Log.d(TAG, "search: resp=" + videoResponse);

            return videos;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d(TAG, "search: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "search: e=" + e);

        }
        return null;
    }

    /**
     * Looks up channels by the given id string with the plain client. Returns the item list or
     * null on failure.
     */
    private List<Channel> getChannel(String query) {
        try {
            YouTube.Channels.List channelsListByIdRequest = youtube.channels().list(
                    "snippet,contentDetails,statistics");
            channelsListByIdRequest.setId(query);
            channelsListByIdRequest.setKey(API_KEY);
            ChannelListResponse response = channelsListByIdRequest.execute();

            return response.getItems();
        } catch (UserRecoverableAuthIOException e) {

            // Shows the account recovery screen at most once until the flag is reset elsewhere.
            if(!mIsShownChooseAccountDialog) {
                activity.startActivityForResult(e.getIntent(), 1001);
                mIsShownChooseAccountDialog = true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d(TAG, "getChannel: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getChannel: e=" + e);

        }
        return null;
    }

    /**
     * Fetches the signed-in user's channels (mine=true) and uses the first one. It pushes that
     * channel, its thumbnails, a bitmap loaded from the high thumbnail URL, and its title into
     * YoutubeManager. An empty item list makes get(0) throw, so nothing is updated and null is
     * returned.
     */
    private List<Channel> getMyChannel() {
        Log.d(TAG, "getMyChannel: ");
        try {
            YouTube.Channels.List list = youTubeWithCredentials
                    .channels()
                    .list("snippet,contentDetails,statistics");
            list.setKey(API_KEY);
            list.setMine(true);

            ChannelListResponse response = list.execute();

            Channel channel = response.getItems().get(0);
            String url = channel.getSnippet().getThumbnails().getHigh().getUrl();
            YoutubeManager.updateMyChannel(channel);

            YoutubeManager.updateFirstThumbnails(channel.getSnippet().getThumbnails());

            YoutubeManager.updateIcon(Utils.getBitmapFromURL(url));
            YoutubeManager.updateAccountName(channel.getSnippet().getTitle());
            Log.d(TAG, "getMyChannel: " + response.getItems());
            return response.getItems();

        } catch (UserRecoverableAuthIOException e) {
            // Starts recovery on every such failure, regardless of mIsShownChooseAccountDialog,
            // with the same request code 1001 as the other recovery branches.
            activity.startActivityForResult(e.getIntent(), 1001);
            e.printStackTrace();
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "getChannel: e=" + ex);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "getChannel: e=" + e);
        }
        return null;
    }

    /**
     * Returns the signed-in user's subscriptions from a single response. No page token is sent, so
     * only the first page comes back.
     */
    private List<Subscription> getSubscription() {

        try {

            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("part", "snippet,contentDetails");
            YouTube.Subscriptions.List list = youTubeWithCredentials
                    .subscriptions()
                    .list(mParams.get("part").toString());
            list.setKey(API_KEY);
            list.setMine(true);

            SubscriptionListResponse response = list.execute();
            Log.d(TAG, "getSubscription: " + response);
            Log.d(TAG, "getSubscription: " +response.getItems());

            return response.getItems();

        } catch (UserRecoverableAuthIOException e) {
            activity.startActivityForResult(e.getIntent(), 1001);
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "getSubscription: e=" + ex);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "getSubscription: e=" + e);
        }
        return null;
    }

    /**
     * Returns null without any request when no account name is set. Otherwise it fetches one page
     * of the user's playlists, sized by numberOfMaxPlaylistSearchOnceItem. On success it hands
     * them to YoutubeManager before returning them.
     */
    private List<Playlist> getPlayList() {
        Log.d(TAG, "getPlayList: " + YouTubeSingleton.getAccount());
        List<Playlist> playlists = null;

        if(TextUtils.isEmpty(YouTubeSingleton.getAccount())){
            return playlists;
        }

        try {
            YouTube.Playlists.List list = youTubeWithCredentials.playlists().list("snippet,contentDetails")
                    .setKey(API_KEY)
                    .setOauthToken(YouTubeSingleton.getToken())
                    .setMine(true)
                    .setMaxResults((long) numberOfMaxPlaylistSearchOnceItem);
            PlaylistListResponse response = list.execute();

            Log.d(TAG, "getPlayList: " + response);
            YoutubeManager.updatePlaylist(response.getItems());
            playlists = response.getItems();
        } catch (UserRecoverableAuthIOException e) {
            Log.d(TAG, "getPlayList: e" + e);

            e.printStackTrace();
            if(!mIsShownChooseAccountDialog) {
                activity.startActivityForResult(e.getIntent(), 1001);
                mIsShownChooseAccountDialog = true;
            }
        } catch (GoogleJsonResponseException e) {

            e.printStackTrace();
            // An HTTP error whose body holds no JSON error has no details; like an IO failure it
            // leaves the flag unchanged.
            if (e.getDetails() == null) {
                return playlists;
            }
            Log.d(TAG, "getPlayList: " + e.getDetails().getMessage());
            Log.d(TAG, "getPlayList: " + e.getMessage());
            Log.d(TAG, "getPlayList: " + e.getDetails().getErrors());
            Log.d(TAG, "getPlayList: " + e.getDetails().getCode());
            // A message that, once lowercased, contains "channel", "not" and "found" sets the flag
            // true. Any other detailed error sets it false, clearing an earlier true.
            String msg = e.getDetails().getMessage().toLowerCase();
            boolean isChannelNoFound = msg.contains("channel") && msg.contains("not") && msg.contains("found") ? true : false;
            YoutubeManager.setIsChannelNoFound(isChannelNoFound);

        } catch (IOException e) {

            e.printStackTrace();
            Log.d(TAG, "getPlayList: e=" + e);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "getPlayList: e=" + e);

        }
        return playlists;
    }

    /**
     * Follows nextPageToken until it runs out. A failed first page returns null, while a later
     * failure keeps the pages already gathered. The user's own playlists are read in full.
     */
    private List<PlaylistItem> getPlayListDetail(String playlistId, boolean isMyPlaylist) {
        List<PlaylistItem> list = new ArrayList<PlaylistItem>();

        PlaylistItemListResponse response = getPlayListDetailBase(playlistId, isMyPlaylist, null);
        if (response == null) return null;
        String nextToken = response.getNextPageToken();
        list.addAll(response.getItems());

        while (nextToken != null) {
            response = getPlayListDetailBase(playlistId, isMyPlaylist, nextToken);
            if (response == null) {
                break;
            }
            nextToken = response.getNextPageToken();
            list.addAll(response.getItems());

            if(isMyPlaylist){
              //nothing to do
            }else{
                // The cap is checked only after a page is added, so it can be overshot. With
                // 50-item pages, a cap of 150 stops at 150 items and a cap of 120 also stops at
                // 150. A single-page playlist is never checked.
                if(list.size() >= numberOfMaxPlaylistSearchItem){
                    Log.d(TAG, "getPlayListDetail: size > 150 for youtube default playlist");
                    break;
                }
            }

        }

        Log.d(TAG, "getPlayListDetail: list.size=" + list.size());
        return list;
    }

    /**
     * Fetches one page: the credentialed client for the user's own playlists, the plain client
     * otherwise. Both send the OAuth token. A null pageToken asks for the first page.
     */
    private PlaylistItemListResponse getPlayListDetailBase(String playlistId, boolean isMyPlaylist, String pageToken) {

        Log.d(TAG, "getPlayListDetail: playlistId=" + playlistId + " mine=" + isMyPlaylist);
        try {
            PlaylistItemListResponse response = null;
            if(isMyPlaylist) {
                response = youTubeWithCredentials.playlistItems()
                        .list("status,snippet,contentDetails")
                        .setKey(API_KEY)
                        .setOauthToken(YouTubeSingleton.getToken())
                        .setPlaylistId(playlistId)
                        .setMaxResults((long) numberOfMaxPlaylistSearchOnceItem)
                        .setPageToken(pageToken)
                        .execute();
                Log.d(TAG, "getPlayListDetail: response.getItems()=" + response.getItems());
            }else{
                response = youtube.playlistItems()
                    .list("status,snippet,contentDetails")
                    .setKey(API_KEY)
                    .setOauthToken(YouTubeSingleton.getToken())
                    .setPlaylistId(playlistId)
                    .setPageToken(pageToken)
                    .setMaxResults((long) numberOfMaxPlaylistSearchOnceItem)
                    .execute();
                Log.d(TAG, "getPlayListDetail: getNextPageToken=" + response.getNextPageToken());
            }

            return response;

        } catch (UserRecoverableAuthIOException e) {
            activity.startActivityForResult(e.getIntent(), 1001);
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "getPlayListDetail: e=" + ex);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "getPlayListDetail: e=" + e);

        }
        return null;
    }


    /**
     * Returns the signed-in user's own channels with snippet and contentDetails, as raw API items.
     */
    private List<Channel> getHistoryPlaylist() {
        Log.d(TAG, "getHistoryPlaylist: " + YouTubeSingleton.getAccount());
        try {

            YouTube.Channels.List list = youTubeWithCredentials.channels().list("snippet,contentDetails")
                    .setKey(API_KEY)
                    .setOauthToken(YouTubeSingleton.getToken())
                    .setMine(true)
                    .setMaxResults(50L);
            ChannelListResponse response = list.execute();
            Log.d(TAG, "getHistoryPlaylist: response=" + response);
            Log.d(TAG, "getHistoryPlaylist: response=" + response.getItems());
            return response.getItems();
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "getHistoryPlaylist: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getHistoryPlaylist: e=" + e);

        }
        return null;
    }

    /**
     * Builds a PlaylistItem whose snippet names the target playlist and a resourceId of kind
     * youtube#video with the given video id. Returns the new playlist item's id, or null on
     * failure.
     */
    private String insertPlaylistItem(String playlistId, String query) {

        Log.d(TAG, "insertPlaylistItem: playlistId=" + playlistId + " videoId=" + query);
        // YouTube.PlaylistItems.Insert
        try {
            HashMap<String,String> mParams = new HashMap<String, String>();
            mParams.put("part","snippet");
            mParams.put("onBehalfOfContentOwner", "");

            PlaylistItem resource = new PlaylistItem();
            PlaylistItemSnippet snippet = new PlaylistItemSnippet();
            snippet.set("playlistId",playlistId);
            ResourceId snipResourceId = new ResourceId();
            snipResourceId.set("kind","youtube#video");
            snipResourceId.set("videoId", query);
            snippet.setResourceId(snipResourceId);

            resource.setSnippet(snippet);

            YouTube.PlaylistItems.Insert request = youTubeWithCredentials.playlistItems()
                    .insert(mParams.get("part").toString(), resource);

            if(mParams.containsKey("onBehalfOfContentOwner")&&mParams.get("onBehalfOfContentOwner")!=""){
                request.setOnBehalfOfContentOwner(mParams.get("onBehalfOfContentOwner").toString());
            }

            PlaylistItem response = request.execute();
            Log.d(TAG, "insertPlaylistItem: response=" + response);
            return  response.getId();
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "insertPlaylistItem: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "insertPlaylistItem: e=" + e);

        }
        return null;
    }

    /**
     * The argument is sent as the playlistItems.delete id, so it must be a playlist item id, such
     * as the one insertPlaylistItem returns, not a video id. Failures are only logged.
     */
    private void delPlaylistItem(String query) {

        Log.d(TAG, "delPlaylistItem: videoId=" + query);

        // YouTube.PlaylistItems.Delete
        try {
            // Execute the API request.
            YouTube.PlaylistItems.Delete request = youTubeWithCredentials.playlistItems().delete(query);
            request.setKey(API_KEY);
            request.setId(query);
            request.setOauthToken(YouTubeSingleton.getToken());

            request.execute();
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "delPlaylistItem: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "delPlaylistItem: e=" + e);

        }
    }

    /**
     * Sends a Playlist with only a title and an empty status object. Returns the created Playlist
     * from the server, or null on failure.
     */
    private Playlist createPlaylist(String query) {
        Log.d(TAG, "createPlaylist: title=" + query);
        try {
            HashMap<String,String> mParams = new HashMap<String,String>();
            mParams.put("part","snippet,status");
            mParams.put("onBehalfOfContentOwner", "");
            Playlist resource = new Playlist();
            PlaylistSnippet snippet = new PlaylistSnippet();
            snippet.set("title",query);

            PlaylistStatus status = new PlaylistStatus();

            resource.setSnippet(snippet);
            resource.setStatus(status);


            YouTube.Playlists.Insert request = youTubeWithCredentials.playlists()
                    .insert("snippet,status", resource);
            request.setKey(API_KEY);
            request.setOauthToken(YouTubeSingleton.getToken());

            Playlist response = request.execute();
            Log.d(TAG, "createPlaylist: response=" + response);
            return response;
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "createPlaylist: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createPlaylist: e=" + e);

        }
        return null;
    }

    /**
     * Deletes the playlist with the given id. Errors are only logged, and doInBackground then
     * reloads the playlists either way.
     */
    private void delPlaylist(String query) {
        Log.d(TAG, "delPlaylist: playlistId=" + query);
        // YouTube.Playlists.Delete
        try {

            YouTube.Playlists.Delete request = youTubeWithCredentials.playlists().delete(query);
            request.setKey(API_KEY);
            request.setOauthToken(YouTubeSingleton.getToken());

            request.execute();
        } catch (IOException ex) {

            ex.printStackTrace();
            Log.d(TAG, "delPlaylist: e=" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "delPlaylist: e=" + e);

        }
    }
}
