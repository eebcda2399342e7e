/*
 * Collects the strings of "suggestion_list" into a SearchSuggestionData in array order, skipping
 * JSON nulls and empty strings.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestionDataParser extends Parser<SearchSuggestionData> {

    @Override
    public SearchSuggestionData parseInner(JSONObject data) throws ParserException {
        SearchSuggestionData suggestionData = new SearchSuggestionData();
        try {
            JSONArray suggestionList = data.optJSONArray("suggestion_list");
            // If "suggestion_list" is missing or not an array, optJSONArray returns null, this
            // call throws, and the catch turns it into a ParserException with a fixed message.
            int length = suggestionList.length();
            for (int i = 0; i < length; i++) {
                // Entries that are JSON null or empty are skipped, so ["a", null, ""] adds only
                // "a".
                if (!suggestionList.isNull(i)
                        && !StringUtils.isEmpty(suggestionList.getString(i))) {
                    suggestionData.addItem(suggestionList.getString(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ParserException("parse json error");
        }
        return suggestionData;
    }

}
