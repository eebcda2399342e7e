/*
 * Opens a person page by portrait id, waits for its first row, then opens the profile card through
 * the title's right button. The card shows follow and fan counts plus blogtester's own header,
 * with the follow button hidden. Its list first pages through followed users: a FRIEND_PAGE_NUMBER
 * page, then read more up to ten, after which the footer hides. The fans button then switches the
 * same list to the three fans. Tapping a fan opens Person and closes the card. A card started
 * directly for a user that BlogServer does not hold finishes at once.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.adapter.FriendAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.model.Actor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppHost;
import standin.BlogServer;

/**
 * The profile card (Profiles) that a person's page opens, signed in as blogtester, against the blog
 * server stand-in: blogtester follows ten users and has three fans.
 */
@RunWith(BlogTestRunner.class)
public class ProfilesTest {

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
	}

	@Test
	public void profileCardPagesThroughFollowersAndFans() throws Exception {
		AccountTest.logIn("blogtester", "secret123");
		// The card opened from this page shows blogtester's own name and description, and hides
		// the follow button.
		Activity person = AppHost.start(new Intent(Constant.PERSON_INTENT).putExtra("portrait", "7b1f0e2a9c3d"));
		View profile = person.findViewById(R.id.rightLabel);
		// The right button is pressed only after the page has loaded a row. The card intent is
		// expected to carry the user's data by then.
		AppHost.until(() -> HomeActivityTest.rows((ListView) person.findViewById(android.R.id.list)) == 1);
		profile.performClick();
		Intent intent = AppHost.next();
		assertEquals(Profiles.class.getName(), AppHost.resolve(intent));
		Activity card = AppHost.start(intent);
		assertEquals("关注 10", ((TextView) card.findViewById(R.id.followerNum)).getText());
		assertEquals("粉丝 3", ((TextView) card.findViewById(R.id.fansNum)).getText());
		ListView list = (ListView) card.findViewById(android.R.id.list);
		// The header is taken from the adapter at position 0, and the test keeps using this view
		// when it presses the fans button.
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals("博客测试员", ((TextView) header.findViewById(R.id.username)).getText());
		assertEquals("记录生活", ((TextView) header.findViewById(R.id.descr)).getText());
		assertEquals(View.GONE, header.findViewById(R.id.followUser).getVisibility());
		// followers: a full page, then the rest
		AppHost.until(() -> HomeActivityTest.rows(list) == Constant.FRIEND_PAGE_NUMBER);
		FriendAdapter adapter = (FriendAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.getReadMoreBtn().performClick();
		AppHost.until(() -> HomeActivityTest.rows(list) == 10);
		// All ten follows are shown, so the footer offering more is hidden.
		assertEquals(View.GONE, adapter.getFooterView().getVisibility());
		// fans
		header.findViewById(R.id.fansBtn).performClick();
		// Switching tabs reloads the list with the three fans and marks the fans button as
		// selected.
		AppHost.until(() -> HomeActivityTest.rows(list) == 3);
		assertTrue(header.findViewById(R.id.fansBtn).isSelected());
		// The row at position 1 is expected to hold painter. The card finishes as Person starts.
		list.performItemClick(null, 1, 0);
		Intent fan = AppHost.next();
		assertEquals(Person.class.getName(), AppHost.resolve(fan));
		assertEquals("painter", ((Actor) fan.getParcelableExtra("user")).name);
		assertTrue(card.isFinishing());
	}

	@Test
	public void profileCardOfAUserNotStoredCloses() throws Exception {
		AccountTest.logIn("blogtester", "secret123");
		// The Actor is built in the test and passed as the user extra. Since BlogServer has no
		// stored profile for it, the card finishes during start.
		Actor painter = new Actor("painter", "0ba1ec3efff8", "/painter", "");
		Activity card = AppHost.start(new Intent(Constant.PROFILES_INTENT).putExtra("user", painter));
		assertTrue(card.isFinishing());
	}
}
