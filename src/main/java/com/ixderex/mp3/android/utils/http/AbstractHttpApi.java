package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP clients and query strings of the music layer. The clients take the JVM's proxy settings
 * (http.proxyHost, http.proxyPort), as the platform's own client does.
 */
public abstract class AbstractHttpApi {

    /**
     * 30 s, applied both to connecting and to each socket read.
     */
    private static final int TIMEOUT = 30 * 1000;

    protected final DefaultHttpClient mHttpClient;

    protected AbstractHttpApi(DefaultHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new SystemDefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        // This limit applies to each read, not to the whole response, so a slow reply can take
        // longer than 30 s in total.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return client;
    }

    /**
     * The same client for the callers that hold a context; the context may still be null.
     */
    public static DefaultHttpClient createHttpClientSimple(Context context) {
        return createHttpClient();
    }

    /**
     * "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8; null or no params give "".
     */
    public static String buildParamsString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // The order follows HashMap iteration, not insertion, so callers must not rely on the
            // order of the parameters.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null key makes URLEncoder throw a NullPointerException, which is not caught
                // here. Spaces become "+", so {q="a b"} gives "q=a+b".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value still writes the key and "="; for example, {a=null} gives "a=".
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this is not expected to happen; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
