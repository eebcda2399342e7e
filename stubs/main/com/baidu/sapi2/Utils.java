package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Baidu account SDK's (SAPI) input checks and its opening of the account web pages.
 */
public class Utils {

	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isValidEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 手机号: 11 digits starting with 1.
	 */
	public static boolean isValidPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/**
	 * 6 to 14 characters without blanks.
	 */
	public static boolean isValidPassword(String s) {
		return s != null && s.matches("\\S{6,14}");
	}

	/**
	 * The 6 digits that getSmsCode sends.
	 */
	public static boolean isValidSmsCode(String s) {
		return s != null && s.matches("\\d{6}");
	}

	/**
	 * 2 to 14 letters, digits, underscores or Chinese characters.
	 */
	public static boolean isValidUsername(String s) {
		return s != null && s.matches("[\\w\\u4e00-\\u9fa5]{2,14}");
	}

	/**
	 * Opens an account web page (password help, agreement) in the browser.
	 */
	public static void startWap(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
