/*
 * Search features: songs, suggestions, lyric links, singer photos and album pictures. Each has a
 * sync form that calls OnlineDataController on the calling thread and an async form that puts its
 * arguments in a string map and starts an OnlineDataTask with a request code and the listener.
 * Song searches cap the page size at 100. The singleton keeps the first context and a controller
 * built from it.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineSearchDataManager {

    private static OnlineSearchDataManager instance = null;
    private Context context;
    private OnlineDataController dataFetcher;

    public interface OnlineSearchDataResultListener {

        public void onSearchSongComplete(SearchResultData result);

        public void onGetSearchSuggestionComplete(ArrayList<String> result);

        public void onSearchLyricComplete(String result);

        public void onSearchSingerPhotoComplete(String result);

        public void onSearchAlbumPictureComplete(String result);
    }

    private OnlineSearchDataManager() {
    }

    static synchronized OnlineSearchDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineSearchDataManager(context);
        }
        return instance;
    }

    private OnlineSearchDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
        this.context = context;
    }

    /**
     * Returns null for a null query or one that is empty after trimming, such as a string of
     * spaces; otherwise the trimmed query is searched with size capped at 100.
     */
    public SearchResultData searchSongSync(String query, int page, int size) {
        if (query == null) {
            return null;
        }
        query = query.trim();
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        if (size > 100) {
            size = 100;
        }
        return dataFetcher.searchSongs(query, page, size);
    }

    public void searchSongAsync(String query, int page, int size, OnlineSearchDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (size > 100) {
            size = 100;
        }
        // The query goes in as given; the page index is stored under page and the capped size
        // under pageNo.
        parameters.put("query", query);
        parameters.put("page", String.valueOf(page));
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineSearchDataResultListener, SearchResultData> task = new OnlineDataTask<OnlineSearchDataResultListener, SearchResultData>(context, listener, 33, parameters);
        task.execute();
    }

    public ArrayList<String> getSearchSuggestionSync(String query) {
        return dataFetcher.getSearchSuggestions(query);
    }

    public void getSearchSuggestionAsync(String query, OnlineSearchDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("query", query);
        OnlineDataTask<OnlineSearchDataResultListener, ArrayList<String>> task = new OnlineDataTask<OnlineSearchDataResultListener, ArrayList<String>>(context, listener, 36, parameters);
        task.execute();
    }

    public String searchLyricSync(String parameterSong, String singer) {
        // The controller takes singer first, the reverse of this method's parameter order.
        String lyric = dataFetcher.getLyricLink(singer, parameterSong);
        if (!TextUtils.isEmpty(lyric) && !lyric.startsWith("http://")) {
            lyric = "http://music.example" + lyric;
        }
        return lyric;
    }

    public void searchLyricAsync(String songName, String singer, OnlineSearchDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Song and singer travel under separate keys, so no argument order is involved here.
        parameters.put("query_song", songName);
        parameters.put("query_singer", singer);
        OnlineDataTask<OnlineSearchDataResultListener, String> task = new OnlineDataTask<OnlineSearchDataResultListener, String>(context, listener, 38, parameters);
        task.execute();
    }

    public String searchSingerPhotoSync(String query) {
        return dataFetcher.searchPersonPhoto(query);
    }

    public void searchSingerPhotoAsync(String query, OnlineSearchDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("query", query);
        OnlineDataTask<OnlineSearchDataResultListener, String> task = new OnlineDataTask<OnlineSearchDataResultListener, String>(context, listener, 39, parameters);
        task.execute();
    }

    /**
     * The controller takes the pair in the order singer, album.
     */
    public String searchAlbumPictureSync(String query_album, String query_singer) {
        return dataFetcher.searchPersonPhotoByPair(query_singer, query_album);
    }

    public void searchAlbumPictureAsync(String query_album, String query_singer, OnlineSearchDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Both values go under named keys, so the singer-first order of the sync call does not
        // apply.
        parameters.put("query_singer", query_singer);
        parameters.put("query_album", query_album);
        OnlineDataTask<OnlineSearchDataResultListener, String> task = new OnlineDataTask<OnlineSearchDataResultListener, String>(context, listener, 40, parameters);
        task.execute();
    }
}
