/*
 * Entry point that holds no data of its own: getInstance builds one engine, and building it sends
 * the first-launch log and then the start log through OnlineDataLog. Every getter forwards to the
 * named manager's own lazily created singleton, so the context passed matters only on the first
 * call for each manager.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

public class OnlineManagerEngine {

    private static OnlineManagerEngine instance = null;

    public static synchronized OnlineManagerEngine getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineManagerEngine(context);
        }
        return instance;
    }

    private OnlineManagerEngine(Context context) {

        // Also creates OnlineDataLog's singleton with this context, so later createInstance calls
        // reuse it.
        OnlineDataLog oa = OnlineDataLog.createInstance(context);
        // The install check and its log run before the start log and its replay of stored URLs.
        oa.sendFirstLaunch();
        oa.sendStartLog();
    }

    public void releaseEngine() {
    }

    public OnlineSearchDataManager getOnlineSearchDataManager(Context context) {
        return OnlineSearchDataManager.getInstance(context);
    }
    
    public OnlineRadioDataManager getOnlineRadioDataManager(Context context){
        return OnlineRadioDataManager.getInstance(context);
    }

    public OnlineSongDetailsDataManager getOnlineSongDetailsDataManager(
            Context context) {
        return OnlineSongDetailsDataManager.getInstance(context);
    }

    public OnlineTopListDataManager getOnlineTopListDataManager(Context context) {
        return OnlineTopListDataManager.getInstance(context);
    }

    public OnlineSingerDataManager getOnlineSingerDataManager(Context context) {
        return OnlineSingerDataManager.getInstance(context);
    }
    
    public OnlineCustomDataManager getOnlineCustomDataManager(Context context) {
        return OnlineCustomDataManager.getInstance(context);
    }

    public OnlineAlbumDataManager getOnlineAlbumDataManager(Context context) {
        return OnlineAlbumDataManager.getInstance(context);
    }

    public LyricManager getLyricManager(Context context){
        return LyricManager.getInstance(context);
    }
    
    public OnlineHighQualityManager getOnlineHighQualityManager(Context context){
    	return OnlineHighQualityManager.getInstance(context);
    }
}
