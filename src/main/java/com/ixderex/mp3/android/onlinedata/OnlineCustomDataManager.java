/*
 * Shares one instance that fetches the plaza lists. Each list has a Sync method that returns the
 * OnlineDataController result directly, and an Async method that packs its arguments into a string
 * map and starts an OnlineDataTask with the listener and a request code. Async results can reach
 * the caller only through the listener's callbacks, so those methods return nothing. The Context
 * given on the first getInstance call is the one every later call uses.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

/**
 * Singleton for the plaza lists: new songs, new albums, recommended (official) lists and a list's
 * songs. Async calls pass request type codes 21, 31, 25 and 26.
 */
public class OnlineCustomDataManager {

    /**
     * Set once in getInstance; nothing here clears it, so the first Context is kept for every
     * later call.
     */
    private static OnlineCustomDataManager instance = null;
    private Context context;
    private OnlineDataController dataFetcher;

    public interface OnlineCustomDataResultListener {

        public void onGetNewSongExpressListComplete(NewSongListData result);

        public void onGetNewAlbumListComplete(NewAlbumListData result);

        public void onGetRecommendAlbumListComplete(OfficialDiyListData result);

        public void onGetRecommendAlbumSongListComplete(OfficialDiyListItemData result);
    }

    /**
     * Synchronized so concurrent first calls still build a single instance; a later Context
     * argument is ignored.
     */
    static synchronized OnlineCustomDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineCustomDataManager(context);
        }
        return instance;
    }

    private OnlineCustomDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
        this.context = context;
    }

    public NewSongListData getNewSongListSync(int size) {
        return dataFetcher.getNewSongList(size);
    }

    /**
     * Only the size goes into the map for new songs; unlike the recommended lists, no page number
     * is part of the request.
     */
    public void getNewSongListAsync(int size, OnlineCustomDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // "pageNo" carries the page size.
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineCustomDataResultListener, NewSongListData> task = new OnlineDataTask<OnlineCustomDataResultListener, NewSongListData>(context, listener, 21, parameters);
        task.execute();
    }

    public NewAlbumListData getNewAlbumListSync(int size) {
        return dataFetcher.getNewAlbumList(size);
    }

    /**
     * New albums take the same single "pageNo" size parameter as new songs, with request code 31.
     */
    public void getNewAlbumListAsync(int size, OnlineCustomDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineCustomDataResultListener, NewAlbumListData> task = new OnlineDataTask<OnlineCustomDataResultListener, NewAlbumListData>(context, listener, 31, parameters);
        task.execute();
    }

    public OfficialDiyListData getRecommendAlbumListSync(int page, int size) {
        return dataFetcher.getOfficialDiyList(page, size);
    }

    /**
     * Both "page" and "pageNo" are filled, as for the album list; the values are not checked, so 0
     * or negative numbers go through unchanged.
     */
    public void getRecommendAlbumListAsync(int page, int size, OnlineCustomDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(page));
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineCustomDataResultListener, OfficialDiyListData> task = new OnlineDataTask<OnlineCustomDataResultListener, OfficialDiyListData>(context, listener, 25, parameters);
        task.execute();
    }

    public OfficialDiyListItemData getRecommendAlbumSongListSync(String code) {
        return dataFetcher.getOfficialDiyListItem(code);
    }

    /**
     * A null code is stored as a null map value rather than being rejected.
     */
    public void getRecommendAlbumSongListAsync(String code, OnlineCustomDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("code", code);
        OnlineDataTask<OnlineCustomDataResultListener, OfficialDiyListItemData> task = new OnlineDataTask<OnlineCustomDataResultListener, OfficialDiyListItemData>(context, listener, 26, parameters);
        task.execute();
    }
}
