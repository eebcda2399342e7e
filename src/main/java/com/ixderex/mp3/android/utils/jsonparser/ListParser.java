package com.ixderex.mp3.android.utils.jsonparser;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Reads every element of a JSON array with one item parser.
 */
public class ListParser<T extends BaseObject> {

    /**
     * A null array, as optJSONArray gives for a missing key, yields an empty list. An element that
     * is not an object fails the whole list.
     */
    public <E extends T> ArrayList<E> parseJsonObjectArray(JSONArray array, Parser<E> parser)
            throws ParserException {
        ArrayList<E> items = new ArrayList<E>();
        // The result is never null, so callers can iterate it at once.
        if (array == null) {
            return items;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException on a non-object element. The items read so
                // far are dropped along with the list.
                items.add(parser.parseInner(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParserException(e.getLocalizedMessage());
        }
        return items;
    }
}
