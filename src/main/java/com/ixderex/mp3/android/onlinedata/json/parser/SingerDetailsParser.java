/*
 * Copies a singer's profile object into SingerDetails: fifteen fields, all read as strings with
 * optString, so a missing key leaves that field "" and never fails the parse.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SingerDetailsParser extends Parser<SingerDetails> {

    @Override
    public SingerDetails parseInner(JSONObject data) throws ParserException {
        try {
            SingerDetails details = new SingerDetails();
            details.mTingUid = data.optString("ting_uid");
            details.mName = data.optString("name");
            details.mArea = data.optString("area");
            details.mCountry = data.optString("country");
            details.mCompany = data.optString("company");
            // The avatar keys land in fields named for images, and "constellation" maps to
            // mSingerStar and "stature" to mHeight; key and field names differ, so check both when
            // renaming.
            details.mImageMiddle = data.optString("avatar_middle");
            details.mImageSmall = data.optString("avatar_small");
            // Totals stay strings, e.g. "25", and are not checked.
            details.mAlbumsTotal = data.optString("albums_total");
            details.mSongsTotal = data.optString("songs_total");
            details.mSingerStar = data.optString("constellation");
            details.mSingerBirth = data.optString("birth");
            details.mIntro = data.optString("intro");
            details.mHeight = data.optString("stature");
            details.mWeight = data.optString("weight");
            details.mBloodType = data.optString("bloodtype");
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
