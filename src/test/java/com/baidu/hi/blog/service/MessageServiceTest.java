package com.baidu.hi.blog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.activity.app.HomeActivityTest;
import com.baidu.hi.blog.activity.app.Message;
import com.baidu.hi.blog.config.Constant;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.BlogServer;

/**
 * The message service as the home screen starts it, and as the message receiver starts it once the
 * app is left, against the blog server stand-in: blogtester has one unread message (m2). Time runs
 * on the main looper's clock.
 */
@RunWith(BlogTestRunner.class)
public class MessageServiceTest {

	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void theMenuBadgeShowsUnreadMessagesAskedEachPeriod() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		TextView badge = (TextView) home.findViewById(R.id.msgNumView);
		assertNull(AppHost.next(200));
		AppHost.until(() -> "1".equals(badge.getText().toString()));
		newMessage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant.SECOND_PUSH_MESSAGE_APP));
		AppHost.until(() -> "2".equals(badge.getText().toString()));
	}

	@Test
	public void leavingTheAppWithPushOnStartsTheBackgroundServiceWhichNotifies() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		HomeActivityTest.feed(home);
		HomeActivityTest.pressBack(home);
		HomeActivityTest.pressBack(home);
		assertTrue(home.isFinishing());
		assertNull(AppHost.next(200));
		assertTrue(notifications().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant.SECOND_PUSH_MESSAGE_DELAY));
		AppHost.until(() -> !notifications().isEmpty());
		Notification notification = notifications().get(0);
		assertEquals("您有1条新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Message.class.getName(), AppHost.resolve(shadowOf(notification.contentIntent).getSavedIntent()));
		newMessage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant.SECOND_PUSH_MESSAGE_SER));
		AppHost.until(() -> notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.equals("您有2条新消息"));
	}

	/** A comment message to blogtester, not read yet. */
	private void newMessage() throws Exception {
		server.messages.add(new JSONObject().put("to", "blogtester").put("id", "m3").put("status", 0).put("type", 2)
				.put("who", new JSONObject().put("username", "walker")).put("time", 1385002000));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
