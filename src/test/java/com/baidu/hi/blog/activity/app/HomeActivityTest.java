package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.activity.account.LoginActivity;
import com.baidu.hi.blog.activity.fragment.FollowTagsFragment;
import com.baidu.hi.blog.activity.fragment.FriendsFragment;
import com.baidu.hi.blog.activity.fragment.HomeFragment;
import com.baidu.hi.blog.activity.fragment.MessageFragment;
import com.baidu.hi.blog.activity.fragment.PersonFragment;
import com.baidu.hi.blog.activity.fragment.SettingsFragment;
import com.baidu.hi.blog.adapter.FriendAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Friend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;
import standin.Pictures;

/**
 * The home screen's jobs, signed in through the app's own login, against the blog server stand-in:
 * blogtester follows friend and nine others, whose 24 posts make the friends' feed.
 */
@RunWith(BlogTestRunner.class)
public class HomeActivityTest {

	private BlogServer server;
	private BlogApplication app;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
		app = (BlogApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsFriendsFeedAtStart() throws Exception {
		HomeActivity home = home();
		assertEquals(Constant.MESSAGE_SERVICE_INTENT, shadowOf(app).getNextStartedService().getAction());
		ListView list = feed(home);
		assertEquals(home.getString(R.string.friend_feed), ((TextView) home.findViewById(android.R.id.title)).getText());
		assertEquals(Constant.FEED_PAGE_NUMBER, rows(list));
		for (int i = 0; i < rows(list); i++) {
			assertEquals(1024L - i, item(list, i).id);
		}
		assertEquals("园丁", item(list, 0).actor.nickname);
	}

	@Test
	public void pullDownFetchesNewerPostsAndPullUpOlderOnes() throws Exception {
		HomeActivity home = home();
		ListView list = feed(home);
		JSONObject post = new JSONObject(server.posts.get(0).toString()).put("id", 1100).put("postedTime", 1390000000);
		server.posts.add(post.put("actor", new JSONObject().put("name", "friend")));
		pull(home, true);
		AppHost.until(() -> rows(list) == 11);
		assertEquals(1100L, item(list, 0).id);
		assertEquals("friend", item(list, 0).actor.name);
		// the next ten stand in the local store: they show, and no older posts are fetched
		pull(home, false);
		assertEquals(21, rows(list));
		AppHost.next(500);
		assertEquals(21, rows(list));
		// then the store has none older: the four oldest come from the server
		pull(home, false);
		AppHost.until(() -> rows(list) == 25);
		assertEquals(1001L, item(list, 24).id);
	}

	@Test
	public void pullUpOnAnEmptyFeedEndsItsSpinner() throws Exception {
		server.posts.clear();
		HomeActivity home = home();
		PullToRefreshListView view = (PullToRefreshListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
		AppHost.until(() -> !view.isRefreshing());
		assertEquals(0, rows(view.getRefreshableView()));
		pull(view, false);
		AppHost.next(500);
		assertFalse(view.isRefreshing());
	}

	@Test
	public void notSignedInReplySendsUserBackToLogin() throws Exception {
		Intent intent = AccountTest.logIn("blogtester", "secret123");
		app.getAppSettings().setBDUSS("a-session-the-server-forgot");
		Activity home = AppHost.start(intent);
		assertEquals(LoginActivity.class.getName(), AppHost.resolve(AppHost.next()));
		assertTrue(home.isFinishing());
		assertNull(app.getAppSettings().getBDUSS());
	}

	@Test
	public void menuOpensClosesAndEachItemSwitchesContent() throws Exception {
		HomeActivity home = home();
		feed(home);
		View menu = home.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		home.findViewById(R.id.leftLabel).performClick();
		settle();
		assertTrue(home.getSlidingMenu().isBehindShowing());
		assertTrue(menu.isShown());
		assertEquals("博客测试员", ((TextView) menu.findViewById(R.id.username)).getText());
		menu.findViewById(R.id.myfriends).performClick();
		settle();
		assertFalse(menu.isShown());
		assertTrue(content(home) instanceof FriendsFragment);
		assertTrue(menu.findViewById(R.id.myfriends).isSelected());
		// the other pages show their loading view until their own content comes (later issues): the
		// menu is opened again before it settles on them
		int[] items = { R.id.homepage, R.id.subTags, R.id.settings, R.id.message };
		Class<?>[] pages = { PersonFragment.class, FollowTagsFragment.class, SettingsFragment.class, MessageFragment.class };
		for (int i = 0; i < items.length; i++) {
			home.toggle();
			settle();
			menu.findViewById(items[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(pages[i].isInstance(content(home)));
			assertTrue(content(home).getView().findViewById(R.id.fragLoadingView).isShown());
		}
		home.toggle();
		settle();
		menu.findViewById(R.id.friendTrend).performClick();
		settle();
		assertTrue(content(home) instanceof HomeFragment);
		assertEquals(Constant.FEED_PAGE_NUMBER, rows(feed(home)));
		assertFalse(home.getSlidingMenu().isBehindShowing());
	}

	@Test
	public void friendsShowFollowersAndFansWithPaging() throws Exception {
		HomeActivity home = home();
		feed(home);
		home.toggle();
		settle();
		home.findViewById(R.id.myfriends).performClick();
		settle();
		View friends = home.findViewById(R.id.content_frame);
		ListView followers = (ListView) friends.findViewById(R.id.followerListView);
		AppHost.until(() -> rows(followers) == Constant.FRIEND_PAGE_NUMBER);
		assertEquals("(10)", ((TextView) friends.findViewById(R.id.followerNum)).getText());
		assertEquals("(3)", ((TextView) friends.findViewById(R.id.fansNum)).getText());
		FriendAdapter adapter = (FriendAdapter) ((HeaderViewListAdapter) followers.getAdapter()).getWrappedAdapter();
		assertEquals(View.VISIBLE, adapter.getFooterView().getVisibility());
		adapter.getReadMoreBtn().performClick();
		AppHost.until(() -> rows(followers) == 10);
		assertEquals(View.GONE, adapter.getFooterView().getVisibility());
		assertEquals("friend", ((Friend) followers.getItemAtPosition(9)).user.name);
		friends.findViewById(R.id.fansBtn).performClick();
		ListView fans = (ListView) friends.findViewById(R.id.fansListView);
		AppHost.until(() -> rows(fans) == 3);
		assertTrue(fans.isShown());
		assertFalse(followers.isShown());
		fans.performItemClick(null, 0, 0);
		Intent person = AppHost.next();
		assertEquals(Person.class.getName(), AppHost.resolve(person));
		assertEquals("painter", ((Actor) person.getParcelableExtra("user")).name);
	}

	@Test
	public void feedRowOpensPersonByAvatarAndNameAndArticleByRow() throws Exception {
		ListView list = feed(home());
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		row.findViewById(R.id.username).performClick();
		Intent person = AppHost.next();
		assertEquals(Person.class.getName(), AppHost.resolve(person));
		assertEquals("gardener", ((Actor) person.getParcelableExtra("user")).name);
		touch(row.findViewById(R.id.portrait), 10, 10);
		assertEquals("gardener", ((Actor) AppHost.next().getParcelableExtra("user")).name);
		row.performClick();
		Intent article = AppHost.next();
		assertEquals("com.baidu.hi.blog.activity.app.Blog", AppHost.resolve(article));
		assertEquals(1024L, article.getLongExtra("id", 0));
		assertEquals(item(list, 0).object.id, article.getStringExtra("cnt_id"));
		assertEquals("/gardener", article.getStringExtra("qurl"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesInRowsAreFetchedCachedAndShown() throws Exception {
		// a device on wifi with its storage mounted: rows show pictures, and cache them
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		Intent intent = AccountTest.logIn("blogtester", "secret123");
		ListView list = feed((HomeActivity) AppHost.start(intent));
		Feed feed = item(list, 0);
		// the avatar as the server made it; the photo scaled by the resizer to the list's width
		Bitmap avatar = shown(list, R.id.portrait);
		assertEquals(100, avatar.getWidth());
		assertEquals(feed.actor.avatar.hashCode() & 0xFFFFFF, avatar.getPixel(50, 50) & 0xFFFFFF);
		int width = list.getResources().getDisplayMetrics().widthPixels;
		Bitmap photo = shown(list, R.id.photo1);
		assertEquals(width, photo.getWidth());
		assertEquals(width * 600 / 800, photo.getHeight());
		ImageManager images = app.getImageManager();
		assertTrue(images.hasImage(feed.actor.avatar, ImageManager.AVATAR_IMG));
		assertTrue(images.hasImage(ImageManager.getTimgUrl(feed.object.attachments.get(0).origin, "w" + width),
				ImageManager.MIDDLE_IMG));
		// a second screen shows them without asking the server again
		AppHost.next(500);
		int asked = Pictures.requests();
		shown(feed((HomeActivity) AppHost.start(intent)), R.id.photo1);
		assertEquals(asked, Pictures.requests());
	}

	@Test
	public void backTwiceWithinFourSecondsLeavesTheApp() throws Exception {
		HomeActivity home = home();
		feed(home);
		home.toggle();
		settle();
		pressBack(home);
		settle();
		assertFalse(home.getSlidingMenu().isBehindShowing());
		assertFalse(home.isFinishing());
		pressBack(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
		assertFalse(app.getAppSettings().getAppRunning());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> ActivityHelper.QUIT_INTENT.equals(i.getAction())));
	}

	@Test
	public void quitAndMessageBroadcastsWithoutTheAppsPermissionAreIgnored() throws Exception {
		HomeActivity home = home();
		TextView badge = (TextView) home.findViewById(R.id.msgNumView);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		Context outside = app.createPackageContext(other.packageName, 0);
		outside.sendBroadcast(new Intent(ActivityHelper.MESSAGE_INTENT)
				.putExtra("what", Constant.SERVICE_NEW_MESSAGE_CODE).putExtra("unread_msg_num", 7));
		outside.sendBroadcast(new Intent(ActivityHelper.QUIT_INTENT));
		settle();
		assertFalse("7".equals(badge.getText().toString()));
		assertFalse(home.isFinishing());
		app.sendBroadcast(new Intent(ActivityHelper.QUIT_INTENT), ActivityHelper.BROADCAST_PERMISSION);
		settle();
		assertTrue(home.isFinishing());
	}

	/** The home screen that blogtester's login opens. */
	public static HomeActivity home() throws Exception {
		return (HomeActivity) AppHost.start(AccountTest.logIn("blogtester", "secret123"));
	}

	/** The feed list once it shows a page. */
	public static ListView feed(HomeActivity home) throws Exception {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list))
				.getRefreshableView();
		AppHost.until(() -> rows(list) > 0 && list.getLastVisiblePosition() >= list.getHeaderViewsCount());
		assertTrue(home.findViewById(R.id.content_frame).findViewById(R.id.fragContentView).isShown());
		return list;
	}

	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static Feed item(ListView list, int row) {
		return (Feed) list.getItemAtPosition(list.getHeaderViewsCount() + row);
	}

	public static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the menu of a home screen that shows its feed, picks the item and returns the page it switches to. */
	public static Fragment page(HomeActivity home, int item) throws Exception {
		feed(home);
		home.toggle();
		settle();
		home.findViewById(item).performClick();
		settle();
		return content(home);
	}

	/** Lets a slide of the menu end. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The bitmap that the first row's image view shows once the loader has put it there. */
	private static Bitmap shown(ListView list, int id) throws Exception {
		AppHost.until(() -> image(list, id).getTag(R.id.imgWidth) != null);
		return ((BitmapDrawable) image(list, id).getDrawable()).getBitmap();
	}

	private static ImageView image(ListView list, int id) {
		return (ImageView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** Drags the feed list down from its top, or up from its end, far enough to refresh. */
	private static void pull(HomeActivity home, boolean down) {
		pull((PullToRefreshListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list), down);
	}

	/** Drags a pull-to-refresh list down from its top, or up from its end, far enough to refresh. */
	static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		list.setSelection(down ? 0 : list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = view.getWidth() / 2f;
		float from = down ? 20 : view.getHeight() - 20;
		float[] steps = { 20, 40, view.getHeight() - 40 };
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		float y = from;
		for (float step : steps) {
			y = down ? from + step : from - step;
			time += 20;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
