package com.baidu.hi.blog.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.activity.app.HomeActivityTest;
import com.baidu.hi.blog.activity.app.Person;
import com.baidu.hi.blog.model.Actor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppHost;
import standin.BlogServer;

/**
 * The messages page from the menu (MessageFragment), signed in as blogtester, against the blog
 * server stand-in: friend followed blogtester, then acted on blogtester's post.
 */
@RunWith(BlogTestRunner.class)
public class MessageFragmentTest {

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
	}

	@Test
	public void messagesShowTheLatestFirstAndOpenThePersonOrTheArticle() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		MessageFragment page = (MessageFragment) HomeActivityTest.page(home, R.id.message);
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		AppHost.until(() -> HomeActivityTest.rows(list) == 2);
		assertEquals("消息", ((TextView) page.getView().findViewById(android.R.id.title)).getText());
		assertEquals("m2", ((com.baidu.hi.blog.model.Message) list.getItemAtPosition(0)).id);
		list.performItemClick(null, 1, 0);
		Intent person = AppHost.next();
		assertEquals(Person.class.getName(), AppHost.resolve(person));
		assertEquals("friend", ((Actor) person.getParcelableExtra("user")).name);
		list.performItemClick(null, 0, 0);
		Intent article = AppHost.next();
		assertEquals("com.baidu.hi.blog.activity.app.Blog", AppHost.resolve(article));
		assertEquals("b2e6d4c1a8", article.getStringExtra("cnt_id"));
		assertEquals("/blogtester", article.getStringExtra("qurl"));
	}

	@Test
	public void thePagesTitleIsHiddenAndClearedInItsOwnBar() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		MessageFragment page = (MessageFragment) HomeActivityTest.page(home, R.id.message);
		View bar = page.getView().findViewById(R.id.beautyTitleBar);
		page.appTitle.setAppTitleVisibility(View.GONE);
		assertEquals(View.GONE, bar.getVisibility());
		page.appTitle.clearAppTitle();
		assertNull(bar.findViewById(android.R.id.title));
	}
}
