/*
 * Opens friend's article by thread id and blog path, waits until the title's right button reads
 * repost, and presses it to reach the Repost screen. There, a reason is typed, commenting is
 * ticked and the post is sent. The screen must close with a success toast. BlogServer must then
 * hold a new post by blogtester that reposts 1023 with the reason as its title, plus a comment
 * with the same text on the article's thread.
 */
package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * Reposting friend's article from its screen, with a reason that is also posted as a comment.
 */
@RunWith(BlogTestRunner.class)
public class RepostTest {

	@Test
	public void repostsWithAReasonAndAlsoComments() throws Exception {
		BlogServer server = BlogServer.start();
		// The sizes before the repost are the indexes where the new post and comment will land.
		int posts = server.posts.size();
		int comments = server.comments.size();
		Blog blog = BlogTest.article("ce5140df15", "/friend");
		TextView repost = (TextView) blog.findViewById(R.id.rightLabel);
		// The button only reads repost once the article has loaded. Pressing it earlier would not
		// reach Repost.
		AppHost.until(() -> blog.getString(R.string.repost).equals(repost.getText().toString()));
		repost.performClick();
		Repost screen = (Repost) AppHost.start(AppHost.next());
		((EditText) screen.findViewById(R.id.repostReason)).setText("一起回去");
		// The counter shows the typed length over a limit of 140; 一起回去 is 4 characters, giving
		// 4/140.
		assertEquals("4/140", ((TextView) screen.findViewById(R.id.inputTextNum)).getText().toString());
		// The checkbox makes sending also post the reason as a comment, which the last asserts
		// check.
		screen.findViewById(R.id.checkbox).performClick();
		screen.findViewById(R.id.rightLabel).performClick();
		AppHost.until(screen::isFinishing);
		assertEquals(screen.getString(R.string.repost_success), ShadowToast.getTextOfLatestToast());

		JSONObject post = server.posts.get(posts);
		assertEquals("blogtester", post.getJSONObject("actor").getString("name"));
		// 1023 is the id the test expects for the article opened above.
		assertEquals(1023, post.getInt("repostOf"));
		assertEquals("一起回去", post.getJSONObject("object").getString("title"));
		JSONObject comment = server.comments.get(comments);
		assertEquals("ce5140df15", comment.getString("thread_id_enc"));
		assertEquals("一起回去", comment.getString("content"));
	}
}
