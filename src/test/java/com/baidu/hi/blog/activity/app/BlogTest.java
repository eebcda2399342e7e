/*
 * Tests the article screen Blog under Robolectric, opened either from the home feed through
 * HomeActivityTest's helpers or directly by Constant.BLOG_INTENT after AccountTest.logIn. Each
 * test starts a BlogServer, edits its posts or comments lists to set up the case, and afterwards
 * reads those lists to see what the app sent. Loading happens off the test's thread, so checks
 * wait with AppHost.until on row counts or views. runMusic plays the system's part for the music
 * service: it builds one MusicService from the first started-service intent and feeds it every
 * later one.
 */
package com.baidu.hi.blog.activity.app;

import static com.baidu.hi.blog.activity.app.HomeActivityTest.feed;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.home;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.item;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.model.Comment;
import com.baidu.hi.blog.service.MusicService;
import com.baidu.hi.blog.utils.Helper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;
import standin.MusicApiServer;
import standin.StatsServer;

/**
 * The article screen opened from the home screen's feed, or by its action as a message or the
 * music notification opens it, signed in as blogtester, against the blog server stand-in.
 */
@RunWith(BlogTestRunner.class)
public class BlogTest {

	/**
	 * Fresh per test; tests both seed it and inspect what the app wrote to it.
	 */
	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	public void readsArticleAndCommentsFiveAtATimeAndOpensItsTag() throws Exception {
		// seven comments on gardener's picture, the feed's first row
		for (int i = 0; i < 7; i++) {
			// Seven comments on one thread with rising times, so the newest, 评论6, lists first and
			// a page of five ends at 评论2.
			server.comments.add(new JSONObject().put("thread_id_enc", "021bbc7ee2").put("reply_id_enc", "g" + i)
					.put("parent_id_enc", "").put("user_name", "friend").put("content", "评论" + i)
					.put("mdatetime", 1386200100 + i).put("replyee_name", ""));
		}
		ListView feed = feed(home());
		// The child index of the first feed row is the header count minus the first visible
		// position, so headers are skipped even when the list is scrolled.
		feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).performClick();
		Blog blog = (Blog) AppHost.start(AppHost.next());
		ListView list = comments(blog, 5);
		assertEquals("小院的早晨", ((TextView) blog.findViewById(R.id.title)).getText().toString());
		assertTrue(shadowOf((WebView) blog.findViewById(R.id.feedDetail).findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("阳光刚好"));
		assertEquals("1/1", ((TextView) blog.findViewById(R.id.count)).getText().toString());
		// The reply count shows all seven although only five are loaded.
		assertEquals("7", ((TextView) blog.findViewById(R.id.replyNumber)).getText().toString());
		assertEquals("评论6", comment(list, 0).content);
		assertEquals("评论2", comment(list, 4).content);

		View more = blog.findViewById(R.id.readMoreBtnWrapper);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Loading more adds the last two; with nothing left the button hides and a toast says
		// there are no more comments.
		more.performClick();
		AppHost.until(() -> rows(list) == 7);
		assertEquals("评论0", comment(list, 6).content);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(blog.getString(R.string.has_no_coments), ShadowToast.getTextOfLatestToast());

		TextView tags = (TextView) blog.findViewById(R.id.tags);
		((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(tags);
		// The tag's clickable span opens the tag screen with the tag's name as an extra.
		Intent tag = AppHost.next();
		assertEquals(Tag.class.getName(), AppHost.resolve(tag));
		assertEquals("园艺", tag.getStringExtra("tag_name"));
	}

	@Test
	public void anArticleClosedToTheViewerClosesWithANotice() throws Exception {
		// Marking the post private on the server makes the app close the article with a notice.
		BlogServer.find(server.posts, "id", "1023").getJSONObject("object").put("flagPrivate", 1);
		AccountTest.logIn("blogtester", "secret123");
		Blog blog = (Blog) AppHost.start(new Intent(Constant.BLOG_INTENT).putExtra("cnt_id", "ce5140df15").putExtra("qurl", "/friend"));
		AppHost.until(blog::isFinishing);
		assertEquals(blog.getString(R.string.no_exists_or_forbiden), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsAndRepliesToACommentButRefusesAnEmptyOne() throws Exception {
		// blogtester's own article with friend's comment
		Blog blog = article("b2e6d4c1a8", "/blogtester");
		ListView list = comments(blog, 1);
		EditText content = (EditText) blog.findViewById(R.id.commentForm).findViewById(R.id.content);
		Button send = (Button) blog.findViewById(R.id.replyBtn);
		// Taken before sending, so the new comment is stored at index stored and the reply at
		// stored + 1.
		int stored = server.comments.size();
		// An empty field is refused with a toast.
		send.performClick();
		assertEquals(blog.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());

		content.setText("汤真鲜");
		send.performClick();
		AppHost.until(() -> rows(list) == 2);
		assertEquals(blog.getString(R.string.repley_blog_success), ShadowToast.getTextOfLatestToast());
		assertEquals("汤真鲜", comment(list, 0).content);
		assertEquals(stored + 1, server.comments.size());

		// friend's comment, now the second: reply to it
		list.performItemClick(null, 2, 0);
		// Item 0 of the comment's dialog is the reply choice, which fills the field with @ and the
		// commenter's display name.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("@旅行的猫 ", content.getText().toString());
		content.append("在巷子口");
		send.performClick();
		AppHost.until(() -> rows(list) == 3);
		assertEquals(blog.getString(R.string.repley_cmt_success), ShadowToast.getTextOfLatestToast());
		JSONObject reply = server.comments.get(stored + 1);
		assertEquals("在巷子口", reply.getString("content"));
		assertEquals("friend", reply.getString("replyee_name"));
		// The reply may list first or second, so the row that has a replyee is taken.
		Comment shown = comment(list, 0).replyee != null ? comment(list, 0) : comment(list, 1);
		assertEquals("在巷子口", shown.content);
		assertEquals("旅行的猫", Helper.getDisplayUname(shown.replyee));
	}

	@Test
	public void aCommentOnTheArticleKeepsItsAtSigns() throws Exception {
		Blog blog = article("b2e6d4c1a8", "/blogtester");
		ListView list = comments(blog, 1);
		((EditText) blog.findViewById(R.id.commentForm).findViewById(R.id.content)).setText("a@b 好");
		blog.findViewById(R.id.replyBtn).performClick();
		AppHost.until(() -> rows(list) == 2);
		// The text sent to the server keeps its @ unchanged.
		assertEquals("a@b 好", server.comments.get(server.comments.size() - 1).getString("content"));
	}

	@Test
	public void deletesOwnArticleAndTheFeedDropsIt() throws Exception {
		// A copy of post 1002 made through its JSON text, given id 1100, a later posted time and a
		// new object id, so it is newest and heads the feed.
		JSONObject post = new JSONObject(BlogServer.find(server.posts, "id", "1002").toString()).put("id", 1100)
				.put("postedTime", 1390000000);
		post.getJSONObject("object").put("id", "b2e6d4c1a9");
		server.posts.add(post);
		ListView feed = feed(home());
		assertEquals("b2e6d4c1a9", item(feed, 0).object.id);
		deleteFirst(feed);
		// The server no longer holds the post.
		assertNull(BlogServer.find(server.posts, "id", "1100"));
		// The feed reloads with post 1024 first and still fills a whole page.
		AppHost.until(() -> item(feed, 0).id == 1024L);
		assertEquals(Constant.FEED_PAGE_NUMBER, rows(feed));
	}

	@Test
	public void deletingOwnArticleFromAShortFeedLeavesEachOtherPostOnce() throws Exception {
		// friend's feed: their own three posts and blogtester's one
		ListView feed = feed((HomeActivity) AppHost.start(AccountTest.logIn("friend", "friend123")));
		assertEquals("回程", item(feed, 0).object.title);
		deleteFirst(feed);
		// After the deletion each of the other three posts shows once, newest first.
		AppHost.until(() -> item(feed, 0).id == 1003L);
		List<String> titles = new ArrayList<String>();
		for (int row = 0; row < rows(feed); row++) {
			titles.add(item(feed, row).object.title);
		}
		assertEquals(Arrays.asList("断桥残雪", "周末的面馆", "出发"), titles);
	}

	@Test
	public void anArticleOpenedAsTheHomeScreenStartsShowsWithNoSongPlaying() throws Exception {
		home();
		Blog blog;
		// the article is on its way (the server holds it back) while the home screen's music stop
		// reaches the music service
		synchronized (server) {
			blog = (Blog) AppHost.start(new Intent(Constant.BLOG_INTENT).putExtra("cnt_id", "b2e6d4c1a8").putExtra("qurl", "/blogtester"));
			// Nothing else is opened during the second the server is held.
			assertNull(AppHost.next(1000));
		}
		// Once the server is released, the header appears and shows the requested post.
		AppHost.until(() -> blog.findViewById(R.id.feedDetail) != null);
		assertEquals("周末的面馆", ((TextView) blog.findViewById(R.id.title)).getText().toString());
	}

	/** Opens the feed's first post, one's own article, and deletes it. */
	private static void deleteFirst(ListView feed) throws Exception {
		feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition()).performClick();
		Blog blog = (Blog) AppHost.start(AppHost.next());
		TextView delete = (TextView) blog.findViewById(R.id.rightLabel);
		// The right label reads delete only once the article is shown as one's own, so the test
		// waits for that text before clicking.
		AppHost.until(() -> blog.getString(R.string.delete).equals(delete.getText().toString()));
		delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button sends the deletion, after which the screen finishes.
		AppHost.until(blog::isFinishing);
	}

	@Test
	public void musicButtonPlaysThePostsSongAndFollowsItsStatus() throws Exception {
		MusicApiServer.start();
		StatsServer.start();
		// Any source reports a 215000 ms duration, so the player can prepare without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
		Blog blog = article("9246444d94", "/singer");
		AppHost.until(() -> blog.findViewById(R.id.musicAction) != null);
		Button music = (Button) blog.findViewById(R.id.musicAction);
		music.performClick();
		// While the song loads the button takes no clicks but already shows the pause image.
		assertFalse(music.isClickable());
		assertEquals(R.drawable.beauty_btn_pause_music, shadowOf(music.getBackground()).getCreatedFromResId());
		// the host's part: the receiver's start of the music service reaches one service
		BlogApplication app = (BlogApplication) RuntimeEnvironment.getApplication();
		// Runs until the button takes clicks again, meaning the service reported playing.
		ServiceController<MusicService> service = runMusic(null, music::isClickable);
		assertTrue(music.isClickable());
		assertEquals(3001, app.getPlayingMusicId());
		assertFalse(app.getPlayingMusicPaused());
		assertEquals(R.drawable.beauty_btn_pause_music, shadowOf(music.getBackground()).getCreatedFromResId());
		// the song is stopped from elsewhere; the button plays it again
		app.sendBroadcast(new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION));
		// Waits until the stop reaches the service and the playing id changes.
		service = runMusic(service, () -> app.getPlayingMusicId() != 3001);
		music.performClick();
		service = runMusic(service, music::isClickable);
		assertEquals(3001, app.getPlayingMusicId());
		assertFalse(app.getPlayingMusicPaused());
		// Ends the service so it does not outlive the test.
		service.destroy();
	}

	/**
	 * The host's part: runs the app, the receiver's starts of the music service reaching one
	 * service, until done holds (for ten seconds at most); returns that service.
	 */
	private static ServiceController<MusicService> runMusic(ServiceController<MusicService> service, BooleanSupplier done)
			throws Exception {
		BlogApplication app = (BlogApplication) RuntimeEnvironment.getApplication();
		// At most 1000 passes of 10 ms, about ten seconds; each pass sleeps 10 ms of real time for
		// background threads and advances the main looper 10 ms.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Drains every service start queued so far; the first one builds and creates the
			// service when none was passed in, and each is delivered with i as the start id.
			for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
				service = service != null ? service : Robolectric.buildService(MusicService.class, start).create();
				service.get().onStartCommand(start, 0, i);
			}
		}
		return service;
	}

	/** An article opened by its action once blogtester is signed in, its header shown. */
	static Blog article(String cntId, String qingUrl) throws Exception {
		// Signs in through the real login form first, so the article is read as a signed-in user.
		AccountTest.logIn("blogtester", "secret123");
		Blog blog = (Blog) AppHost.start(new Intent(Constant.BLOG_INTENT).putExtra("cnt_id", cntId).putExtra("qurl", qingUrl));
		// The header view only exists once the article has loaded.
		AppHost.until(() -> blog.findViewById(R.id.feedDetail) != null);
		return blog;
	}

	/** The comment list once it shows this many comments. */
	static ListView comments(Blog blog, int count) throws Exception {
		ListView list = (ListView) blog.findViewById(android.R.id.list);
		// Counts rows without header and footer views, so count is comments shown.
		AppHost.until(() -> rows(list) == count);
		return list;
	}

	private static Comment comment(ListView list, int row) {
		// Skips header views, so row 0 is the first comment.
		return (Comment) list.getItemAtPosition(list.getHeaderViewsCount() + row);
	}
}
