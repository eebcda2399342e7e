package com.ixderex.mp3.android.utils.oauth;

import android.content.Context;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The music open API's credentials for the music layer's requests: the app's key and the access
 * token that the app gets with it (OAuth 2.0 client credentials). Until the app hands a key in,
 * the key is empty and there is no token.
 */
public class OAuthHelper {
    private static final MyLogger logger = MyLogger.getLogger("OAuthHelper");

    private static final String TOKEN_URL = "http://openapi.baidu.com/oauth/2.0/token";

    /**
     * The key stays empty until requestAccessToken sets it.
     */
    private static String appKey = "";
    private static String accessToken;
    private static long expireTime;

    public static String getAppKey(Context context) {
        return appKey;
    }

    /**
     * The token held, or null when there is none or it has expired.
     */
    public static synchronized String getAccessToken(Context context) {
        // expireTime starts at 0, so until a token has arrived this is false and null is returned.
        return System.currentTimeMillis() < expireTime ? accessToken : null;
    }

    /**
     * Asks the token endpoint for a token with the app's key, secret and scope, on the calling
     * thread, and keeps it; returns whether one came.
     */
    public static boolean requestAccessToken(Context context, String key, String secret, String scope) {
        // The key is kept even when the request below fails or is refused.
        appKey = key;
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("grant_type", "client_credentials"));
        form.add(new BasicNameValuePair("client_id", key));
        form.add(new BasicNameValuePair("client_secret", secret));
        form.add(new BasicNameValuePair("scope", scope));
        try {
            HttpPost post = new HttpPost(TOKEN_URL);
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = AbstractHttpApi.createHttpClientSimple(context).execute(post);
            JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            // A refusal leaves the token already held, and its expiry, untouched.
            if (!reply.has("access_token")) {
                logger.e("+++requestAccessToken refused: " + reply);
                return false;
            }
            // The token and its expiry change together under the class lock that getAccessToken
            // takes. A reader never sees a new token with the old expiry.
            synchronized (OAuthHelper.class) {
                accessToken = reply.getString("access_token");
                // expires_in is in seconds, so 3600 puts expiry 3,600,000 ms ahead. A missing
                // expires_in gives 0, and the token counts as expired at once.
                expireTime = System.currentTimeMillis() + reply.optLong("expires_in") * 1000;
            }
            return true;
        } catch (Exception e) {
            // Network failures and non-JSON replies end here, and the held token is kept.
            logger.e("+++requestAccessToken by url = " + TOKEN_URL, e);
            return false;
        }
    }
}
