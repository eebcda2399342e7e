/*
 * Walks from the home feed into an article, taps its photo strip, and checks the picture browser
 * that tap asks for. Each click queues an intent that AppHost.next() takes and AppHost.start()
 * turns into a running screen, so clicks and next() calls must alternate in this order. Once the
 * picture has loaded, a drag has to change the photo's image matrix. The download button then has
 * to toast success, hide itself and insert a row into the external MediaStore images table.
 */
package com.baidu.hi.blog.activity.app;

import static com.baidu.hi.blog.activity.app.HomeActivityTest.feed;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * A picture of an article opened in the picture browser, dragged, and saved to the gallery.
 */
@RunWith(BlogTestRunner.class)
public class ImageBrowserTest {

	@Test
	public void opensAnArticlesPictureDragsItAndSavesIt() throws Exception {
		BlogServer.start();
		ListView feed = feed(home());
		// Header count minus first visible position is the child index of the first article row
		// among the visible children. For example, with one header and nothing scrolled, this is 1
		// - 0 = 1.
		feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).performClick();
		Blog blog = (Blog) AppHost.start(AppHost.next());
		// The photo strip exists only after the article has loaded, so touching it earlier would
		// find no view.
		AppHost.until(() -> blog.findViewById(R.id.photoFlow) != null);
		touch(blog.findViewById(R.id.photoFlow), 0, 0, 0);
		Intent intent = AppHost.next();
		assertEquals("http://hiphotos.baidu.com/gardener/pic/item/garden_morning.jpg", intent.getStringExtra("img_url"));
		ImageBrowser browser = (ImageBrowser) AppHost.start(intent);
		ImageView photo = (ImageView) browser.findViewById(R.id.photo1);
		// The imgWidth tag shows that the picture has been measured. A drag before that point
		// would have no image to move.
		AppHost.until(() -> photo.getTag(R.id.imgWidth) != null);

		// A copy is taken so that the value from before the drag cannot change along with the
		// view's matrix.
		Matrix before = new Matrix(photo.getImageMatrix());
		// Drags from the origin by 40 across and 30 down.
		touch(photo, 0, 40, 30);
		assertNotEquals(before, photo.getImageMatrix());

		View save = browser.findViewById(R.id.downloadBtn);
		save.performClick();
		assertEquals(browser.getString(R.string.download_image_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, save.getVisibility());
		assertTrue(shadowOf(browser.getContentResolver()).getInsertStatements().stream()
				.anyMatch(insert -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())));
	}

	/** A touch down at (x, y), moved by (dx, dy) when either is not 0, and up. */
	private static void touch(View view, float x, float dx, float dy) {
		// All three events share one down time, so the view reads them as one gesture. Their event
		// times are 0, 50 and 100 ms after it.
		long time = SystemClock.uptimeMillis();
		// The y argument is also x, so the touch starts at (x, x). Both callers pass 0, which
		// makes this (0, 0).
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, x, 0));
		// With dx and dy both 0, only down and up are sent. The photo strip takes that as a tap.
		if (dx != 0 || dy != 0) {
			// For the drag above this is (0 + 40, 0 + 30) = (40, 30), and the up event lands at
			// the same point.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, x + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, x + dy, 0));
	}
}
