/*
 * Maps one photo JSON object to a PersonPhotoItemData, copying the author, the picture link and
 * its size; PersonPhotoListParser runs it for each entry of "photolist".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class PersonPhotoItemDataParser extends Parser<PersonPhotoItemData> {

    @Override
    public PersonPhotoItemData parseInner(JSONObject data)
            throws ParserException {
        try {
            PersonPhotoItemData personPhotoItemData = new PersonPhotoItemData();
            personPhotoItemData.mAuthor = data.optString("author");
            personPhotoItemData.mPicUrl = data.optString("pic");
            // Width and height stay strings as sent under "sizew" and "sizeh"; missing keys give
            // "" and nothing is parsed as a number here.
            personPhotoItemData.mWidth = data.optString("sizew");
            personPhotoItemData.mHeight = data.optString("sizeh");
            return personPhotoItemData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
