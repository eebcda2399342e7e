/*
 * Fetches the high-quality song list, either on the caller's thread through OnlineDataController
 * or by starting an OnlineDataTask that takes a listener. One instance is made lazily from the
 * first context given to getInstance, and later contexts are not used.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineHighQualityManager {//实现线程安全的单子模式

	private static OnlineHighQualityManager instance = null;
    private Context context;

    private OnlineDataController dataFetcher;

	static synchronized OnlineHighQualityManager getInstance(Context context) {
		if (instance == null) {
			instance = new OnlineHighQualityManager(context);
		}
		return instance;
	}
	
	private OnlineHighQualityManager(){
		
	}

	private OnlineHighQualityManager(Context context) {
		dataFetcher = new OnlineDataController(context);
        this.context = context;
	}

    public interface OnlineHDSongsDataResultListener {

        public void onGetHDSongsListComplete(HDSongListData result);
    }

    public HDSongListData getHDSongListSync() {
        return dataFetcher.getHotSongList();
    }

    public void getHDSongListAsync(OnlineHDSongsDataResultListener linstener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The task gets the stored context, the listener, request code 43 and an empty parameter
        // map, and execute() starts it.
        OnlineDataTask<OnlineHDSongsDataResultListener, HDSongListData> task = new OnlineDataTask<OnlineHDSongsDataResultListener, HDSongListData>(context, linstener, 43, parameters);
        task.execute();
    }

}
