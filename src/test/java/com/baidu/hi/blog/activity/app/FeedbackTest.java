/*
 * Checks the settings page's About and Feedback entries: About opens and its left label closes it.
 * Feedback refuses text of only spaces with a notice, then sends real text and finishes. The
 * BlogServer's feedback list shows what was sent: the user name and the text followed by a line of
 * device details.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.fragment.SettingsFragmentTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * About and feedback as the settings page opens them, signed in as blogtester, against the blog
 * server stand-in.
 */
@RunWith(BlogTestRunner.class)
public class FeedbackTest {

	@Test
	public void settingsOpenAboutAndFeedbackWhichSendsTheTextButNotAnEmptyOne() throws Exception {
		BlogServer server = BlogServer.start();
		View settings = SettingsFragmentTest.settings(HomeActivityTest.home());
		settings.findViewById(R.id.about).performClick();
		Activity about = AppHost.start(AppHost.next());
		assertTrue(about instanceof About);
		about.findViewById(R.id.leftLabel).performClick();
		assertTrue(about.isFinishing());

		settings.findViewById(R.id.feedback).performClick();
		Activity feedback = AppHost.start(AppHost.next());
		assertTrue(feedback instanceof Feedback);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		// Two spaces count as empty, so the screen stays open.
		content.setText("  ");
		feedback.findViewById(R.id.rightLabel).performClick();
		assertEquals(feedback.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		content.setText("希望能保存草稿");
		feedback.findViewById(R.id.rightLabel).performClick();
		// Sending happens off the test's thread; the screen finishes once it succeeds.
		AppHost.until(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.submit_feedback_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		JSONObject sent = server.feedback.get(0);
		assertEquals("blogtester", sent.getString("user"));
		// The content is the typed text, a newline, then device details starting with the SDK
		// version.
		assertTrue(sent.getString("content").startsWith("希望能保存草稿\nAndroid SDK:" + Build.VERSION.SDK + ","));
	}
}
