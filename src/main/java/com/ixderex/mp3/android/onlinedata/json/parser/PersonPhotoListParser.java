/*
 * Wraps a "photolist" array into a PersonPhotoListItemData, handing each element to
 * PersonPhotoItemDataParser through ListParser; no other key of the object is read.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonPhotoListParser extends Parser<PersonPhotoListItemData> {

    @Override
    public PersonPhotoListItemData parseInner(JSONObject data)
            throws ParserException {
        try {
            PersonPhotoListItemData personPhotoListItemData = new PersonPhotoListItemData();
            // optJSONArray yields null when "photolist" is absent or not an array, and that null
            // is passed straight to ListParser.
            JSONArray jArray = data.optJSONArray("photolist");
            ListParser<PersonPhotoItemData> listParser = new ListParser<PersonPhotoItemData>();
            personPhotoListItemData.setItems(listParser.parseJsonObjectArray(
                    jArray, new PersonPhotoItemDataParser()));
            return personPhotoListItemData;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any element ends the whole parse, so no partial list is returned.
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
