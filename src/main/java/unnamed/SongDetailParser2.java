/*
 * Parses a song info JSON reply into a SongDetailLoader.SongDetailInfo. The optional songurl.url
 * array becomes a list of SongFileInfo through ListParser and SongUrlParser, and the optional
 * songinfo object fills the metadata strings.
 */
package unnamed;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SongDetailParser2
extends Parser {
    private final boolean enabled = false;
    private final String tag = "SongDetailParser";


    /**
     * When songurl is present, its url array is required, so a missing one throws and is rethrown
     * as ParserException. songinfo fields use optString, so absent keys become empty strings, and
     * a missing songinfo leaves every field null.
     */
    private static SongDetailLoader.SongDetailInfo parseSongDetail(JSONObject jsonObject) throws ParserException {
        try {
            SongDetailLoader.SongDetailInfo songDetail = new SongDetailLoader.SongDetailInfo();
            if (jsonObject.has("songurl")) {
                JSONArray jsonArray = jsonObject.getJSONObject("songurl").getJSONArray("url");
                List<SongDetailLoader.SongFileInfo> urls = new ListParser().parseJsonObjectArray(jsonArray, new SongUrlParser());
                songDetail.setUrls(urls);
            }
            JSONObject songInfo = jsonObject.optJSONObject("songinfo");
            if (songInfo != null) {
            	songDetail.songId = songInfo.optString("song_id");
            	songDetail.picBig = songInfo.optString("pic_big");
            	songDetail.picSmall = songInfo.optString("pic_small");
            	songDetail.lyricLink = songInfo.optString("lrclink");
            	songDetail.tingUid = songInfo.optString("ting_uid");
            	songDetail.title = songInfo.optString("title");
            	songDetail.author = songInfo.optString("author");
            	songDetail.albumId = songInfo.optString("album_id");
            	songDetail.albumTitle = songInfo.optString("album_title");
            	songDetail.publishTime = songInfo.optString("publishtime");
            	songDetail.fileDuration = songInfo.optString("file_duration");
            	songDetail.copyType = songInfo.optString("copy_type");
            }
            return songDetail;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a JSON type mismatch, reaches callers only as a
            // ParserException carrying the original message.
            throw new ParserException(e.getLocalizedMessage());
        }
    }

    @Override
    public final BaseObject parseInner(JSONObject jsonObject) throws ParserException {
    	return SongDetailParser2.parseSongDetail(jsonObject);
    }
}
