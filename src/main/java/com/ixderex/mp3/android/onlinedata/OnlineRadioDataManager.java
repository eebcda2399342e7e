/*
 * Fetches radio data: the radio list, public channel pages and artist channel pages. Sync methods
 * call OnlineDataController on the calling thread; async ones put their arguments into a string
 * map and start an OnlineDataTask with a request code and the listener. The singleton keeps the
 * first context and one controller built from it.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;

import java.util.HashMap;

import unnamed.OnlineDataController;
import unnamed.OnlineDataTask;

public class OnlineRadioDataManager {

    private static OnlineRadioDataManager instance = null;
    private Context context;
    private OnlineDataController dataFetcher;

    public interface OnlineRadioDataResultListener {

        public void onGetPublicChannelListComplete(RadioPublicChannelData result);

        public void onGetRadioListComplete(RadioListData result);

        public void onGetArtistChannelListComplete(RadioArtistChannelData result);
    }

    private OnlineRadioDataManager() {
    }

    static synchronized OnlineRadioDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineRadioDataManager(context);
        }
        return instance;
    }

    private OnlineRadioDataManager(Context context) {
        dataFetcher = new OnlineDataController(context);
        this.context = context;
    }

    public RadioListData getRadioListSync() {
        return dataFetcher.getRadioList();
    }

    public void getRadioListAsync(OnlineRadioDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // No arguments are needed, so the map stays empty; request code 101 is passed to the task.
        OnlineDataTask<OnlineRadioDataResultListener, RadioListData> task = new OnlineDataTask<OnlineRadioDataResultListener, RadioListData>(context, listener, 101, parameters);
        task.execute();
    }

    /**
     * Page size is capped at 100: 250 becomes 100, while 40 or a negative value passes unchanged.
     */
    public RadioPublicChannelData getPublicChannelListSync(long channelId, int size, int page) {
        if (size > 100) {
            size = 100;
        }
        // The controller takes page before size, the reverse of this method's parameter order.
        return dataFetcher.getRadioPublicChannel(channelId, page, size);
    }

    public void getPublicChannelListAsync(long channelId, int size, int page, OnlineRadioDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (size > 100) {
            size = 100;
        }
        // The page index is stored under page and the capped size under pageNo.
        parameters.put("channelId", String.valueOf(channelId));
        parameters.put("page", String.valueOf(page));
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineRadioDataResultListener, RadioPublicChannelData> task = new OnlineDataTask<OnlineRadioDataResultListener, RadioPublicChannelData>(context, listener, 102, parameters);
        task.execute();
    }

    /**
     * Same map and cap as the public-channel request, started with request code 103.
     */
    public void getArtistChannelListAsync(long channelId, int size, int page, OnlineRadioDataResultListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (size > 100) {
            size = 100;
        }
        parameters.put("channelId", String.valueOf(channelId));
        parameters.put("page", String.valueOf(page));
        parameters.put("pageNo", String.valueOf(size));
        OnlineDataTask<OnlineRadioDataResultListener, RadioArtistChannelData> task = new OnlineDataTask<OnlineRadioDataResultListener, RadioArtistChannelData>(context, listener, 103, parameters);
        task.execute();
    }

    public RadioArtistChannelData getArtistChannelListSync(long channelId, int size, int page) {
        if (size > 100) {
            size = 100;
        }
        // Again page goes before size in the controller call.
        return dataFetcher.getRadioArtistChannel(channelId, page, size);
    }
}
