/*
 * Fetches hot singers and a singer's albums, songs and details, each in a sync form through
 * OnlineDataController and an async form through an OnlineDataTask. It stores no context: async
 * methods give the caller's context to the task, while sync methods use the controller built from
 * the context of the first getInstance call. Page sizes are passed through without a cap. The
 * protected constructor lets subclasses or same-package code create instances besides the cached
 * one.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineSingerDataManager {

    private static OnlineSingerDataManager instance;
    private OnlineDataController dataFetcher;

    public interface OnlineSingerDataResultListener {

        public void onGetHotSingerListComplete(HotArtistListData result);

        public void onGetSingerAlbumListComplete(HotArtistAlbumListData result);

        public void onGetSingerSongListComplete(HotArtistSongListData result);
        
        public void onGetSingerDetailsComplete(SingerDetails result);
    }

    protected OnlineSingerDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
    }

    protected static synchronized OnlineSingerDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineSingerDataManager(context);
        }
        return instance;
    }

    public void getHotSingerListAsync(Context context, int pageIndex, int size, OnlineSingerDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(pageIndex));
        parameters.put("pageNo", String.valueOf(size));
        // The page index goes under page and the size under pageNo, then the task is started with
        // request code 23.
        OnlineDataTask<OnlineSingerDataResultListener, HotArtistListData> task = new OnlineDataTask<OnlineSingerDataResultListener, HotArtistListData>(context, listener, 23, parameters);
        task.execute();
    }

    public HotArtistListData getHotSingerListSync(Context context, int pageIndex, int size) {
        return dataFetcher.getHotArtistList(pageIndex, size);
    }

    public void getSingerAlbumListAsync(Context context, int singerId, int pageIndex, int size, OnlineSingerDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(pageIndex));
        parameters.put("pageNo", String.valueOf(size));
        // The album request keys the singer as id, while the song and details requests use
        // tinguid.
        parameters.put("id", singerId + "");
        OnlineDataTask<OnlineSingerDataResultListener, HotArtistAlbumListData> task = new OnlineDataTask<OnlineSingerDataResultListener, HotArtistAlbumListData>(context, listener, 29, parameters);
        task.execute();
    }

    public HotArtistAlbumListData getSingerAlbumListSync(Context context, int singerId, int pageIndex, int size) {
        return dataFetcher.getHotArtistAlbumList(singerId, pageIndex, size);
    }

    public void getSingerSongListAsync(Context context, int singerId, int pageIndex, int size, OnlineSingerDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(pageIndex));
        parameters.put("pageNo", String.valueOf(size));
        parameters.put("tinguid", String.valueOf(singerId));
        OnlineDataTask<OnlineSingerDataResultListener, HotArtistSongListData> task = new OnlineDataTask<OnlineSingerDataResultListener, HotArtistSongListData>(context, listener, 30, parameters);
        task.execute();
    }

    public HotArtistSongListData getSingerSongListSync(Context context, int singerId, int pageIndex, int size) {
        // The controller takes the singer id as a string.
        return dataFetcher.getHotArtistSongList(String.valueOf(singerId), pageIndex, size);
    }
    
    public void getSingerDetailsAsync(Context context, int singerId, OnlineSingerDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("tinguid", String.valueOf(singerId));
        OnlineDataTask<OnlineSingerDataResultListener, SingerDetails> task = new OnlineDataTask<OnlineSingerDataResultListener, SingerDetails>(context, listener, 41, parameters);
        task.execute();
    }

    public SingerDetails getSingerDetailsSync(Context context, int singerId) {
        // The int id is widened to long for the controller.
        return dataFetcher.getSingerDetails((long) singerId);
    }

    public void releaseCacheData() {
        // A static controller call, so it does not depend on this instance's controller.
        OnlineDataController.clearHotArtistCaches();
    }
}
