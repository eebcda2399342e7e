/*
 * Fetches music catalog data over HTTP and turns each response into a typed result object. Every
 * public method takes the same path: rebuild the shared ParserHttpApi through createHttpApi, build
 * an HttpGet from a url and query params, pass it with a method-specific parser to doHttpRequest
 * decoding as UTF-8, then cast the parsed object to the return type. Exceptions thrown by
 * doHttpRequest or the cast are logged and swallowed, so callers get null instead of an exception.
 * Most methods also return null without any request when the url is empty, while four build their
 * request from a url written inside the method.
 */
package unnamed;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.OnlineManagerEngine;
import com.ixderex.mp3.android.onlinedata.json.parser.AlbumInfoDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.AlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HDSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistAlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.LyricLinksParser;
import com.ixderex.mp3.android.onlinedata.json.parser.NewAlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.NewSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.OfficialDiyAlbumParser;
import com.ixderex.mp3.android.onlinedata.json.parser.OfficialDiyListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.PersonPhotoListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioArtistChannelParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioPublicChannelParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SearchResultDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SearchSuggestionDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SingerDetailsParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SongDetailParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListDescParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListSongParser;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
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
import com.ixderex.mp3.android.utils.http.ParserHttpApi;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Package-private and final, so it is reached only from inside its own package and cannot be
 * subclassed. Each instance keeps one Context and one HTTP helper that every fetch method reuses.
 */
final class OnlineDataManager {

    /**
     * Shared by all instances; every failure message pairs a method label with the url that was
     * requested.
     */
    private static MyLogger logger = MyLogger.getLogger("OnlineDataManager");

    /**
     * Passed to every createHttpGet and doHttpRequest call, so it must be set before any fetch
     * method runs; the constructor is the only place that assigns it.
     */
    Context context;

    /**
     * Starts as null and is replaced by a new instance at the start of each request. Any method
     * that touches it must call createHttpApi first, or the first request would throw a
     * NullPointerException.
     */
    private ParserHttpApi httpApi;

    /**
     * Callers pass the Context that later requests build on; nothing here checks it for null.
     */
    public OnlineDataManager(Context mContext) {
        context = mContext;
        // The returned engine instance is not stored. The call is made only for whatever
        // getInstance does with the context.
        OnlineManagerEngine.getInstance(context);
    }

    /**
     * Called at the start of every fetch, so no client or parser state carries over from one
     * request to the next.
     */
    private void createHttpApi() {
        // Builds a fresh client through the shared factory in AbstractHttpApi rather than reusing
        // the previous one.
        DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
        // The second argument is passed through unchanged to ParserHttpApi.
        httpApi = new ParserHttpApi(httpClient, "1");
    }

    /**
     * The isSong flag goes to the parser constructor, so one response type can be read as either a
     * song search or another kind of search. The result is null when url is empty or the request
     * or parsing fails.
     */
    public SearchResultData getSearchResult(String url, boolean isSong, HashMap<String, String> params) {
        SearchResultData data = null;
        // Guard used by most methods in this class: an empty url skips the network entirely and
        // the method returns its initial null.
        if (!StringUtils.isEmpty(url)) {
            // Must come before the next line, because httpApi is only assigned here.
            createHttpApi();
            // Runs outside the try block, so an exception thrown while building the request
            // reaches the caller instead of being logged.
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            // A new parser is created per call, so parser state is never shared between requests.
            SearchResultDataParser parser = new SearchResultDataParser(isSong);
            try {
                // doHttpRequest returns a general object that is cast to the expected type. If the
                // parser produced another type, the ClassCastException is caught by the Exception
                // handler below and the method returns null.
                data = (SearchResultData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                // IOException has to be caught before Exception because it is a subclass; in the
                // reverse order this handler would be unreachable and the code would not compile.
                // Both handlers log the same text.
                logger.e("+++getSearchResult by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getSearchResult by url = " + url, e);
            }
        }
        // Stays null in every failure path, so callers must null-check before use.
        return data;
    }

    /**
     * Same guard, request and catch pattern as getSearchResult, with a parser that needs no
     * arguments.
     */
    public SingerDetails getSingerDetails(String url, HashMap<String, String> params) {
        SingerDetails data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            SingerDetailsParser parser = new SingerDetailsParser();
            try {
                data = (SingerDetails) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getSingerDetails by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getSingerDetails by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Unlike its neighbours, logs the requested url at info level before sending the request,
     * which helps tell a call that never reached the network from one whose parse failed.
     */
    public SongDetail getSongDetail(String url, HashMap<String, String> params) {
        SongDetail data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            // Logged after the request is built but before it is sent, so it appears even when the
            // request later fails.
            logger.i("song detail request:" + url);
            SongDetailParser parser = new SongDetailParser();
            try {
                data = (SongDetail) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getSongDetail by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getSongDetail by url = " + url, e);
            }
        }
        return data;
    }

    /*****************************************************************************************************************
     * 新歌榜
     ****************************************************************************************************************/
    public NewSongListData getNewSongList(String url, HashMap<String, String> params) {
        // Returns null when url is empty or the response cannot be fetched or parsed.
        NewSongListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            NewSongListParser parser = new NewSongListParser();
            try {
                // The response is read by NewSongListParser and the result is cast to
                // NewSongListData.
                data = (NewSongListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getTopList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getTopList by url = " + url, e);
            }
        }
        return data;
    }

    /*****************************************************************************************************************
     * 新专辑
     ****************************************************************************************************************/
    public NewAlbumListData getNewAlbumList(String url, HashMap<String, String> params) {
        // Follows the same guard, fresh helper and null-on-failure pattern as the lists above.
        NewAlbumListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            NewAlbumListParser parser = new NewAlbumListParser();
            try {
                data = (NewAlbumListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getNewAlbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getNewAlbumList by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Returns the parsed lyric link data, or null on an empty url or any request or parse error.
     */
    public LyricLinksData getLyricLinks(String url, HashMap<String, String> params) {
        LyricLinksData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            LyricLinksParser parser = new LyricLinksParser();
            try {
                data = (LyricLinksData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getLyricLinks by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getLyricLinks by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Has no empty-url guard because the endpoint is written into the method. The type argument is
     * not sent to the server: it only configures the parser, and any query values must already be
     * in params.
     */
    public TopListSongsData getTopListSongs(String type, HashMap<String, String> params) {
        // The query string is added by createHttpGet from params; the url itself ends before any
        // parameters.
        String url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
        createHttpApi();
        // Runs before the try block like the other builders, so errors from createHttpApi or
        // createHttpGet are not caught here.
        HttpGet httpGet = httpApi.createHttpGet(context, url, params);
        TopListSongParser parser = new TopListSongParser();
        // Has to happen before doHttpRequest so that the parser already knows the type while it
        // reads the response.
        parser.setType(type);
        // Declared after the request is built; it stays null if the request or cast throws.
        TopListSongsData data = null;
        try {
            data = (TopListSongsData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
        } catch (IOException e) {
            logger.e("+++getTopList by url = " + url, e);
        } catch (Exception e) {
            logger.e("+++getTopList by url = " + url, e);
        }
        return data;
    }

    /**
     * Takes a caller url but has no empty check, so an empty or null url goes straight to
     * createHttpGet, whose handling of it is not visible here.
     */
    public TopListDescData getTopListDesc(String url) {
        createHttpApi();
        // No query parameters are passed, so the url must already hold everything the endpoint
        // needs.
        HttpGet httpGet = httpApi.createHttpGet(context, url, null);
        TopListDescParser parser = new TopListDescParser();
        TopListDescData data = null;
        try {
            data = (TopListDescData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
        } catch (IOException e) {
            logger.e("+++getTopList by url = " + url, e);
        } catch (Exception e) {
            logger.e("+++getTopList by url = " + url, e);
        }
        return data;
    }

    /*****************************************************************************************************************
     * 专辑类
     ****************************************************************************************************************/
    public OfficialDiyListData getOfficialDiyList(String url, HashMap<String, String> params) {
        // Same pattern as the other list fetchers: empty url or failure gives null.
        OfficialDiyListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            OfficialDiyListParser parser = new OfficialDiyListParser();
            try {
                data = (OfficialDiyListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Fetches a single entry, so its parser returns one item object instead of a list.
     */
    public OfficialDiyListItemData getOfficialDiyAlbum(String url, HashMap<String, String> params) {
        OfficialDiyListItemData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            OfficialDiyAlbumParser parser = new OfficialDiyAlbumParser();
            try {
                // The cast target is the item type, matching what OfficialDiyAlbumParser produces
                // for one entry.
                data = (OfficialDiyListItemData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumItem by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumItem by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Returns the parsed album list, or null on an empty url or any error.
     */
    public AlbumListData getAlbumList(String url, HashMap<String, String> params) {
        AlbumListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            AlbumListParser parser = new AlbumListParser();
            try {
                data = (AlbumListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Returns one album's details read by AlbumInfoDataParser, or null on an empty url or any
     * error.
     */
    public AlbumListItemData getAlbumInfo(String url, HashMap<String, String> params) {
        AlbumListItemData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            AlbumInfoDataParser parser = new AlbumInfoDataParser();
            try {
                // A mismatch between parser output and AlbumListItemData surfaces as a caught
                // ClassCastException and a null result.
                data = (AlbumListItemData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
        }
        return data;
    }

    /*****************************************************************************************************************
     * 歌手类
     ****************************************************************************************************************/
    public HotArtistListData getHotArtistList(String url, HashMap<String, String> params) {
        // Returns the parsed artist list, or null on an empty url or any error.
        HotArtistListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            HotArtistListParser parser = new HotArtistListParser();
            try {
                data = (HotArtistListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Same request and null-on-failure flow, with one extra info log of the result after the try.
     */
    public HotArtistAlbumListData getHotArtistAlbumList(String url, HashMap<String, String> params) {
        HotArtistAlbumListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            HotArtistAlbumListParser parser = new HotArtistAlbumListParser();
            try {
                data = (HotArtistAlbumListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
            // Sits after both catch blocks, so it also runs on failure and then logs a null
            // result.
            logger.i("content . haald=" + data);
        }
        return data;
    }

    /**
     * Returns the parsed artist song list, or null on an empty url or any error.
     */
    public HotArtistSongListData getHotArtistSongList(String url, HashMap<String, String> params) {
        HotArtistSongListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            HotArtistSongListParser parser = new HotArtistSongListParser();
            try {
                data = (HotArtistSongListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getDiyalbumList by url = " + url, e);
            }
        }
        return data;
    }

    /*****************************************************************************************************************
     * 电台类
     ****************************************************************************************************************/
    public RadioListData getRadioList() {
        // Fixed endpoint with no caller input, so there is no guard and a request is made on every
        // call.
        String url = "http://openapi.baidu.com/rest/2.0/music/radio/catalog?";
        createHttpApi();
        // Passes null params, so the request url is exactly the fixed string above.
        HttpGet httpGet = httpApi.createHttpGet(context, url, null);
        RadioListData data = null;
        try {
            // The parser is created inline because nothing needs to configure it before the
            // request.
            data = (RadioListData) httpApi.doHttpRequest(context, httpGet, new RadioListParser(), "UTF-8");
        } catch (IOException e) {
            logger.e("+++getRadioList by url = " + url, e);
        } catch (Exception e) {
            logger.e("+++getRadioList by url = " + url, e);
        }
        return data;
    }

    /**
     * Only params vary between calls; the endpoint is fixed, so there is no empty-url check.
     */
    public RadioPublicChannelData getRadioPublicChannel(HashMap<String, String> params) {
        // The channel to fetch has to come from params, since nothing else in this method changes
        // the request.
        String url = "http://openapi.baidu.com/rest/2.0/music/radio/songlist?";
        createHttpApi();
        HttpGet httpGet = httpApi.createHttpGet(context, url, params);
        RadioPublicChannelData data = null;
        try {
            // A null result means the request or parsing failed; no other failure signal reaches
            // the caller.
            data = (RadioPublicChannelData) httpApi.doHttpRequest(context, httpGet, new RadioPublicChannelParser(),
                    "UTF-8");
        } catch (IOException e) {
            logger.e("+++getRadioPublicChannel by url = " + url, e);
        } catch (Exception e) {
            logger.e("+++getRadioPublicChannel by url = " + url, e);
        }
        return data;
    }

    /**
     * Uses a caller url, so it keeps the empty-url guard that the two radio methods above leave
     * out.
     */
    public RadioArtistChannelData getRadioArtistChannel(String url, HashMap<String, String> params) {
        RadioArtistChannelData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            RadioArtistChannelParser parser = new RadioArtistChannelParser();
            try {
                data = (RadioArtistChannelData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getRadioArtistChannel by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getRadioArtistChannel by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Returns the parsed suggestions, or null on an empty url or any error.
     */
    public SearchSuggestionData getSearchSuggestion(String url, HashMap<String, String> params) {
        SearchSuggestionData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            SearchSuggestionDataParser parser = new SearchSuggestionDataParser();
            try {
                data = (SearchSuggestionData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getSearchResult by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getSearchResult by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Returns the single object built by PersonPhotoListParser, or null on an empty url or any
     * error.
     */
    public PersonPhotoListItemData getPersonPhotoList(String url, HashMap<String, String> params) {
        PersonPhotoListItemData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            HttpGet httpGet = httpApi.createHttpGet(context, url, params);
            PersonPhotoListParser parser = new PersonPhotoListParser();
            try {
                data = (PersonPhotoListItemData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getRadioPersonalChannel by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getRadioPersonalChannel by url = " + url, e);
            }
        }
        return data;
    }

    /**
     * Takes no params, so any query values must already be part of url.
     */
    public HDSongListData getHDSongList(String url) {
        HDSongListData data = null;
        if (!StringUtils.isEmpty(url)) {
            createHttpApi();
            // Passes null params, matching getTopListDesc and getRadioList.
            HttpGet httpGet = httpApi.createHttpGet(context, url, null);
            HDSongListParser parser = new HDSongListParser();
            try {
                data = (HDSongListData) httpApi.doHttpRequest(context, httpGet, parser, "UTF-8");
            } catch (IOException e) {
                logger.e("+++getHDSongList by url = " + url, e);
            } catch (Exception e) {
                logger.e("+++getHDSongList by url = " + url, e);
            }
        }
        // Null when url was empty or the request, parse or cast failed; callers cannot tell these
        // cases apart from the return value alone.
        return data;
    }

}
