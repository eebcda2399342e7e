/*
 * Opens a user's page from the username link of the first home-feed article and checks the profile
 * header, the window title and that user's two posts. The follow button then toggles: blogtester
 * already follows gardener, so the first press unfollows and the second follows again. After each
 * press the test waits first for BlogServer's follow record and then for the matching toast. The
 * re-follow must also append a type 1 message to gardener from blogtester. A second test opens the
 * page for an unknown portrait and expects it to close with a no-such-user toast.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * A person's page (Person) as the app opens it, signed in as blogtester, against the blog server
 * stand-in: the profile and posts of a user blogtester follows, unfollowing and following again.
 */
@RunWith(BlogTestRunner.class)
public class PersonTest {

	/**
	 * Set in setUp so that both tests can inspect the follows and messages held by the same
	 * server.
	 */
	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void otherUsersPageShowsProfileAndPostsAndFollows() throws Exception {
		ListView feed = HomeActivityTest.feed(HomeActivityTest.home());
		feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).findViewById(R.id.username)
				.performClick();
		Activity person = AppHost.start(AppHost.next());
		ListView list = (ListView) person.findViewById(android.R.id.list);
		// Waits until gardener's two posts have loaded. The header fields are only filled by then.
		AppHost.until(() -> HomeActivityTest.rows(list) == 2);
		View header = person.findViewById(R.id.userHeader);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("gardener", text(header, R.id.username));
		// The description joins gender, age and region, with two spaces after the gender and three
		// after the age.
		assertEquals("女  40岁   云南", text(header, R.id.userDesc));
		// The blog's name shows in the window title, not in the header.
		assertEquals("小院", text(person.getWindow().getDecorView(), android.R.id.title));
		assertEquals(1024L, HomeActivityTest.item(list, 0).id);
		assertEquals(1014L, HomeActivityTest.item(list, 1).id);
		// followed: the button unfollows, then follows again, which leaves gardener a message
		View follow = header.findViewById(R.id.followUser);
		follow.performClick();
		// server.follow returns null once no follow record remains. Waiting on the server first
		// means the toast checked next belongs to this press.
		AppHost.until(() -> server.follow("blogtester", "gardener") == null);
		AppHost.until(() -> person.getString(R.string.del_care_success).equals(ShadowToast.getTextOfLatestToast()));
		// The count is by target, so it also shows that no other follow of gardener remains.
		assertEquals(0, BlogServer.count(server.follows, "to", "gardener"));
		follow.performClick();
		AppHost.until(() -> person.getString(R.string.add_care_success).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.follow("blogtester", "gardener"));
		// The newest message is the notice the re-follow produced.
		JSONObject message = server.messages.get(server.messages.size() - 1);
		assertEquals("gardener", message.getString("to"));
		assertEquals("blogtester", message.getJSONObject("who").getString("username"));
		assertEquals(1, message.getInt("type"));
	}

	@Test
	public void unknownUsersPageClosesWithItsMessage() throws Exception {
		AccountTest.logIn("blogtester", "secret123");
		// No stored user has the portrait nobody, so the page finishes without showing a profile.
		Activity person = AppHost.start(new Intent(Constant.PERSON_INTENT).putExtra("portrait", "nobody"));
		AppHost.until(person::isFinishing);
		assertEquals(person.getString(R.string.user_no_exists), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads a TextView's text as a String so it can be compared with assertEquals.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
