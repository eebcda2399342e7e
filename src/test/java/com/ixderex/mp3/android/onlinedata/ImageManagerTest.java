package com.ixderex.mp3.android.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.MusicApiServer;

/**
 * Pictures rendered into views through ImageManager, fetched from the music open API stand-in's
 * file host.
 */
@RunWith(BlogTestRunner.class)
public class ImageManagerTest {

    private static final String COVER = "http://music.example/pic/album/2003_500.jpg";

    private Context context;

    @Before
    public void setUp() throws Exception {
        MusicApiServer.start();
        context = RuntimeEnvironment.getApplication();
        ImageManager.init(context);
    }

    @Test
    public void aPictureIsFetchedOnceThenServedFromTheCaches() throws Exception {
        int asked = MusicApiServer.requests("/pic/album/2003_500.jpg");

        ImageView first = new ImageView(context);
        ImageManager.render(COVER, first, 100, 100, 0, false, true, ImageManager.TYPE_DEFAULT_IMAGE);
        assertEquals(R.drawable.default_pic, shadowOf(first.getDrawable()).getCreatedFromResId());
        Bitmap shown = rendered(first);
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());

        ImageView again = new ImageView(context);
        ImageManager.render(COVER, again, 100, 100, 0, false, true, ImageManager.TYPE_DEFAULT_AVATAR);
        assertSame(shown, rendered(again));

        ImageView smaller = new ImageView(context);
        ImageManager.render(COVER, smaller, 60, 0, 0, false, true, ImageManager.TYPE_NONE);
        assertEquals(60, rendered(smaller).getWidth());
        assertEquals(asked + 1, MusicApiServer.requests("/pic/album/2003_500.jpg"));
    }

    @Test
    public void morePicturesAskedAtOnceThanTheLoadersHoldAreAllShown() throws Exception {
        ImageView[] views = new ImageView[30];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(context);
            ImageManager.render("http://music.example/pic/album/2003_" + (101 + i) + ".jpg", views[i], 100, 100, 0, false, true, ImageManager.TYPE_DEFAULT_IMAGE);
        }
        for (ImageView view : views) {
            assertEquals(100, rendered(view).getWidth());
        }
    }

    /** The picture the view shows once its placeholder is replaced. */
    private static Bitmap rendered(ImageView view) throws InterruptedException {
        for (int i = 0; i < 1000 && (view.getDrawable() == null || shadowOf(view.getDrawable()).getCreatedFromResId() > 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
