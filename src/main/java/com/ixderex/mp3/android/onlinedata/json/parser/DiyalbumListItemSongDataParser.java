/*
 * Fills one DiyalbumLisItemSongData from a song entry, copying twenty string fields: identifiers,
 * artist and album names, images, lyric link, duration and publishing details. Every value comes
 * from optString, so absent keys give empty strings and numbers are stored as their text. It
 * follows the same pattern as the other item parsers: a fresh object on each call, with any
 * exception printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.DiyalbumLisItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class DiyalbumListItemSongDataParser extends
        Parser<DiyalbumLisItemSongData> {

    @Override
    public DiyalbumLisItemSongData parseInner(JSONObject object)
            throws ParserException {
        DiyalbumLisItemSongData data = null;
        try {
            data = new DiyalbumLisItemSongData();
            data.mSongId = object.optString("song_id");
            data.mTitle = object.optString("title");
            data.mTingUid = object.optString("ting_uid");
            data.mAuthor = object.optString("author");
            data.mAlbumId = object.optString("album_id");
            data.mAlbumTitle = object.optString("album_title");
            data.mLanguage = object.optString("language");
            data.mPicBig = object.optString("pic_big");
            data.mPicSmall = object.optString("pic_small");
            data.mCountry = object.optString("country");
            data.mCompose = object.optString("compose");
            data.mSongWriting = object.optString("songwriting");
            data.mArea = object.optString("area");
            data.mPublishTime = object.optString("publishtime");
            // file_duration is kept as text, so a numeric 245 becomes "245"; turning it into a
            // number is left to whoever reads the field.
            data.mFileDuration = object.optString("file_duration");
            data.mAlbumNo = object.optString("album_no");
            data.mLrcLink = object.optString("lrclink");
            // The JSON key is the plural "versions" while the field is singular; the value is
            // copied as one string.
            data.mVersion = object.optString("versions");
            data.mSongDesc = object.optString("song_desc");
            data.mSongCopyType = object.optString("copy_type");
            
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
