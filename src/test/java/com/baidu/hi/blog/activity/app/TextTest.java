/*
 * Opens the text screen from the home screen's write button, and checks that publishing while
 * empty only shows a toast. It then fills title, content and tags, and attaches a 400 by 300 PNG
 * picked through the gallery intent. The native graphics mode lets the picked PNG be decoded as a
 * real image. The last publish must close the screen with a success toast. The home feed then must
 * show blogtester's post with the title, both tags, an attachment uploaded to BlogServer, and
 * content where line breaks became br tags followed by an img tag.
 */
package com.baidu.hi.blog.activity.app;

import static com.baidu.hi.blog.activity.app.HomeActivityTest.feed;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.home;
import static com.baidu.hi.blog.activity.app.HomeActivityTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.model.Feed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * Posting a text from the home screen's write button: title, tags and a photo from the gallery,
 * uploaded and then posted; the home feed then shows it.
 */
@RunWith(BlogTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	/**
	 * Files made here are removed after the test, so the photo does not remain on disk.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void postsATextWithTagsAndAPhotoThatShowsInTheFeedButRefusesAnEmptyOne() throws Exception {
		BlogServer server = BlogServer.start();
		HomeActivity home = home();
		ListView feed = feed(home);
		home.findViewById(R.id.content_frame).findViewById(R.id.rightLabel).performClick();
		Text text = (Text) AppHost.start(AppHost.next());
		View publish = text.findViewById(R.id.rightLabel);
		// With every field empty, publishing stops at the not_null toast and the screen stays
		// open.
		publish.performClick();
		assertEquals(text.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());

		((EditText) text.findViewById(R.id.title)).setText("周末的面馆二");
		((EditText) text.findViewById(R.id.content)).setText("又去了那家面馆\n汤还是很鲜");
		// Pressing pubOptionBtn comes before the tags field is filled.
		text.findViewById(R.id.pubOptionBtn).performClick();
		((EditText) text.findViewById(R.id.tags)).setText("面馆,美食");
		// After this press the screen is still open. Only pubTextView's visibility is checked
		// here.
		publish.performClick();
		assertEquals(View.VISIBLE, text.findViewById(R.id.pubTextView).getVisibility());

		File photo = folder.newFile("photo.png");
		// The width 400 is what the posted attachment must report later.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		text.findViewById(R.id.pubPicBtn).performClick();
		// Item 1 of the picture dialog is the gallery. The next asserts check that an
		// ACTION_GET_CONTENT intent was sent for a result.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(text).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returns the file's URI as the gallery result, and the picked picture shows in the
		// portrait view.
		shadowOf(text).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, text.findViewById(R.id.portrait).getVisibility());

		publish.performClick();
		AppHost.until(text::isFinishing);
		assertEquals(text.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		// The feed reloads asynchronously, so the test waits until blogtester's post is on top
		// before reading it.
		AppHost.until(() -> "blogtester".equals(item(feed, 0).actor.name));
		Feed post = item(feed, 0);
		assertEquals("周末的面馆二", post.object.title);
		assertEquals(Arrays.asList("面馆", "美食"), post.object.tags);
		// The attachment's origin is a key of server.uploads, so the picture was uploaded and its
		// stored key put into the post.
		assertTrue(server.uploads.containsKey(post.object.attachments.get(0).origin));
		assertEquals(400, post.object.attachments.get(0).width);
		// The newline in the content became br tags, and the image was appended as an img tag
		// after the text.
		assertTrue(post.object.allContent.startsWith("又去了那家面馆<br/>汤还是很鲜<br/><img src="));
	}
}
