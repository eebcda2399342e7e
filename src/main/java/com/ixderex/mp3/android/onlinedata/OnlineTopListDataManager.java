/*
 * Fetches chart songs by chart tag and the chart descriptions, each through OnlineDataController
 * synchronously or an OnlineDataTask asynchronously. The EXTRA_TYPE constants are the tag strings
 * a caller passes as type. Like the singer manager, it keeps no context and sync calls use the
 * controller built from the first getInstance context.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineTopListDataManager {

    private static OnlineTopListDataManager instance;
    private OnlineDataController dataFetcher;
    
    /**
     * Values for the type argument; the async path sends the chosen one under the tag key.
     */
    public final static String EXTRA_TYPE_NEW_SONGS = "1";
    public final static String EXTRA_TYPE_HOT_SONGS = "2";
    public final static String EXTRA_TYPE_HEGEMONY_SONGS = "7";
    public final static String EXTRA_TYPE_BILLBOARD_SONGS = "8";
    public final static String EXTRA_TYPE_DANCE_MUSIC = "10";
    public final static String EXTRA_TYPE_ROCK_SONGS = "11";
    public final static String EXTRA_TYPE_JAZ_SONGS = "12";
    public final static String EXTRA_TYPE_BALLADRY_SONGS = "13";
    public final static String EXTRA_TYPE_FILM_SONGS = "14";
    public final static String EXTRA_TYPE_UP_FAST_CHINESE_SONGS = "16";
    public final static String EXTRA_TYPE_UP_FAST_WESTEN_SONGS = "17";
    public final static String EXTRA_TYPE_HITTO_CHINESE_SONGS = "18";
    public final static String EXTRA_TYPE_MTV_SONGS = "6";
    

    public interface OnlineTopListDataResultListener {

        public void onGetTopListComplete(TopListSongsData result);

        public void onGetTopListDescComplete(TopListDescData result);
    }

    protected OnlineTopListDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
    }

    protected static synchronized OnlineTopListDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineTopListDataManager(context);
        }
        return instance;
    }

    public void getTopListAsync(Context context, String type, int pageindex, int size, OnlineTopListDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("page", String.valueOf(pageindex));
        parameters.put("pageNo", String.valueOf(size));
        parameters.put("tag", type);
        // The page index goes under page and the size under pageNo, and the task is started with
        // request code 27.
        OnlineDataTask<OnlineTopListDataResultListener, TopListSongsData> task = new OnlineDataTask<OnlineTopListDataResultListener, TopListSongsData>(context, listener, 27, parameters);
        task.execute();
    }

    public TopListSongsData getTopListSync(Context context, String type, int pageindex, int size) {
        // The controller takes page index and size before the type.
        return dataFetcher.getTopListSongs(pageindex, size, type);
    }

    public void getTopListDescAsync(Context context, OnlineTopListDataResultListener listener) {
        // The description request has no arguments, so null is passed instead of a parameter map.
        OnlineDataTask<OnlineTopListDataResultListener, TopListDescData> task = new OnlineDataTask<OnlineTopListDataResultListener, TopListDescData>(context, listener, 42, null);
        task.execute();
    }

    public TopListDescData getTopListDescSync(Context context) {
        return dataFetcher.getTopListDesc();
    }

    public void releaseCacheData() {
        // Clears cached chart data through a static controller call rather than this instance's
        // controller.
        OnlineDataController.clearTopListCache();
    }
}
