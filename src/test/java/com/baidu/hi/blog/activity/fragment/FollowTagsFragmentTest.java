/*
 * Opens the followed-tags page of the home menu. The page must list blogtester's one followed tag,
 * 美食, and tapping it starts Tag with that name. The search box refuses an empty keyword with a
 * toast. A padded keyword shows the clear button and starts Tag with the trimmed name.
 */
package com.baidu.hi.blog.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.activity.app.HomeActivityTest;
import com.baidu.hi.blog.activity.app.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The followed tags page from the menu (FollowTagsFragment), signed in as blogtester, who follows
 * 美食, against the blog server stand-in.
 */
@RunWith(BlogTestRunner.class)
public class FollowTagsFragmentTest {

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
	}

	@Test
	public void followedTagsAndTheSearchBoxOpenTags() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		// HomeActivityTest.page switches the home menu to subTags and returns its fragment.
		View page = HomeActivityTest.page(home, R.id.subTags).getView();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Loading is asynchronous, so the test waits for the one followed tag before reading the
		// list.
		AppHost.until(() -> HomeActivityTest.rows(list) == 1);
		assertEquals("订阅的标签", ((TextView) page.findViewById(android.R.id.title)).getText());
		list.performItemClick(null, 0, 0);
		Intent tag = AppHost.next();
		assertEquals(Tag.class.getName(), AppHost.resolve(tag));
		assertEquals("美食", tag.getStringExtra("tag_name"));
		EditText keyword = (EditText) page.findViewById(R.id.keyword);
		// Search with an empty keyword gives the keyword_not_null toast and starts nothing.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(home.getString(R.string.keyword_not_null), ShadowToast.getTextOfLatestToast());
		// The surrounding spaces are dropped, so " 旅游 " searches for 旅游.
		keyword.setText(" 旅游 ");
		assertEquals(View.VISIBLE, page.findViewById(R.id.cleanKeywrod).getVisibility());
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("旅游", AppHost.next().getStringExtra("tag_name"));
	}
}
