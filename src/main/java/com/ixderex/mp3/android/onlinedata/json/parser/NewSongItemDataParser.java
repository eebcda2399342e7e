/*
 * Copies one new-song entry into NewSongItemData, reading identifiers, titles, artist data, lyric
 * link, images and copy type with optString, so absent keys give empty strings and numbers give
 * their text form. NewSongListParser calls it for each element of "song_list"; any exception is
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class NewSongItemDataParser extends Parser<NewSongItemData> {

    @Override
    public NewSongItemData parseInner(JSONObject object)
            throws ParserException {
        NewSongItemData data = null;
        try {
            data = new NewSongItemData();
            data.mSongId = object.optString("song_id");
            data.mTitle = object.optString("title");
            data.mAuthor = object.optString("author");
            data.mAlbumId = object.optString("album_id");
            data.mAlbumTitle = object.optString("album_title");
            data.mTingUid = object.optString("ting_uid");
            // This is the same "lrclink" key that LyricLinkParser reads, so both types hold the
            // link as plain text.
            data.mLrcLink = object.optString("lrclink");
            data.mPicBig = object.optString("pic_big");
            data.mPicSmall = object.optString("pic_small");
            data.mArtistId = object.optString("artist_id");
            data.mSongId = object.optString("song_id");
            data.mSongCopyType = object.optString("copy_type");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
