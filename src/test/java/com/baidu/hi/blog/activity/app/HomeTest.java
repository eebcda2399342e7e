/*
 * Tests the Home activity opened by Constant.HOME_INTENT after AccountTest.logIn, with a
 * BlogServer started first. The main test checks that the message service is started, the feed
 * fills its first page, the slide menus open by their labels as frames are drawn, and followers
 * then fans load on the right. Two shorter tests cover back over the guide and pulling up on an
 * empty feed.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Friend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The older home screen, reached by its action once signed in: the same friends' feed, the left
 * menu, and followers and fans on the right.
 */
@RunWith(BlogTestRunner.class)
public class HomeTest {

	@Test
	public void showsFriendsFeedAndFollowersAndFans() throws Exception {
		BlogServer.start();
		AccountTest.logIn("blogtester", "secret123");
		Home home = (Home) AppHost.start(new Intent(Constant.HOME_INTENT));
		// Opening home starts the message service; its intent is the first started service queued.
		assertEquals(Constant.MESSAGE_SERVICE_INTENT,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		ListView feed = ((PullToRefreshListView) home.findViewById(android.R.id.list)).getRefreshableView();
		AppHost.until(() -> rows(feed) == Constant.FEED_PAGE_NUMBER);
		// Post 1024 heads the feed once the first page is in.
		assertEquals(1024L, ((Feed) feed.getItemAtPosition(feed.getHeaderViewsCount())).id);

		home.findViewById(R.id.leftLabel).performClick();
		// The menu only slides while frames are drawn, so frames run after each label click.
		frames(home);
		assertTrue(home.findViewById(R.id.leftMenu).isShown());
		// A scroll of 0 means the slide view has moved fully to the left menu.
		assertEquals(0, home.findViewById(R.id.beautySlideView).getScrollX());
		// The second click closes the left menu before the right one is opened.
		home.findViewById(R.id.leftLabel).performClick();
		frames(home);

		home.findViewById(R.id.rightLabel).performClick();
		frames(home);
		View right = home.findViewById(R.id.rightMenu);
		assertTrue(right.isShown());
		ListView followers = (ListView) right.findViewById(R.id.followerListView);
		AppHost.until(() -> rows(followers) == Constant.FRIEND_PAGE_NUMBER);
		assertEquals("coder", ((Friend) followers.getItemAtPosition(0)).user.name);
		right.findViewById(R.id.fansBtn).performClick();
		ListView fans = (ListView) right.findViewById(R.id.fansListView);
		AppHost.until(() -> rows(fans) == 3);
		assertEquals("painter", ((Friend) fans.getItemAtPosition(0)).user.name);
	}

	@Test
	public void backOverTheFirstRunGuideAsksToPressAgainToExit() throws Exception {
		BlogServer.start();
		AccountTest.logIn("blogtester", "secret123");
		((BlogApplication) RuntimeEnvironment.getApplication()).getAppSettings().setGuideState(true);
		Home home = (Home) AppHost.start(new Intent(Constant.HOME_INTENT));
		HomeActivityTest.pressBack(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void pullUpOnAnEmptyFeedEndsItsSpinner() throws Exception {
		BlogServer.start().posts.clear();
		AccountTest.logIn("blogtester", "secret123");
		Home home = (Home) AppHost.start(new Intent(Constant.HOME_INTENT));
		PullToRefreshListView view = (PullToRefreshListView) home.findViewById(android.R.id.list);
		AppHost.until(() -> !view.isRefreshing());
		HomeActivityTest.pull(view, false);
		// Gives the pull half a second; with no posts there is no page to load, so the spinner
		// must be off.
		AppHost.next(500);
		assertFalse(view.isRefreshing());
	}

	private static int rows(ListView list) {
		// Zero before an adapter is set, otherwise the count minus header and footer rows: 12 with
		// one header and one footer gives 10.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Half a second of frames, drawn as a device draws them: the slide menu scrolls as it is drawn
	 * (HorizontalScrollView.smoothScrollTo).
	 */
	private static void frames(Home home) {
		View screen = home.getWindow().getDecorView();
		// A bitmap the size of the window's decor view, so the whole screen can be drawn into it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms each, about half a second.
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}
}
