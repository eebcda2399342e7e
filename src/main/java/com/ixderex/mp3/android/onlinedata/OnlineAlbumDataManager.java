/*
 * Hands out one shared instance that fetches album data in two ways. The Sync methods return the
 * result of the matching OnlineDataController call directly. The Async methods put their arguments
 * into a string map and start an OnlineDataTask with the listener and a request code, returning
 * nothing themselves. The Context kept is the one given when the instance was first created, so
 * later getInstance calls with another Context still use the first one.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

/**
 * Singleton for recommended albums and an album's songs. Async calls pass request type codes 24
 * and 28.
 */
public class OnlineAlbumDataManager {

    /**
     * Created once by getInstance; nothing here resets it, so it stays for as long as the class is
     * loaded.
     */
    private static OnlineAlbumDataManager instance = null;
    private Context context;
    private OnlineDataController dataFetcher;

    public interface OnlineAlbumDataResultListener {

        public void onGetAlbumListComplete(AlbumListData result);

        public void onGetAlbumSongListComplete(AlbumListItemData result);
    }

    /**
     * Synchronized so two first calls cannot build two instances; once the instance exists, the
     * context argument is ignored.
     */
    static synchronized OnlineAlbumDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineAlbumDataManager(context);
        }
        return instance;
    }

    private OnlineAlbumDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
        this.context = context;
    }

    public AlbumListData getAlbumListSync(int page, int size) {
        return dataFetcher.getAlbumList(page, size);
    }

    /**
     * Neither value is checked, so zero or negative numbers are passed on as they are.
     */
    public void getAlbumListAsync(int page, int size, OnlineAlbumDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(page));
        // "pageNo" carries the page size, as in the other managers.
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineAlbumDataResultListener, AlbumListData> task = new OnlineDataTask<OnlineAlbumDataResultListener, AlbumListData>(context, listener, 24, parameters);
        task.execute();
    }

    public AlbumListItemData getAlbumSongListSync(String albumId) {
        return dataFetcher.getAlbumItems(albumId);
    }

    /**
     * A null albumId is stored as a null map value, which HashMap allows, rather than being
     * rejected.
     */
    public void getAlbumSongListAsync(String albumId, OnlineAlbumDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", albumId);
        OnlineDataTask<OnlineAlbumDataResultListener, AlbumListItemData> task = new OnlineDataTask<OnlineAlbumDataResultListener, AlbumListItemData>(context, listener, 28, parameters);
        task.execute();
    }

    /**
     * Clears the static album caches shared across controllers.
     */
    public void releaseCacheData() {
        OnlineDataController.clearAlbumCaches();
    }
}
