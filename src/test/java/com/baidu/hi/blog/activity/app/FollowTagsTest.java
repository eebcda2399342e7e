package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The older followed tags screen (FollowTags) opened by its action, signed in as friend, who has
 * stopped following tags, against the blog server stand-in.
 */
@RunWith(BlogTestRunner.class)
public class FollowTagsTest {

	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void withNoFollowedTagsRecommendedOnesShowAndOpen() throws Exception {
		// Drop every tag friend follows, so the screen has none of its own and falls back to
		// recommended ones.
		server.tags.removeIf(tag -> "friend".equals(tag.optString("user")));
		AccountTest.logIn("friend", "friend123");
		Activity screen = AppHost.start(new Intent(Constant.FOLLOW_TAGS_INTENT));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Ten recommended tags fill the list, and a toast says hot tags are shown in place of
		// followed ones.
		AppHost.until(() -> HomeActivityTest.rows(list) == 10);
		assertEquals(screen.getString(R.string.view_hot_tags), ShadowToast.getTextOfLatestToast());
		// the tag that the most posts carry comes first
		assertEquals("生活", ((com.baidu.hi.blog.model.Tag) list.getItemAtPosition(0)).name);
		list.performItemClick(null, 0, 0);
		Intent tag = AppHost.next();
		// A tap on a row opens the tag screen (the activity, not the model class) with that tag's
		// name.
		assertEquals(Tag.class.getName(), AppHost.resolve(tag));
		assertEquals("生活", tag.getStringExtra("tag_name"));
	}
}
