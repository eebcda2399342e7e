package com.baidu.hi.blog.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.activity.account.LoginActivity;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.activity.app.HomeActivityTest;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The settings page of the home screen's menu, signed in as blogtester, against the blog server
 * stand-in: the page's choices, the version check through the message service, logout.
 */
@RunWith(BlogTestRunner.class)
public class SettingsFragmentTest {

	private BlogServer server;
	private BlogApplication app;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
		app = (BlogApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void pushMessagesSwitchedOffAreNotPushedWhenTheAppIsLeft() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		CheckBox push = (CheckBox) settings(home).findViewById(R.id.pushMessage);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(app.getAppSettings().getPushMessage());
		HomeActivityTest.pressBack(home);
		HomeActivityTest.pressBack(home);
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.noneMatch(i -> Constant.MESSAGE_RECEIVER_START_ACTION.equals(i.getAction())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clearCacheRemovesStoredPostsAndCachedImages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getAppSettings().setViewMode(AppSettings.SMALL_PIC);
		HomeActivity home = HomeActivityTest.home();
		File small = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/image/s");
		HomeActivityTest.feed(home);
		AppHost.until(() -> small.list().length > 0);
		assertFalse(app.getDB().getNewFeeds(0L, Constant.FEED_PAGE_NUMBER).isEmpty());
		settings(home).findViewById(R.id.clearCache).performClick();
		assertEquals(home.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, small.list().length);
		assertTrue(app.getDB().getNewFeeds(0L, Constant.FEED_PAGE_NUMBER).isEmpty());
	}

	@Test
	public void pictureQualityAndViewModeAreChosenAndTheFeedFollows() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		// Robolectric's mobile network of unknown type: middle quality, text only
		assertEquals(View.GONE, photos(HomeActivityTest.feed(home), R.id.smallPhotoWraper));
		View settings = settings(home);
		assertEquals("中", text(settings, R.id.textPicQuality));
		assertEquals("文本", text(settings, R.id.textViewMode));
		settings.findViewById(R.id.picQuality).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settings.findViewById(R.id.viewMode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("高", text(settings, R.id.textPicQuality));
		assertEquals("小图", text(settings, R.id.textViewMode));
		assertEquals(AppSettings.HIGHT_QUALITY, app.getAppSettings().getUploadQuality());
		assertEquals(AppSettings.SMALL_PIC, app.getAppSettings().getViewMode());
		home.toggle();
		HomeActivityTest.settle();
		home.findViewById(R.id.friendTrend).performClick();
		HomeActivityTest.settle();
		ListView feed = HomeActivityTest.feed(home);
		assertEquals(View.VISIBLE, photos(feed, R.id.smallPhotoWraper));
		assertEquals(View.GONE, photos(feed, R.id.photoPreviewWraper));
	}

	@Test
	public void checkVersionSaysWhenNoneIsNewerAndOffersANewerOneWhichIsDownloadedAndInstalled() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		View settings = settings(home);
		JSONObject version = server.versions.remove(0);
		settings.findViewById(R.id.checkVersion).performClick();
		assertNull(AppHost.next(200));
		AppHost.until(() -> home.getString(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));

		server.versions.add(version);
		settings.findViewById(R.id.checkVersion).performClick();
		assertNull(AppHost.next(200));
		AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.app_update_msg), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = AppHost.next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = home.getFileStreamPath("BaiduSpace.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(version.getInt("size"), apk.length());
		assertTrue(home.isFinishing());
	}

	@Test
	public void logoutReturnsToTheLoginFormWithTheSessionGone() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		settings(home).findViewById(R.id.logout).performClick();
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ActivityHelper.QUIT_INTENT.equals(i.getAction())));
		Activity login = AppHost.start(AppHost.next());
		assertTrue(login instanceof LoginActivity);
		assertNotNull(login.findViewById(R.id.username));
		assertNull(app.getAppSettings().getBDUSS());
		assertNull(app.getAppSettings().getLoginStatus());
	}

	/** The settings page, chosen in the home screen's menu once the friends' feed shows. */
	public static View settings(HomeActivity home) throws Exception {
		HomeActivityTest.feed(home);
		home.toggle();
		HomeActivityTest.settle();
		home.findViewById(R.id.settings).performClick();
		HomeActivityTest.settle();
		View page = home.findViewById(R.id.content_frame);
		assertTrue(page.findViewById(R.id.fragContentView).isShown());
		return page;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The visibility of a picture wrapper in the feed's first row (a picture post). */
	private static int photos(ListView feed, int id) {
		return feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).findViewById(id).getVisibility();
	}
}
