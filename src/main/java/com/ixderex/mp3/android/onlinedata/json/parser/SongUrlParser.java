/*
 * Maps one entry of the "songurl" "url" array to a SongUrlDetail, copying six file fields as
 * strings; SongDetailParser applies it to every entry.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SongUrlParser extends Parser<SongUrlDetail> {

    @Override
    public SongUrlDetail parseInner(JSONObject data) throws ParserException {
        try {
            SongUrlDetail detail = new SongUrlDetail();
            // Bitrate, size and duration stay unparsed strings, and a missing key gives "" rather
            // than a default number.
            detail.mFileBitrate = data.optString("file_bitrate");
            detail.mFileLink = data.optString("file_link");
            detail.mFileExt = data.optString("file_extension");
            detail.mFileSize = data.optString("file_size");
            detail.mIsUditionUrl = data.optString("is_udition_url");
            detail.mFileDuration = data.optString("file_duration");
            return detail;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
