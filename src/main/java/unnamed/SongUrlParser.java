/*
 * Maps one element of a song's url array to a SongDetailLoader.SongFileInfo, copying five file
 * fields as strings.
 */
package unnamed;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONObject;

final class SongUrlParser
extends Parser {
    /**
     * optString turns missing keys into empty strings, so an element with no file fields still
     * yields an object; any other failure becomes a ParserException.
     */
    private static SongDetailLoader.SongFileInfo parseSongUrl(JSONObject jsonObject) throws ParserException {
        try {
            SongDetailLoader.SongFileInfo songFileInfo = new SongDetailLoader.SongFileInfo();
            songFileInfo.bitrate = jsonObject.optString("file_bitrate");
            songFileInfo.link = jsonObject.optString("file_link");
            songFileInfo.extension = jsonObject.optString("file_extension");
            songFileInfo.size = jsonObject.optString("file_size");
            songFileInfo.isUditionUrl = jsonObject.optString("is_udition_url");
            return songFileInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

    @Override
    public final BaseObject parseInner(JSONObject jsonObject) throws ParserException {
    	return SongUrlParser.parseSongUrl(jsonObject);
    }
}
