/*
 * Turns the app's typed requests into parameter maps for the music open API and hands them to
 * OnlineDataManager, which makes the HTTP call and parses the reply. For list-style endpoints,
 * each getter creates a static DataCache on first use. It builds the cache key by appending
 * AbstractHttpApi.buildParamsString of its parameter map to the base URL, and returns a hit
 * without any request. On a miss it asks the client and usually stores a non-null result. The
 * caches are static, so all controller instances share them and the clear methods reset them for
 * everyone. Search, lyrics, photos, radio and song detail go straight to the client with no
 * caching.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class OnlineDataController {

    public static boolean cacheEnabled = true;
    public static boolean offline = false;
    public static boolean debug = false;

    /**
     * Static and null until getAlbumList first runs; clearAlbumCaches empties it and sets it back
     * to null.
     */
    private static DataCache<AlbumListData> albumListCache;
    private static DataCache<AlbumListItemData> albumListItemCache;
    private Context context;
    private MyLogger logger;
    private static DataCache<HotArtistAlbumListData> hotArtistAlbumListCache;
    private static DataCache<HotArtistListData> hotArtistListCache;
    private static DataCache<HotArtistSongListData> hotArtistSongListCache;
    private static DataCache<NewAlbumListData> newAlbumListCache;
    private static DataCache<NewSongListData> newSongListCache;
    private static DataCache<OfficialDiyListData> officialDiyListCache;
    private static DataCache<OfficialDiyListItemData> officialDiyListItemCache;
    private int retryCount;
    /**
     * Keyed by singer id rather than by URL, unlike the DataCache fields, and getSingerDetails
     * keeps it at 200 entries or fewer.
     */
    private static HashMap<Long, SingerDetails> singerDetailsCache;
    private static DataCache<TopListSongsData> topListSongsCache;
    /**
     * Makes the actual requests and parses the responses; each controller creates its own from the
     * constructor's context.
     */
    OnlineDataManager apiClient;

    public OnlineDataController(Context context) {
        super();
        logger = MyLogger.getLogger("OnlineDataController");
        retryCount = 0;
        this.context = context;
        apiClient = new OnlineDataManager(context);
    }

	/**
	 * Empties and nulls both album caches. Nulling matters because DataCache.clear also drops its
	 * internal map, so the getters must build a fresh instance on their next call.
	 */
	public static void clearAlbumCaches() {
        if (albumListCache != null) {
        	albumListCache.clear();
        	albumListCache = null;
        }
        if (albumListItemCache != null) {
        	albumListItemCache.clear();
        	albumListItemCache = null;
        }
    }

    /**
     * Applies the same reset to the three artist caches; the singer details map is left alone.
     */
    public static void clearHotArtistCaches() {
        if (hotArtistListCache != null) {
        	hotArtistListCache.clear();
        	hotArtistListCache = null;
        }
        if (hotArtistAlbumListCache != null) {
        	hotArtistAlbumListCache.clear();
        	hotArtistAlbumListCache = null;
        }
        if (hotArtistSongListCache != null) {
        	hotArtistSongListCache.clear();
        	hotArtistSongListCache = null;
        }
    }

    public static void clearTopListCache() {
        if (topListSongsCache != null) {
            topListSongsCache.clear();
            topListSongsCache = null;
        }
    }

    /**
     * Fetches one page of albums with order=0 and is_recommend=1 fixed. For example,
     * getAlbumList(2, 0) sends page_no=2 and page_size=10 and is cached under the URL built from
     * those four parameters.
     */
    public final AlbumListData getAlbumList(int pageNo, int pageSize) {
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", "0");
        params.put("is_recommend", "1");
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);

        // the full request url is the cache key
        url = "http://openapi.baidu.com/rest/2.0/music/album/albumlist?" + AbstractHttpApi.buildParamsString(params);
        if (albumListCache == null) {
        	albumListCache = new DataCache<AlbumListData>();
        }

        AlbumListData result = albumListCache.get(url);
        if (result != null) {
            logger.i("+++getAlbumList from cache,url: " + url);
        } else {
            logger.i("+++getAlbumList from http,url: " + url);
            // The client gets the bare base URL plus the map, while the cache key is the joined
            // string, so both must come from the same params instance.
            result = apiClient.getAlbumList("http://openapi.baidu.com/rest/2.0/music/album/albumlist?", params);
            if (result != null) {
            	// Only non-null results are cached, so a failed request is tried again on the next
            	// call instead of being remembered.
            	albumListCache.put(url, result);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * albumId is joined with an empty string, so a null id is sent as the text "null" rather than
     * rejected.
     */
    public final AlbumListItemData getAlbumItems(String albumId) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumid", "" + albumId);

        // the full request url is the cache key
        url = "http://openapi.baidu.com/rest/2.0/music/album/info?" + AbstractHttpApi.buildParamsString(params);
        if (albumListItemCache == null) {
        	albumListItemCache = new DataCache<AlbumListItemData>();
        }

        AlbumListItemData result = albumListItemCache.get(url);
        if (result != null) {
            logger.i("+++getAlbumItems from cache,url: " + url);
        } else {
            logger.i("+++getAlbumItems from http,url: " + url);
            result = apiClient.getAlbumInfo("http://openapi.baidu.com/rest/2.0/music/album/info?", params);
            HashMap<String, String> params2 = new HashMap<String,String>();
            if (result != null) {
            	albumListItemCache.put(url, result);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Asks the lyrics search for a single hit, with artist and title joined by "$$$", and returns
     * the first item's link. It returns null when either input is empty, the request yields
     * nothing, or the item list is empty.
     */
    public final String getLyricLink(String artist, String title) {
        String link = null;
        if (!StringUtils.isEmpty(artist) && !StringUtils.isEmpty(title)) {
            // clampPageSize(1) stays 1, so only one result is requested.
            int clampPageSize = OnlineDataController.clampPageSize(1);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("query", artist + "$$$" + title);
            params.put("page_no", "1");
            params.put("page_size", "" + clampPageSize);
            LyricLinksData result = apiClient.getLyricLinks("http://openapi.baidu.com/rest/2.0/music/search/lyrics?", params);
            if (result != null) {
                List<LyricLink> items = result.getItems();
                if (items != null && items.size() != 0) {
                    link = items.get(0).mLyricLink;
                }
            }
            logger.d("+++getLyricLink,lyricLink:" + link);
        }
        return link;
    }

    /**
     * Returns the result object's own mItems list, or null when the query is empty or the client
     * returns nothing.
     */
    public final ArrayList<String> getSearchSuggestions(String query) {
        ArrayList<String> suggestions = null;
        if (!StringUtils.isEmpty(query)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("query", query);
            SearchSuggestionData result = apiClient.getSearchSuggestion("http://openapi.baidu.com/rest/2.0/music/search/suggestion?", params);
            if (result != null) {
                suggestions = result.mItems;
            }
        }
        return suggestions;
    }

    /**
     * Uncached and sent without parameters, so every call goes to the network.
     */
    public final HDSongListData getHotSongList() {
        return apiClient.getHDSongList("http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?");
    }

    /**
     * Sends only a clamped page_size; the cache is checked by URL before the client is asked.
     */
    public final NewAlbumListData getNewAlbumList(int pageSize) {
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?" + AbstractHttpApi.buildParamsString(params);
        if (newAlbumListCache == null) {
        	newAlbumListCache = new DataCache<NewAlbumListData>();
        }

        NewAlbumListData newAlbumListData = newAlbumListCache.get(url);
        if (newAlbumListData != null) {
            logger.i("+++getNewAlbumList from cache,url: " + url);
        } else {
            logger.i("+++getNewAlbumList from http,url: " + url);
            newAlbumListData = apiClient.getNewAlbumList("http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?", params);
        }
        return newAlbumListData;
    }

    /**
     * Fetches new arrivals with a clamped page_size. For example, a pageSize of 250 becomes 100,
     * so page_size=100 forms both the request and the cache key.
     */
    public final NewSongListData getNewSongList(int pageSize) {
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/plaza/newarrival?" + AbstractHttpApi.buildParamsString(params);
        if (newSongListCache == null) {
        	newSongListCache = new DataCache<NewSongListData>();
        }

        NewSongListData newSongListData = newSongListCache.get(url);
        if (newSongListData != null) {
            logger.i("+++getNewSongList from cache,url: " + url);
        } else {
            logger.i("+++getNewSongList from http,url: " + url);
            newSongListData = apiClient.getNewSongList("http://openapi.baidu.com/rest/2.0/music/plaza/newarrival?", params);
            if (newSongListData != null) {
            	newSongListCache.put(url, newSongListData);
            } else {
                newSongListData = null;
            }
        }
        return newSongListData;
    }

    /**
     * Paged list of official playlists. Only pageSize is clamped, so pageNo goes to the server as
     * given, including zero or negative values.
     */
    public final OfficialDiyListData getOfficialDiyList(int pageNo, int pageSize) {
        String url;

        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?" + AbstractHttpApi.buildParamsString(params);
        if (officialDiyListCache == null) {
        	officialDiyListCache = new DataCache<OfficialDiyListData>();
        }

        OfficialDiyListData officialDiyList = officialDiyListCache.get(url);
        if (officialDiyList != null) {
            logger.i("+++getDiyalbumList from cache,url: " + url);
        } else {
            logger.i("+++getDiyalbumList from http,url: " + url);
            officialDiyList = apiClient.getOfficialDiyList("http://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?", params);
            if (officialDiyList != null) {
            	officialDiyListCache.put(url, officialDiyList);
            } else {
                officialDiyList = null;
            }
        }
        return officialDiyList;
    }

    /**
     * code goes into the map unchecked, so the request and the cache key use whatever string the
     * caller passes.
     */
    public final OfficialDiyListItemData getOfficialDiyListItem(String code) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?" + AbstractHttpApi.buildParamsString(params);
        if (officialDiyListItemCache == null) {
        	officialDiyListItemCache = new DataCache<OfficialDiyListItemData>();
        }

        OfficialDiyListItemData officialDiyListItemData = officialDiyListItemCache.get(url);
        if (officialDiyListItemData != null) {
            logger.i("+++getDiyalbumItem from cache,url: " + url);
        } else {
            logger.i("+++getDiyalbumItem from http,url: " + url);
            officialDiyListItemData = apiClient.getOfficialDiyAlbum("http://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?", params);
            if (officialDiyListItemData != null) {
                officialDiyListItemCache.put(url, officialDiyListItemData);
            } else {
            	officialDiyListItemData = null;
            }
        }
        return officialDiyListItemData;
    }

    /**
     * Uncached; the base URL goes to the client along with artist_id, page_no and the clamped
     * page_size.
     */
    public final RadioArtistChannelData getRadioArtistChannel(long artistId, int pageNo, int pageSize) {
        String url = "http://openapi.baidu.com/rest/2.0/music/radio/artistsonglist?";
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artist_id", "" + artistId);
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        return apiClient.getRadioArtistChannel(url, params);
    }

    /**
     * No URL is passed here, so the client chooses the endpoint.
     */
    public final RadioPublicChannelData getRadioPublicChannel(long channelId, int pageNo, int pageSize) {
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelid", "" + channelId);
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        return apiClient.getRadioPublicChannel(params);
    }

    public final RadioListData getRadioList() {
        return apiClient.getRadioList();
    }

    /**
     * A negative id returns null at once; otherwise the id map is checked before the client is
     * called.
     */
    public final SingerDetails getSingerDetails(long singerId) {
        if (singerId < 0) return null;

        String url = "http://openapi.baidu.com/rest/2.0/music/artist/info?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", "" + singerId);

        if (singerDetailsCache == null) {
        	singerDetailsCache = new HashMap<Long, SingerDetails>();
        }
        // singerId is boxed to a Long key, the same type used when entries are put below.
        SingerDetails singerDetails = (SingerDetails)singerDetailsCache.get(singerId);
        if (singerDetails == null) {
            singerDetails = apiClient.getSingerDetails(url, params);
            // Only ids above zero are stored, so id 0 is fetched on every call. When 200 entries
            // are already present, the next addition clears everything first, leaving a single
            // entry.
            if (singerDetails != null && singerId > 0L && (singerDetails != null)) {
                // at most 200 entries; the whole cache is dropped when full
                if (singerDetailsCache.size() >= 200) singerDetailsCache.clear();
                singerDetailsCache.put(singerId, singerDetails);
            }
        }

        return singerDetails;
    }

    /**
     * Uncached; a negative id returns null without a request, while zero and above are sent as
     * songid.
     */
    public final SongDetail getSongDetail(long songId) {
        SongDetail songDetail;
        if (songId < 0L) {
            songDetail = null;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("songid", "" + songId);
            songDetail = apiClient.getSongDetail("http://openapi.baidu.com/rest/2.0/music/song/info?", params);
        }
        return songDetail;
    }

    /**
     * Paged album list for one artist. The int artistId, page_no and clamped page_size all go into
     * the cache key, so each page of each artist is cached separately.
     */
    public final HotArtistAlbumListData getHotArtistAlbumList(int artistId, int pageNo, int pageSize) {
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", "" + artistId);
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/artist/albumlist?" + AbstractHttpApi.buildParamsString(params);
        if (hotArtistAlbumListCache == null) {
        	hotArtistAlbumListCache = new DataCache<HotArtistAlbumListData>();
        }

        HotArtistAlbumListData hotArtistAlbumListData = hotArtistAlbumListCache.get(url);
        if (hotArtistAlbumListData != null) {
            logger.i("+++getHotArtistAlbumList from cache,url: " + url);
        } else {
            logger.i("+++getHotArtistAlbumList from http,url: " + url);
            hotArtistAlbumListData = apiClient.getHotArtistAlbumList("http://openapi.baidu.com/rest/2.0/music/artist/albumlist?", params);
            if (hotArtistAlbumListData != null) {
            	hotArtistAlbumListCache.put(url, hotArtistAlbumListData);
            } else {
                hotArtistAlbumListData = null;
            }
        }
        return hotArtistAlbumListData;
    }

    /**
     * Paged artist list with order=1 fixed; for example, (1, 500) is sent and cached as page_no=1,
     * page_size=100.
     */
    public final HotArtistListData getHotArtistList(int pageNo, int pageSize) {
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", "1");
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?" + AbstractHttpApi.buildParamsString(params);
        if (hotArtistListCache == null) {
        	hotArtistListCache = new DataCache<HotArtistListData>();
        }

        HotArtistListData hotArtistListData = hotArtistListCache.get(url);
        if (hotArtistListData != null) {
            logger.i("+++getHotArtistList from cache,url: " + url);
        } else {
            logger.i("+++getHotArtistList from http,url: " + url);
            hotArtistListData = apiClient.getHotArtistList("http://openapi.baidu.com/rest/2.0/music/artist/artistlist?", params);
            if (hotArtistListData != null) {
            	hotArtistListCache.put(url, hotArtistListData);
            } else {
                hotArtistListData = null;
            }
        }
        return hotArtistListData;
    }

    /**
     * An empty artistId returns null before the cache is created or consulted.
     */
    public final HotArtistSongListData getHotArtistSongList(String artistId, int pageNo, int pageSize) {
        HotArtistSongListData hotArtistSongList;
        if (StringUtils.isEmpty(artistId)) {
            hotArtistSongList = null;
        } else {
        	String url;
            int clampPageSize = OnlineDataController.clampPageSize(pageSize);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("artistid", artistId);
            params.put("page_no", "" + pageNo);
            params.put("page_size", "" + clampPageSize);
            url = "http://openapi.baidu.com/rest/2.0/music/artist/songlist?" + AbstractHttpApi.buildParamsString(params);
            if (hotArtistSongListCache == null) {
            	hotArtistSongListCache = new DataCache<HotArtistSongListData>();
            }

            HotArtistSongListData hotArtistSongListData = hotArtistSongListCache.get(url);
            if (hotArtistSongListData != null) {
                logger.i("+++getHotArtistSongList from cache,url: " + url);
            } else {
                logger.i("+++getHotArtistSongList from http,url: " + url);
                hotArtistSongListData = apiClient.getHotArtistSongList("http://openapi.baidu.com/rest/2.0/music/artist/songlist?", params);
                if (hotArtistSongListData != null) {
                	hotArtistSongListCache.put(url, hotArtistSongListData);
                } else {
                    hotArtistSongListData = null;
                }
            }
            hotArtistSongList = hotArtistSongListData;
        }
        return hotArtistSongList;
    }

    /**
     * Uncached and sent without parameters, like getHotSongList.
     */
    public final TopListDescData getTopListDesc() {
        return apiClient.getTopListDesc("http://openapi.baidu.com/rest/2.0/music/plaza/columnDesc?");
    }

    /**
     * An empty type returns null early; otherwise a billboard page is cached by URL.
     */
    public final TopListSongsData getTopListSongs(int pageNo, int pageSize, String type) {
        TopListSongsData topListSongs;
        if (StringUtils.isEmpty(type)) {
            topListSongs = null;
            return topListSongs;
        }
        String url;
        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("page_no", "" + pageNo);
        params.put("page_size", "" + clampPageSize);
        url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?" + AbstractHttpApi.buildParamsString(params);
        if (topListSongsCache == null) {
        	topListSongsCache = new DataCache<TopListSongsData>();
        }

        TopListSongsData topListSongsData = topListSongsCache.get(url);
        if (topListSongsData == null) {
            // The client is given type instead of a URL, so the URL built above serves only as the
            // cache key.
            topListSongsData = apiClient.getTopListSongs(type, params);
            if (topListSongsData != null) {
                topListSongsCache.put(url, topListSongsData);
            } else {
                topListSongsData = null;
            }
        }
        topListSongs = topListSongsData;
        return topListSongs;
    }

    /**
     * Uncached search; an empty query returns null without a request.
     */
    public final SearchResultData searchSongs(String query, int pageNo, int pageSize) {
        SearchResultData searchResultData;
        if (StringUtils.isEmpty(query)) {
            searchResultData = null;
        } else {
	        logger.d("+++searchKeywordForList,query:" + query + ",pageNo:" + pageNo + ",pageSize:" + pageSize);
	        // True for every page except the first, and passed to the client along with the
	        // parameters.
	        boolean bl = pageNo != 1;
	        int clampPageSize = OnlineDataController.clampPageSize(pageSize);
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("query", query);
	        params.put("page_no", "" + pageNo);
	        params.put("page_size", "" + clampPageSize);
	        SearchResultData searchResult = apiClient.getSearchResult("http://openapi.baidu.com/rest/2.0/music/search/common?", bl, params);
	        searchResultData = searchResult != null ? searchResult : null;
        }
        return searchResultData;
    }

    /**
     * Keeps page sizes within 1 to 100: non-positive values become 10 and anything from 100 up
     * becomes 100. So -5 and 0 give 10, 150 gives 100, and 40 stays 40.
     */
    private static int clampPageSize(int n) {
        if (n <= 0) {
            return 10;
        }
        if (n >= 100) {
            return 100;
        }
        return n;
    }

	/**
	 * Photo search for a single keyword with type=0. Returns the first item's mPicUrl, or null
	 * when the keyword is empty, nothing comes back, the list is empty, or its first entry is
	 * null.
	 */
	public final String searchPersonPhoto(String keywork) {
		if (TextUtils.isEmpty(keywork)) {
            return null;
        }
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("query", keywork);
		map.put("type", "0");
		PersonPhotoListItemData picData = apiClient.getPersonPhotoList("http://openapi.baidu.com/rest/2.0/music/search/photo?", map);
		if ((picData != null) && (picData.mItems != null)
				&& (picData.mItems.size() > 0)) {
			PersonPhotoItemData photo = picData.mItems.get(0);
			if (photo != null) {
				return photo.mPicUrl;
			}
		}
		return null;
	}

	/**
	 * Same photo search with type=1, joining author and songName with "$$" (two signs, where
	 * lyrics use three). Returns null if either input is empty.
	 */
	public final String searchPersonPhotoByPair(String author, String songName) {
		if (TextUtils.isEmpty(author) || TextUtils.isEmpty(songName)) {
            return null;
        }
		String query = author + "$$" + songName;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("query", query);
		map.put("type", "1");
		PersonPhotoListItemData picData = apiClient.getPersonPhotoList("http://openapi.baidu.com/rest/2.0/music/search/photo?", map);
		if ((picData != null) && (picData.mItems != null)
				&& (picData.mItems.size() > 0)) {
			PersonPhotoItemData photo = picData.mItems.get(0);
			if (photo != null) {
				return photo.mPicUrl;
			}
		}
		return null;
	}
}
