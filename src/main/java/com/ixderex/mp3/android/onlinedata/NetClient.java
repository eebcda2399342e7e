package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plain GET requests of the image loader.
 */
public class NetClient {

    /**
     * The body of the url's reply; a status other than 200 fails with IOException. The caller
     * closes the stream.
     */
    public static InputStream getStreamFromUrl(Context context, String url) throws Exception {
        HttpResponse response = AbstractHttpApi.createHttpClientSimple(context).execute(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK || response.getEntity() == null) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return response.getEntity().getContent();
    }
}
