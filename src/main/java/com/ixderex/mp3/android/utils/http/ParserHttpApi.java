package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * GET requests whose reply body is read by a parser into its type.
 */
public class ParserHttpApi extends AbstractHttpApi {

    /**
     * Every caller passes "1" as the version; nothing here depends on it.
     */
    public ParserHttpApi(DefaultHttpClient httpClient, String version) {
        super(httpClient);
    }

    /**
     * The url ends with its "?", so the params string follows it, with the access token that
     * OAuthHelper holds; null params and no token leave the url as it is.
     */
    public HttpGet createHttpGet(Context context, String url, HashMap<String, String> params) {
        String token = OAuthHelper.getAccessToken(context);
        if (token != null) {
            // The caller's map is copied before the token goes in, so a map the caller reuses
            // never gains an access_token entry.
            params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
            params.put("access_token", token);
        }
        return new HttpGet(url + buildParamsString(params));
    }

    /**
     * A status other than 200 fails with IOException, a body the parser cannot read with
     * ParserException.
     */
    public BaseObject doHttpRequest(Context context, HttpGet httpGet, Parser<? extends BaseObject> parser,
            String charset) throws IOException, ParserException {
        HttpResponse response = mHttpClient.execute(httpGet);
        int status = response.getStatusLine().getStatusCode();
        // The body is read before the status check, so the entity is consumed on every path,
        // failures included. A reply without an entity gives a null body.
        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), charset);
        if (status != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + status + " for " + httpGet.getURI());
        }
        // A null body fails here with ParserException, not NullPointerException.
        return parser.parse(body);
    }
}
