/*
 * Fetches one song's details by id, either on the calling thread through OnlineDataController or
 * by starting an OnlineDataTask with request code 37 and the listener.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineSongDetailsDataManager {

    private static OnlineSongDetailsDataManager instance = null;
    private Context context;
    private OnlineDataController dataFetcher;

    public interface OnlineSongDetailsDataResultListener {

        public void onGetSongDetailComplete(SongDetail result);

    }

    private OnlineSongDetailsDataManager() {
    }

    static synchronized OnlineSongDetailsDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineSongDetailsDataManager(context);
        }
        return instance;
    }

    private OnlineSongDetailsDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
        this.context = context;
    }

    public SongDetail getSongDetailSync(long songId) {
        return dataFetcher.getSongDetail(songId);
    }

    public void getSongDetailAsync(long songId, OnlineSongDetailsDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The id is passed as its decimal string under songId.
        parameters.put("songId", String.valueOf(songId));
        OnlineDataTask<OnlineSongDetailsDataResultListener, SongDetail> task = new OnlineDataTask<OnlineSongDetailsDataResultListener, SongDetail>(context, listener, 37, parameters);
        task.execute();
    }
}
