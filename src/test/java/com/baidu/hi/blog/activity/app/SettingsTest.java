package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.account.AccountTest;
import com.baidu.hi.blog.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppHost;
import standin.BlogServer;

/**
 * The older settings screen (Constant.SETTINGS_INTENT), signed in as blogtester: a newer version
 * found by the message service closes it, leaving the offer to the home screen.
 */
@RunWith(BlogTestRunner.class)
public class SettingsTest {

	@Test
	public void checkVersionClosesTheScreenWhenANewerOneIsFound() throws Exception {
		BlogServer.start();
		AccountTest.logIn("blogtester", "secret123");
		Settings settings = (Settings) AppHost.start(new Intent(Constant.SETTINGS_INTENT));
		assertEquals("应用版本(1.0)", ((TextView) settings.findViewById(R.id.userVersion)).getText().toString());
		settings.findViewById(R.id.checkVersion).performClick();
		// The check neither finishes the screen at once nor starts another one. The screen closes
		// only later, when the newer version is found.
		assertFalse(settings.isFinishing());
		assertNull(AppHost.next(200));
		AppHost.until(settings::isFinishing);
	}
}
