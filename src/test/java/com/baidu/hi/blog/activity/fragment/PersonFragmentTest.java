/*
 * Opens one's own page from the home menu and replaces the avatar through the camera. The
 * portrait's dialog offers the camera as item 0, and the camera intent names the file to write in
 * EXTRA_OUTPUT. The test writes a red 300 by 200 PNG there itself, using native graphics so that
 * compress produces real bytes, and then returns RESULT_OK with no data. A save button appears,
 * and pressing it must upload the picture, hide the button and store the upload's key as
 * blogtester's avatar in BlogServer.
 */
package com.baidu.hi.blog.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.activity.app.HomeActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * One's own page from the menu (PersonFragment), signed in as blogtester, against the blog server
 * stand-in: a new avatar taken with the camera is uploaded and saved.
 */
@RunWith(BlogTestRunner.class)
public class PersonFragmentTest {

	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		server = BlogServer.start();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownAvatarTakenWithCameraIsUploadedAndSaved() throws Exception {
		HomeActivity home = HomeActivityTest.home();
		PersonFragment page = (PersonFragment) HomeActivityTest.page(home, R.id.homepage);
		// The right label shows once the page has loaded. The portrait is pressed only after that.
		AppHost.until(() -> page.getView().findViewById(R.id.rightLabel).isShown());
		View header = home.findViewById(R.id.userHeader);
		header.findViewById(R.id.portrait).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where the page asked
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder named in EXTRA_OUTPUT may not exist yet, so it is created before writing.
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data, because the photo is already at the path the page gave the
		// camera.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Button save = (Button) header.findViewById(R.id.submit);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(home.getString(R.string.save_avatar_setting), save.getText().toString());
		save.performClick();
		// After a successful save the button turns INVISIBLE, not GONE.
		AppHost.until(() -> save.getVisibility() == View.INVISIBLE);
		assertEquals(home.getString(R.string.save_setting_success), ShadowToast.getTextOfLatestToast());
		// The avatar stored for blogtester must be a key of the uploaded files, which ties the
		// saved setting to the upload.
		String avatar = BlogServer.find(server.users, "userName", "blogtester").getString("avatar");
		assertTrue(server.uploads.containsKey(avatar));
	}
}
