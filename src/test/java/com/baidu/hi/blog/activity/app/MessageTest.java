/*
 * Adds nine messages from walker to blogtester in BlogServer, signs in, and opens the message
 * screen by its action. The first page must hold MESSAGE_PAGE_NUMBER rows, with the most recent
 * added message on top. The read-more button in the MessageAdapter footer loads the rest, up to 11
 * rows. At that point the footer hides and a no-more-messages toast shows. Tapping the last row
 * opens Person with that message's sender.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.adapter.MessageAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.model.Actor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The older messages screen (Message) opened by its action, signed in as blogtester, against the
 * blog server stand-in holding eleven messages for blogtester.
 */
@RunWith(BlogTestRunner.class)
public class MessageTest {

	/**
	 * Set in setUp from BlogServer.start(), so the test adds its messages to the server the app
	 * talks to.
	 */
	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void messagesPageByReadMoreAndOpenThePerson() throws Exception {
		// The messages are w0 to w8, with times 1385100000 + i. w8 has the latest time, and the
		// test expects it first, so the list runs newest first.
		for (int i = 0; i < 9; i++) {
			server.messages.add(new JSONObject().put("to", "blogtester").put("id", "w" + i).put("status", 0)
					.put("who", new JSONObject().put("username", "walker")).put("type", 1).put("time", 1385100000 + i));
		}
		AccountTest.logIn("blogtester", "secret123");
		Activity screen = AppHost.start(new Intent(Constant.MESSAGE_INTENT));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Loading is asynchronous, so the test polls until the row count matches instead of
		// reading it at once.
		AppHost.until(() -> HomeActivityTest.rows(list) == Constant.MESSAGE_PAGE_NUMBER);
		// The list holds header or footer views, so its adapter is a HeaderViewListAdapter.
		// Unwrapping it reaches the MessageAdapter with its read-more button and footer.
		MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("w8", adapter.getItem(0).id);
		adapter.getReadMoreBtn().performClick();
		AppHost.until(() -> HomeActivityTest.rows(list) == 11);
		assertEquals("m1", adapter.getItem(10).id);
		assertEquals(View.GONE, adapter.getFooterView().getVisibility());
		assertEquals(screen.getString(R.string.has_no_messages), ShadowToast.getTextOfLatestToast());
		// Position 10 is the eleventh, and last, loaded row (m1), whose sender is expected to be
		// friend.
		list.performItemClick(null, 10, 0);
		Intent person = AppHost.next();
		assertEquals(Person.class.getName(), AppHost.resolve(person));
		assertEquals("friend", ((Actor) person.getParcelableExtra("user")).name);
	}
}
