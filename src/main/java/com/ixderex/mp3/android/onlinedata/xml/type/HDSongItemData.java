/*
 * Plain holder whose snake_case public fields are set directly; every value, including the ids, is
 * a String.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One high-quality song.
 */
public class HDSongItemData extends BaseObject {

    public String song_id;
    public String song_title;
    public String artist_id;
    public String artist;
    public String album_id;
    public String album_title;
}
