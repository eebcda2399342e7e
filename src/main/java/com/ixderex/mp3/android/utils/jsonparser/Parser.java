package com.ixderex.mp3.android.utils.jsonparser;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one JSON object into a T; subclasses map the fields in parseInner.
 */
public abstract class Parser<T extends BaseObject> {

    public abstract T parseInner(JSONObject object) throws ParserException;

    /**
     * Text that is not a JSON object fails with ParserException.
     */
    public T parse(String text) throws ParserException {
        // This check keeps a missing body, as a reply without an entity gives, from reaching the
        // JSONObject constructor.
        if (text == null) {
            throw new ParserException("no content to parse");
        }
        try {
            // Only JSONException is wrapped; a ParserException thrown by parseInner passes through
            // as it is.
            return parseInner(new JSONObject(text));
        } catch (JSONException e) {
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
