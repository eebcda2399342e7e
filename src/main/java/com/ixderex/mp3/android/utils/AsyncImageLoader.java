/*
 * Loads remote images off the UI thread and hands them back through a Handler created on the
 * calling thread. loadDrawable checks a static URL-keyed cache of soft references first, then
 * starts one worker thread per URL, with loadingUrls dropping repeat requests while a download
 * runs. The worker downloads through the static loadImageFromUrl, tries once more on null, stores
 * the result, clears the in-flight mark and posts the drawable to the callback. loadBitmap follows
 * the same thread-then-Handler path but stores a Bitmap in the public picture field and announces
 * it with a "bitmap_ready" broadcast instead of a callback.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {
    private static MyLogger logger = MyLogger.getLogger("AsyncImageLoader");
    /**
     * Static, so every instance shares it; soft references let the garbage collector drop
     * drawables under memory pressure, and the map is emptied outright once it grows past 200
     * entries.
     */
    private static HashMap<String, SoftReference<Drawable>> drawableCache =  new HashMap<String, SoftReference<Drawable>>();
    /**
     * Written on the Handler thread by loadBitmap just before the "bitmap_ready" broadcast;
     * recyleBitmap frees it and sets it back to null.
     */
    public Bitmap picture = null;
    private Context context = null;

    /**
     * Per-instance set of URLs whose worker thread has not finished yet; guarded by its own lock,
     * separate from the cache lock.
     */
    private ArrayList<String> loadingUrls = new ArrayList<String>();
    
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public AsyncImageLoader(Context aContext) {
        this.context = aContext;
    }

    /**
     * Returns the cached drawable, calling the callback synchronously as well, or returns null and
     * calls the callback later on the thread that made the call; the no-argument Handler below
     * binds to that thread's Looper, so the caller needs one.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        SoftReference<Drawable> softReference;
        synchronized (drawableCache) {
            softReference = drawableCache.get(imageUrl);
        }
        // A missing entry, a cleared soft reference or a cached null from a failed download all
        // count as a miss, so a failed URL is fetched again on the next call.
        if (softReference != null) {
            Drawable draw = softReference.get();
            if (draw != null) {
                logger.d("get the cathe");
                imageCallback.imageLoaded(draw, imageUrl);
                return draw;
            }
        }
        // A second request for a URL already loading returns null and its callback is never
        // called; only the first caller is notified.
        synchronized (loadingUrls) {
            if (loadingUrls.contains(imageUrl)) {
               return null;
            } else {
               loadingUrls.add(imageUrl);
            }
        }
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(context, imageUrl);
                logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl + ",image is null?" + (drawable == null));
                // One retry: a null from the first attempt triggers exactly one more download
                // before the result, possibly still null, is cached.
                if (drawable == null) {
                    drawable = loadImageFromUrl(context, imageUrl);
                }
                synchronized (drawableCache) {
                    drawableCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    int size = drawableCache.size();
                    // The check runs after the put, so the 201st entry empties the whole cache,
                    // including the entry just added.
                    if (size > 200){
                        drawableCache.clear();
                    }
                }
                // The in-flight mark is cleared before the message is posted, so a callback that
                // asks for the same URL again starts a new download instead of being dropped.
                synchronized (loadingUrls) {
                    loadingUrls.remove(imageUrl);
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }
    
    /**
     * Skips the cache lookup but still writes the result into the shared cache, so a later
     * loadDrawable for the same URL can be served from memory.
     */
    public Drawable loadDrawableNoCache(final String imageUrl, final ImageCallback imageCallback) {
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        synchronized (loadingUrls) {
            if (loadingUrls.contains(imageUrl)) {
               return null;
            } else {
               loadingUrls.add(imageUrl);
            }
        }
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(context, imageUrl);
                logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl + ",image is null?" + (drawable == null));
                if (drawable == null) {
                    drawable = loadImageFromUrl(context, imageUrl);
                }
                synchronized (drawableCache) {
                    drawableCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    int size = drawableCache.size();
                    if (size > 200){
                        drawableCache.clear();
                    }
                }
                synchronized (loadingUrls) {
                    loadingUrls.remove(imageUrl);
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * Blocking download meant for worker threads; any exception gives null, and a status other
     * than 200 leaves the stream null, for which BitmapFactory.decodeStream returns null.
     */
    public static Bitmap loadImagFromUrl(Context context, String url) {
        DefaultHttpClient httpClient = null;
        httpClient = AbstractHttpApi.createHttpClientSimple(context);
        InputStream i = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpResponse resp = httpClient.execute(httpRequest);
            int responseCode = resp.getStatusLine().getStatusCode();
            if (200 == responseCode) {
                HttpEntity entity = resp.getEntity();
                i = entity.getContent();
            }
            logger.d("+++loadImageFromUrl,url:" + url);
        }catch (MalformedURLException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        } catch (IOException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        } catch (Exception e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        }
        return BitmapFactory.decodeStream(i);
    }
    
    /**
     * Frees the bitmap loaded by loadBitmap; receivers of "bitmap_ready" should be done with
     * picture before this runs.
     */
    public void recyleBitmap() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }
    
    /**
     * Uses no cache and no in-flight check, always returns null, and delivers its result only
     * through the picture field and the "bitmap_ready" broadcast sent via context.
     */
    public Bitmap loadBitmap(final String imageUrl) {
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
       final Handler handler = new Handler() {

           @Override
           public void handleMessage(Message message) {
               picture = (Bitmap) message.obj;

               Intent it = new Intent("bitmap_ready");
               context.sendBroadcast(it);
           }
       };
       new Thread() {
           @Override
           public void run() {
               Bitmap drawable = loadImagFromUrl(context, imageUrl);
               Log.e("AsyncImageLoader","+++loadImageFromUrl,imageUrl:" + imageUrl + ",image is null?" + (drawable == null));
               if (drawable == null) {
                   drawable = loadImagFromUrl(context, imageUrl);
               }
               Message message = handler.obtainMessage(0, drawable);
               handler.sendMessage(message);
           }
       }.start();
       return null;
   }


    
    /**
     * Same request path as loadImagFromUrl, but the body is turned into a Drawable by
     * Drawable.createFromStream; with a non-200 status the stream passed on stays null.
     */
    public static Drawable loadImageFromUrl(Context context, String url) {
        DefaultHttpClient httpClient = null;
        httpClient = AbstractHttpApi.createHttpClientSimple(context);
        InputStream i = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpResponse resp = httpClient.execute(httpRequest);
            int responseCode = resp.getStatusLine().getStatusCode();
            if (200 == responseCode) {
                HttpEntity entity = resp.getEntity();
                i = entity.getContent();
            }
            logger.d("+++loadImageFromUrl,url:" + url);
        }catch (MalformedURLException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        } catch (IOException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        } catch (Exception e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return null;
        }
        Drawable d = Drawable.createFromStream(i, "src");
        return d;
    }
}
