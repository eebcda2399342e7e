/*
 * Fetches one song's details from the song info endpoint through its own HTTP client and parses
 * the JSON reply with SongDetailParser2 into a SongDetailInfo. getSongDetail rejects negative ids.
 * requestSongDetail builds the GET with a songid parameter and turns any failure into null. The
 * nested types hold the parsed fields as raw strings.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class SongDetailLoader {
    private static final MyLogger logger = MyLogger.getLogger("OnlineSongDetail");
	/**
	 * Field initializers run before the constructor body, so this client already exists when the
	 * constructor wraps it in httpApi.
	 */
	private final DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
    Context context;
    private ParserHttpApi httpApi;

    public SongDetailLoader(Context context) {
        this.context = context;
        httpApi = new ParserHttpApi(httpClient, "1");
    }

    public final SongDetailInfo getSongDetail(long songId) {
        if (songId < 0) return null;

        String url = "http://openapi.baidu.com/rest/2.0/music/song/info?";
        return requestSongDetail(url, songId);
    }

    private SongDetailInfo requestSongDetail(String url, long songId) {
        // With the fixed URL from getSongDetail, only a null httpApi would trigger this guard.
        if (StringUtils.isEmpty(url) || httpApi == null) return null;

        SongDetailInfo songDetail = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", Long.toString(songId));
        HttpGet httpGet = httpApi.createHttpGet(context, url, params);
        logger.i("song detail request:" + url);

        try {
        	// The parser's parseInner yields a SongDetailInfo, which makes this cast hold; IO and
        	// any other failures are logged and end as null.
        	songDetail = (SongDetailInfo) httpApi.doHttpRequest(context, httpGet, new SongDetailParser2(), "UTF-8");
        } catch (IOException e) {
            Log.e("com.ixderex.mp3.android.download.OnlineSongDetail", "+++getSongDetail by url = " + url, e);
            songDetail = null;
        } catch (Exception e) {
            Log.e("com.ixderex.mp3.android.download.OnlineSongDetail", "+++getSongDetail by url = " + url, e);
            songDetail = null;
        }
        return songDetail;
    }

    static final class SongFileInfo extends BaseObject {
        public String bitrate;
        public String extension;
        public String isUditionUrl;
        public String link;
        public String size;

        public SongFileInfo() {
        }
    }

    /**
     * urls starts as an empty list, so a reply without a songurl block still gives a non-null
     * getUrls.
     */
    public static final class SongDetailInfo extends BaseObject {
        public String albumId;
        public String albumTitle;
        public String author;
        public String copyType;
        
        public String fileDuration;
        public String lyricLink;
        public String picBig;
        public String picSmall;
        public String publishTime;
        public String songId;
        
        public String tingUid;
        public String title;
        public List<SongDetailLoader.SongFileInfo> urls;

        public SongDetailInfo() {
        	urls = new ArrayList<SongDetailLoader.SongFileInfo>();
        }

		public final List<SongDetailLoader.SongFileInfo> getUrls() {
			return urls;
		}

		public final void setUrls(List<SongDetailLoader.SongFileInfo> urls) {
			this.urls = urls;
		}
    }
}
