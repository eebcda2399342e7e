/*
 * Opens the 生活 tag page with eight older posts added and checks paging in both directions on its
 * pull-to-refresh list. The first load shows a TAG_FEED_PAGE_NUMBER page, newest first. Pulling up
 * appends older posts up to 13, and pulling down after a newer post is added brings it to the top.
 * The title's right button then follows and unfollows the tag, and each press is checked in
 * BlogServer's tags. A second test pulls up on a tag without posts and expects the refresh to end
 * with an empty list and the screen still open.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppHost;
import standin.BlogServer;

/**
 * A tag's page (Tag) as the app opens it, signed in as blogtester, against the blog server stand-in
 * holding thirteen posts under 生活, which blogtester does not follow.
 */
@RunWith(BlogTestRunner.class)
public class TagTest {

	/**
	 * Set in setUp so that post() and the tag checks work on the server the app talks to.
	 */
	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void tagFeedPagesBothWaysAndTheTagIsFollowedAndUnfollowed() throws Exception {
		// Adds ids 900 to 907, with times 1384000000 + i. After paging these sort last, and 900,
		// the oldest, ends up in row 12.
		for (int i = 0; i < 8; i++) {
			post(900 + i, 1384000000 + i);
		}
		AccountTest.logIn("blogtester", "secret123");
		Activity screen = AppHost.start(new Intent(Constant.TAG_INTENT).putExtra("tag_name", "生活"));
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(android.R.id.list);
		ListView list = view.getRefreshableView();
		// The first page is capped at TAG_FEED_PAGE_NUMBER, with 1023 as the newest post.
		AppHost.until(() -> HomeActivityTest.rows(list) == Constant.TAG_FEED_PAGE_NUMBER);
		assertEquals(1023L, HomeActivityTest.item(list, 0).id);
		// pull(view, false) pulls up for older posts, and pull(view, true) pulls down for newer
		// ones.
		HomeActivityTest.pull(view, false);
		AppHost.until(() -> HomeActivityTest.rows(list) == 13);
		assertEquals(900L, HomeActivityTest.item(list, 12).id);
		// This time is later than every other post, so a pull-down puts 1300 in row 0, making 14
		// rows.
		post(1300, 1390000000);
		HomeActivityTest.pull(view, true);
		AppHost.until(() -> HomeActivityTest.rows(list) == 14);
		assertEquals(1300L, HomeActivityTest.item(list, 0).id);
		// follow, then unfollow, from the title's right button
		Button follow = (Button) screen.findViewById(R.id.rightLabel);
		assertEquals(screen.getString(R.string.follow), follow.getText().toString());
		follow.performClick();
		AppHost.until(() -> screen.getString(R.string.unfollow).equals(follow.getText().toString()));
		// Following stores exactly one tags record named 生活, and unfollowing removes it, so find
		// returns null.
		assertEquals(1, BlogServer.count(server.tags, "name", "生活"));
		follow.performClick();
		AppHost.until(() -> screen.getString(R.string.follow).equals(follow.getText().toString()));
		assertNull(BlogServer.find(server.tags, "name", "生活"));
	}

	@Test
	public void pullingUpOnATagWithNoPostsEndsTheRefresh() throws Exception {
		AccountTest.logIn("blogtester", "secret123");
		Activity screen = AppHost.start(new Intent(Constant.TAG_INTENT).putExtra("tag_name", "无人问津"));
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(android.R.id.list);
		Button follow = (Button) screen.findViewById(R.id.rightLabel);
		// Pulling up is done only once the follow button is enabled and reads follow, which shows
		// that the tag's state has loaded.
		AppHost.until(() -> follow.isEnabled() && screen.getString(R.string.follow).equals(follow.getText().toString()));
		HomeActivityTest.pull(view, false);
		// With no posts to load, the refresh must still end. Otherwise the test keeps waiting
		// here.
		AppHost.until(() -> !view.isRefreshing());
		assertEquals(0, HomeActivityTest.rows(view.getRefreshableView()));
		assertFalse(screen.isFinishing());
	}

	/** A post by walker under 生活. */
	private void post(long id, long time) throws Exception {
		// The copy goes through a JSON string, so changing its id and time leaves posts.get(2)
		// itself untouched. The copy keeps that entry's author and tag.
		JSONObject post = new JSONObject(server.posts.get(2).toString()).put("id", id).put("postedTime", time);
		server.posts.add(post);
	}
}
