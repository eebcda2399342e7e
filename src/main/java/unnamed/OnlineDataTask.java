/*
 * Runs one online-data request off the main thread and hands its result to a typed callback. The
 * constructor records a numeric request type, a string parameter map and a listener, and builds an
 * OnlineDataController that serves most fetches. doInBackground picks a fetch by the request type,
 * reads keys such as page, pageNo, id and query from the map, and returns the fetched object
 * untyped. onPostExecute then switches on the same request type, casts the listener to the
 * matching manager's result-listener interface and the result to the matching data class, and
 * calls one completion method. The two switches must agree case by case, because the class
 * produced by the first is the class the second casts to.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixderex.mp3.android.onlinedata.OnlineAlbumDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineCustomDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineHighQualityManager;
import com.ixderex.mp3.android.onlinedata.OnlineManagerEngine;
import com.ixderex.mp3.android.onlinedata.OnlineRadioDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineSearchDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineSingerDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineSongDetailsDataManager;
import com.ixderex.mp3.android.onlinedata.OnlineTopListDataManager;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.MyLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Result is only a compile-time label: doInBackground builds its value as Object and casts it
 * unchecked, so the real class is set by dataType and not by the type argument. Listener is
 * likewise cast at delivery time to whichever interface that dataType's branch calls for.
 */
public final class OnlineDataTask<Listener, Result> extends AsyncTask<Void, Void, Result> {

    /**
     * Both phases log under this one tag.
     */
    private final MyLogger logger = MyLogger.getLogger("OnlineDataScanner");

    /**
     * Kept for case 38, which reaches the lyric search through OnlineManagerEngine instead of
     * through source.
     */
    private Context context;
    private int counter = 0;
    /**
     * When true at the start of doInBackground, no request is made: the parameter map is emptied
     * and released, and null is returned to onPostExecute.
     */
    private boolean aborted = false;
    /**
     * Request arguments as strings keyed by name. The constructor stores the reference it is
     * given, so the abort path clears the caller's own map.
     */
    private Map<String, String> params;
    /**
     * Request code that selects both the fetch and the callback. 20 to 99 are plaza requests, 100
     * and above are radio requests, and anything lower is rejected with a warning.
     */
    private int dataType;
    /**
     * Its runtime type must implement the interface that this dataType's onPostExecute branch
     * casts to; for example, type 101 needs an OnlineRadioDataResultListener.
     */
    private Listener listener;
    /**
     * A new controller is built for each task in the constructor. Every fetch uses it except the
     * lyric search.
     */
    private OnlineDataController source = null;

    /**
     * Only stores the arguments and creates the controller. No request is made until the task is
     * executed, when AsyncTask runs doInBackground on a worker thread.
     */
    public OnlineDataTask(Context context, Listener listener, int dataType,
            Map<String, String> keyAndValues) {
        super();
        this.dataType = dataType;
        params = keyAndValues;
        source = new OnlineDataController(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns whatever the selected fetch produced. It returns null when aborted, when the code
     * has no case, when params is null for a plaza request, or when a search query is blank.
     * Number parsing has no guard, so a missing or non-numeric page, pageNo, id, tinguid, songId
     * or channelId makes parseInt or parseLong throw out of this method.
     */
    @Override
    protected final Result doInBackground(Void... args) {
        logger.i("+++in run(),datatype = " + dataType);

        // Held as Object because each branch yields a different data class. The single cast at the
        // end turns it into Result.
        Object result = null;

        if (aborted) {
            logger.i("+++Scan aborted");
            if (null != this.params) {
                // This empties the map the caller passed in, not a copy, before the reference is
                // dropped.
                this.params.clear();
                this.params = null;
            }
        } else if (dataType >= 20 && dataType < 100) {
            // for online plaza data
            switch (dataType) {
                // Plaza branch, reached for codes 20 to 99. A code in this range with no case,
                // such as 22, only logs in default and leaves result null.
                case 30: // hot singer song list
                    logger.d("+++DATA_TYPE_HOT_SINGER_SONG_LIST");
                    if (null != this.params) {
                        // tinguid is passed on as a string, while page and pageNo are parsed to
                        // int.
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        String sTinguid = this.params
                                .get("tinguid");

                        // For example, page "2" and pageNo "20" become the ints 2 and 20. A null
                        // or "abc" value throws NumberFormatException. Every paged call here
                        // passes page before pageNo.
                        result = source.getHotArtistSongList(sTinguid,
                                Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber));
                    }
                    break;
                case 21: // new songs list
                    logger.d("+++DATA_TYPE_NEW_SONGS_LIST");
                    if (null != this.params) {
                        String sPageNumber = this.params
                                .get("pageNo");
                        // Only pageNo is read for new songs, so any page entry in the map is
                        // ignored.
                        result = source.getNewSongList(Integer.parseInt(sPageNumber));
                    }
                    break;
                case 31: // new albums list
                    logger.d("+++DATA_TYPE_NEW_SONGS_LIST");
                    if (null != this.params) {
                        String sPageNumber = this.params
                                .get("pageNo");
                        // Same single-argument shape as case 21. The NewAlbumListData it returns
                        // is delivered through onGetNewAlbumListComplete.
                        result = source.getNewAlbumList(Integer.parseInt(sPageNumber));
                    }
                    break;
                case 23: // hot singers list
                    logger.d("+++DATA_TYPE_HOT_SINGERS_LIST");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        // The hot singers list takes only the two page numbers. onPostExecute
                        // delivers it to the singer manager's listener.
                        result = source.getHotArtistList(Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber));
                    }
                    break;
                case 24: // DIY albums list
                    logger.d("+++DATA_TYPE_DIYALBUMS_LIST");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        // getAlbumList is the fetch for this code. onPostExecute sends its
                        // AlbumListData to the album manager's listener, while case 25 goes to the
                        // custom manager's listener.
                        result = source.getAlbumList(Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber));
                    }
                    break;
                case 25: // recommended albums list
                    logger.d("+++DATA_TYPE_DIYALBUMS_LIST");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        // Returns OfficialDiyListData, which onPostExecute delivers through
                        // onGetRecommendAlbumListComplete.
                        result = source.getOfficialDiyList(Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber));
                    }
                    break;

                case 26: // DIY album item
                    logger.d("+++DATA_TYPE_DIYALBUMS_ITEM");
                    if (null != this.params) {
                        String sCode = this.params
                                .get("code");
                        // code goes through without parsing, so a missing key passes null to
                        // getOfficialDiyListItem instead of throwing here.
                        result = source.getOfficialDiyListItem(sCode);
                    }
                    break;

                case 29: // hot singer album list
                    logger.d("+++DATA_TYPE_HOT_SINGER_ALBUM_LIST");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        String sId = this.params
                                .get("id");

                        // Here id is parsed to int, whereas cases 28 and 32 pass their id on as a
                        // string.
                        result = source.getHotArtistAlbumList(Integer.parseInt(sId),
                                Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber));
                    }
                    break;

                case 28: // album item
                case 32: // hot singer album song list
                    // Codes 28 and 32 share this fetch and, in onPostExecute, one callback, so
                    // both yield AlbumListItemData.
                    logger.d("+++DATA_TYPE_ALBUM_ITEM");
                    if (null != this.params) {
                        String sId = this.params
                                .get("id");
                        result = source.getAlbumItems(sId);
                    }
                    break;

                case 42: { // top list description
                    logger.d("+++DATA_TYPE_TOP_DESC");
                    // Needs no parameters, so it runs even when params is null.
                    result = source.getTopListDesc();
                    break;
                }

                case 27: { // top list item
                    logger.d("+++DATA_TYPE_TOP_ITEM");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        String sTag = this.params
                                .get("tag");
                        // tag is passed after the two page numbers without parsing, and is null if
                        // the key is absent.
                        result = source.getTopListSongs(Integer.parseInt(sPage),
                                Integer.parseInt(sPageNumber), sTag);
                    }
                    break;
                }

                case 36: { // search suggestion
                    logger.d("+++DATA_TYPE_SEARCH_SUGGESTION_RESULT");
                    if (null != this.params) {
                        String sQuery = this.params
                                .get("query");
                        // The query is passed exactly as given, without the trimming that case 33
                        // applies.
                        result = source.getSearchSuggestions(sQuery);
                    }
                    break;
                }

                case 33: { // search result
                    logger.d("+++DATA_TYPE_SEARCH_RESULT");
                    if (null != this.params) {
                        String sPage = this.params
                                .get("page");
                        String sPageNumber = this.params
                                .get("pageNo");
                        String sQuery = this.params
                                .get("query");
                        // Trimming first makes a query of only spaces count as empty. "  love "
                        // searches "love", while "   " becomes "" and skips the search, leaving
                        // result null.
                        sQuery = sQuery != null ? sQuery.trim() : null;
                        if (!TextUtils.isEmpty(sQuery)) {
                            // page and pageNo are parsed only when the query is non-empty, so a
                            // blank query with bad page values does not throw.
                            result = source.searchSongs(sQuery, Integer.parseInt(sPage),
                                    Integer.parseInt(sPageNumber));
                        }

                    }
                    break;
                }
                case 39:{ // singer photo
                    if (null!=params){
                        // onPostExecute casts this result to String and hands it to
                        // onSearchSingerPhotoComplete.
                        String sQuery=params.get("query");
                        result=source.searchPersonPhoto(sQuery);
                            
                    }
                    break;
                }
                case 40:{ // album picture
                    if (null!=params){
                        String sAlbum=params.get("query_album");
                        String sSinger=params.get("query_singer");
                        // Arguments go singer first and album second, the reverse of the order the
                        // keys are read in.
                        result=source.searchPersonPhotoByPair(sSinger,sAlbum);
                    }
                    break;
                }
                case 38: { // lyric
                    if (null != params) {
                        String sSong = params
                                .get("query_song");
                        String sSinger = params
                                .get("query_singer");
                        // Uses the engine singleton's search manager with the task's stored
                        // context, instead of source. Its synchronous lyric search is called
                        // because this already runs on the worker thread.
                        result = OnlineManagerEngine.getInstance(context).getOnlineSearchDataManager(context).searchLyricSync(sSong, sSinger);
                    }
                    break;
                }
                case 41: { // singer details
                    if (null != params) {
                        String sId = params
                                .get("tinguid");
                        // tinguid is parsed as a long here, but case 30 passes it on as a string.
                        result = source.getSingerDetails(Long.parseLong(sId));
                    }
                    break;
                }

                case 37: { // song detail
                    if (null != params) {
                        String sId = params
                                .get("songId");
                        // songId must be a decimal long. A missing key throws
                        // NumberFormatException.
                        result = source.getSongDetail(Long.parseLong(sId));
                    }
                    break;
                }
                
                case 43: { // HD song list
                    // Takes no parameters, like case 42, so a null params map does not matter.
                    result = source.getHotSongList();
                    break;
                }

                default:
                    logger.d("Not supported request Data Type in async task when request Plaza data!!!");
            }
        } else if (dataType >= 100) {
            // for online radio data
            switch (dataType) {
                // Radio branch, reached for codes 100 and above. The radio list needs no
                // parameters.
                case 101: // radio list
                    logger.d("+++DATA_TYPE_RADIO_LIST");
                    result = source.getRadioList();
                    break;
                case 102: { // public channel
                    logger.d("+++DATA_TYPE_PUBLIC_CHANNEL");
                    // Unlike the plaza cases, params is read here without a null check. Types 102
                    // and 103 therefore need a map that holds channelId, page and pageNo.
                    String sChannelId = this.params
                            .get("channelId");
                    String sPage = this.params
                            .get("page");
                    String sPageNumber = this.params
                            .get("pageNo");
                    // channelId is parsed as a long, and page and pageNo as ints. For example,
                    // "7", "1" and "30" yield 7L, 1 and 30.
                    result = source.getRadioPublicChannel(Long.parseLong(sChannelId),
                            Integer.parseInt(sPage),
                            Integer.parseInt(sPageNumber));
                    break;
                }
                case 103: { // artist channel
                    logger.d("+++DATA_TYPE_ARTIST_CHANNEL");
                    String sChannelId = this.params
                            .get("channelId");
                    String sPage = this.params
                            .get("page");
                    String sPageNumber = this.params
                            .get("pageNo");
                    // Same argument shape as the public channel. The result is delivered through
                    // onGetArtistChannelListComplete.
                    result = source.getRadioArtistChannel(Long.parseLong(sChannelId),
                            Integer.parseInt(sPage),
                            Integer.parseInt(sPageNumber));
                    break;
                }

                default:
                    logger.d("Not supported request Data Type in async task when request radio data!!!");
            }
        } else {
            // Codes below 20 end here with only a warning. The null result then reaches the
            // default branch of onPostExecute.
            logger.w("Unsupport Type!!!!!!!!");

        }

        // The type parameter is erased, so this cast checks nothing at run time. A mismatch shows
        // up only at the concrete cast in onPostExecute.
        return (Result) result;
    }

    /**
     * Runs on the main thread with the value doInBackground returned and maps dataType to exactly
     * one listener method. Each branch has two nested guards. The inner catch handles a result of
     * the wrong class and leaves data null, so the listener is still called with null. The outer
     * catch handles a listener of the wrong interface; then nothing is delivered and only warnings
     * are logged.
     */
    @Override
    protected final void onPostExecute(Result result) {
        switch (dataType) {
            case 30: // hot singer song list
                try {
                    HotArtistSongListData data = null;
                    // The listener is cast first, so a wrong listener type jumps straight to the
                    // outer catch before the result is examined.
                    OnlineSingerDataManager.OnlineSingerDataResultListener iListener = (OnlineSingerDataManager.OnlineSingerDataResultListener) listener;
                    try {
                        data = (HotArtistSongListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Called even when data is null: the fetch may have returned nothing, params
                    // may have been null, or the cast above may have failed. The listener has to
                    // accept null.
                    iListener.onGetSingerSongListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 23: // hot singers list
                try {
                    HotArtistListData data = null;
                    OnlineSingerDataManager.OnlineSingerDataResultListener iListener = (OnlineSingerDataManager.OnlineSingerDataResultListener) listener;
                    try {
                        data = (HotArtistListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Hot singers and a singer's songs both report to the singer manager's
                    // listener, each through its own method.
                    iListener.onGetHotSingerListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 21: // new songs list
                try {
                    NewSongListData data = null;
                    OnlineCustomDataManager.OnlineCustomDataResultListener iListener = (OnlineCustomDataManager.OnlineCustomDataResultListener) listener;
                    try {
                        data = (NewSongListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // New songs report to the custom manager's listener. Cases 25, 26 and 31
                    // report there too.
                    iListener.onGetNewSongExpressListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 31: { // new albums list
                try {
                    NewAlbumListData data = null;
                    OnlineCustomDataManager.OnlineCustomDataResultListener iListener = (OnlineCustomDataManager.OnlineCustomDataResultListener) listener;
                    try {
                        data = (NewAlbumListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // A failed NewAlbumListData cast still reaches this call with null.
                    iListener.onGetNewAlbumListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }
                break;
            }
                
            case 43: { // HD song list
                try {
                    HDSongListData data = null;
                    // HD songs use a separate listener interface from the high-quality manager. A
                    // listener that handles only the other managers' interfaces fails here.
                    OnlineHighQualityManager.OnlineHDSongsDataResultListener iListener = 
                            (OnlineHighQualityManager.OnlineHDSongsDataResultListener) listener;
                    try {
                        data = (HDSongListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    iListener.onGetHDSongsListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }
                break;
            }

            case 24: // DIY albums list
                try {
                    AlbumListData data = null;
                    OnlineAlbumDataManager.OnlineAlbumDataResultListener iListener = (OnlineAlbumDataManager.OnlineAlbumDataResultListener) listener;
                    try {
                        data = (AlbumListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Album lists go to the album manager's listener, the same interface cases 28
                    // and 32 use.
                    iListener.onGetAlbumListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 25: // recommended albums list
                try {
                    OfficialDiyListData data = null;
                    OnlineCustomDataManager.OnlineCustomDataResultListener iListener = (OnlineCustomDataManager.OnlineCustomDataResultListener) listener;
                    try {
                        data = (OfficialDiyListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Recommended albums report through onGetRecommendAlbumListComplete, and their
                    // single entries (case 26) through onGetRecommendAlbumSongListComplete.
                    iListener.onGetRecommendAlbumListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 26: // DIY album item
                try {
                    OfficialDiyListItemData data = null;
                    OnlineCustomDataManager.OnlineCustomDataResultListener iListener = (OnlineCustomDataManager.OnlineCustomDataResultListener) listener;
                    try {
                        data = (OfficialDiyListItemData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // The item data reaches this call even when doInBackground was given no code
                    // and passed null to the fetch.
                    iListener.onGetRecommendAlbumSongListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 29: // hot singer album list
                try {
                    HotArtistAlbumListData data = null;
                    OnlineSingerDataManager.OnlineSingerDataResultListener iListener = (OnlineSingerDataManager.OnlineSingerDataResultListener) listener;
                    try {
                        data = (HotArtistAlbumListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Singer albums go to the singer manager's listener, not the album manager's.
                    iListener.onGetSingerAlbumListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 28: // album item
            case 32: // hot singer album song list
                try {
                    AlbumListItemData data = null;
                    OnlineAlbumDataManager.OnlineAlbumDataResultListener iListener = (OnlineAlbumDataManager.OnlineAlbumDataResultListener) listener;
                    try {
                        data = (AlbumListItemData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Codes 28 and 32 both land here, so a listener for either one must implement
                    // the album manager's interface.
                    iListener.onGetAlbumSongListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 42: { // top list description
                try {
                    TopListDescData data = null;
                    OnlineTopListDataManager.OnlineTopListDataResultListener iListener = (OnlineTopListDataManager.OnlineTopListDataResultListener) listener;
                    try {
                        data = (TopListDescData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Top list description and top list songs share one listener interface but use
                    // separate completion methods.
                    iListener.onGetTopListDescComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            }

            case 27: // top list item
                try {
                    TopListSongsData data = null;
                    OnlineTopListDataManager.OnlineTopListDataResultListener iListener = (OnlineTopListDataManager.OnlineTopListDataResultListener) listener;
                    try {
                        data = (TopListSongsData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Delivers the songs for the requested tag and page.
                    iListener.onGetTopListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 36: // search suggestion
                try {
                    ArrayList<String> data = null;
                    OnlineSearchDataManager.OnlineSearchDataResultListener iListener = (OnlineSearchDataManager.OnlineSearchDataResultListener) listener;
                    try {
                        // The element type is erased, so this cast checks only that the object is
                        // an ArrayList. An element that is not a String would fail later, where
                        // the listener reads it.
                        data = (ArrayList<String>) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    iListener.onGetSearchSuggestionComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 33: // search result
                try {
                    SearchResultData data = null;
                    OnlineSearchDataManager.OnlineSearchDataResultListener iListener = (OnlineSearchDataManager.OnlineSearchDataResultListener) listener;
                    try {
                        data = (SearchResultData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // After a blank query this receives null, because doInBackground skipped the
                    // search.
                    iListener.onSearchSongComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;
            case 39:{ // singer photo
                try {
                    String sPhotoUrl=null;
                    OnlineSearchDataManager.OnlineSearchDataResultListener iListener=(OnlineSearchDataManager.OnlineSearchDataResultListener) listener;
                    try {
                        // A null result casts to String without error, so a missing photo arrives
                        // as null rather than in the catch.
                        sPhotoUrl = (String) result;
                        
                    } catch (ClassCastException e) {
                         logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    iListener.onSearchSingerPhotoComplete(sPhotoUrl);
                    
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }
                break;
            }
            case 40:{ // album picture
                try {
                    String sPhotoUrl=null;
                    OnlineSearchDataManager.OnlineSearchDataResultListener iListener=(OnlineSearchDataManager.OnlineSearchDataResultListener) listener;
                    try {
                        sPhotoUrl = (String) result;
                        
                    } catch (ClassCastException e) {
                         logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Album pictures use their own callback but the same String cast as case 39.
                    iListener.onSearchAlbumPictureComplete(sPhotoUrl);
                    
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }
                break;
            }
            case 38: // lyric
                try {
                    String lyric = null;
                    OnlineSearchDataManager.OnlineSearchDataResultListener iListener = (OnlineSearchDataManager.OnlineSearchDataResultListener) listener;
                    try {
                        lyric = (String) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // The lyric text, or null, is delivered through the same search listener
                    // interface as the photo lookups.
                    iListener.onSearchLyricComplete(lyric);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 41: // singer details
                try {
                    SingerDetails details = null;
                    OnlineSingerDataManager.OnlineSingerDataResultListener iListener = (OnlineSingerDataManager.OnlineSingerDataResultListener) listener;
                    try {
                        details = (SingerDetails) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Singer details go to the singer manager's listener, as cases 23, 29 and 30
                    // do.
                    iListener.onGetSingerDetailsComplete(details);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 37: // song detail
                try {
                    SongDetail detail = null;
                    OnlineSongDetailsDataManager.OnlineSongDetailsDataResultListener iListener = (OnlineSongDetailsDataManager.OnlineSongDetailsDataResultListener) listener;
                    try {
                        detail = (SongDetail) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Song details have their own listener interface from the song-details
                    // manager.
                    iListener.onGetSongDetailComplete(detail);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 101: // radio list
                try {
                    RadioListData data = null;
                    OnlineRadioDataManager.OnlineRadioDataResultListener iListener = (OnlineRadioDataManager.OnlineRadioDataResultListener) listener;
                    try {
                        data = (RadioListData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Cases 101, 102 and 103 all require an OnlineRadioDataResultListener.
                    iListener.onGetRadioListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 102: // public channel
                try {
                    RadioPublicChannelData data = null;
                    OnlineRadioDataManager.OnlineRadioDataResultListener iListener = (OnlineRadioDataManager.OnlineRadioDataResultListener) listener;
                    try {
                        data = (RadioPublicChannelData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Public channel pages arrive here, one page per task, as chosen by page and
                    // pageNo.
                    iListener.onGetPublicChannelListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            case 103: // artist channel
                try {
                    RadioArtistChannelData data = null;
                    OnlineRadioDataManager.OnlineRadioDataResultListener iListener = (OnlineRadioDataManager.OnlineRadioDataResultListener) listener;
                    try {
                        data = (RadioArtistChannelData) result;
                    } catch (ClassCastException e) {
                        logger.w("passed result doesn't match the expected type to return!!!!");
                    }
                    // Artist channel pages arrive here in the same paged form as public channels.
                    iListener.onGetArtistChannelListComplete(data);
                } catch (ClassCastException e) {
                    logger.w("passed listener doesn't match the expected type!!!!");
                    logger.w("exception message is: " + e.getMessage());
                }

                break;

            default:
                // Reached by unknown plaza and radio codes and by codes below 20. The listener is
                // not called at all, so the caller receives no completion signal.
                logger.d("Not supported request Data Type in async task when request Plaza data!!!");

        }
    }

}
