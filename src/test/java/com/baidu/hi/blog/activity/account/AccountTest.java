/*
 * Drives the app's account screens end to end under Robolectric by launching the app through
 * AppHost, typing into and clicking its real views, and following each screen change. A screen
 * change is followed by taking the queued intent with AppHost.next, then starting or only
 * resolving it. A BlogServer is started before each test, and AppSettings is read afterwards to
 * see what the app stored. The helpers build on each other: loginForm clears the guide flag before
 * launching, logIn and phoneLogIn fill that form, and register walks guide, registration, SMS code
 * and activation. Main-looper idling and AppHost.until take the place of the time a device would
 * let pass.
 */
package com.baidu.hi.blog.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.ActivateActivity;
import com.baidu.hi.blog.activity.app.Guide;
import com.baidu.hi.blog.activity.app.GuideFollowTag;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.model.Profile;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.BlogServer;

/**
 * The account jobs from the app's start, against the account SDK and blog server stand-ins.
 */
@RunWith(BlogTestRunner.class)
public class AccountTest {

	/**
	 * The application's own settings object, fetched afresh in setUp and read after the app's
	 * steps to check what it saved.
	 */
	private AppSettings settings;
	private BlogServer server;

	@Before
	public void setUp() throws Exception {
		// Started before each test; a test may add to its lists, as with messages, before the app
		// asks for them.
		server = BlogServer.start();
		settings = ((BlogApplication) RuntimeEnvironment.getApplication()).getAppSettings();
	}

	@Test
	public void firstRunShowsGuideThatLeadsToLogin() throws Exception {
		Activity guide = AppHost.launch();
		View loginBar = guide.findViewById(R.id.loginWraper);
		// The login bar is hidden on the early guide pages; the three left swipes below, for pages
		// 1 to 3, reach the page where it shows.
		assertEquals(View.INVISIBLE, loginBar.getVisibility());
		for (int page = 1; page < 4; page++) {
			swipeLeft(guide.findViewById(R.id.photoFlow));
		}
		assertEquals(View.VISIBLE, loginBar.getVisibility());
		guide.findViewById(R.id.loginBtn).performClick();
		// The click only queues an intent; AppHost.start turns it into the activity so its views
		// and class can be checked.
		Activity login = AppHost.start(AppHost.next());
		assertTrue(login instanceof LoginActivity);
		assertTrue(guide.isFinishing());
		assertNotNull(login.findViewById(R.id.username));
	}

	@Test
	public void logInWithUserNameAndPassword() throws Exception {
		// logIn hands back the next intent unstarted, and resolve gives the class name it targets.
		assertEquals(HomeActivity.class.getName(), AppHost.resolve(logIn("blogtester", "secret123")));
		Profile host = ((BlogApplication) RuntimeEnvironment.getApplication()).getHostProfile();
		assertEquals("blogtester", host.user.name);
		// The stored space path is the user name with a leading slash.
		assertEquals("/blogtester", settings.getQurl());
		assertEquals("blogtester", settings.getUsername());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		phoneLogIn("13800138000", "secret123");
		assertEquals(HomeActivity.class.getName(), AppHost.resolve(AppHost.next()));
		assertEquals("blogtester", settings.getUsername());
		assertEquals("/blogtester", settings.getQurl());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Activity login = loginForm();
		type(login, R.id.username, "blogtester");
		type(login, R.id.password, "wrong1234");
		login.findViewById(R.id.login).performClick();
		// Runs the main looper's pending tasks so the refusal is on screen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, login.findViewById(R.id.normal_tip).getVisibility());
		assertEquals(login.getString(R.string.password_wrong), text(login, R.id.error_text));
		// No screen opens within half a second and no session token is stored.
		assertNull(AppHost.next(500));
		assertNull(settings.getBDUSS());
	}

	@Test
	public void spacesPastedAtTheEndOfTheUserNameAreDropped() throws Exception {
		Activity login = loginForm();
		EditText name = (EditText) login.findViewById(R.id.username);
		name.setText("ab");
		name.setSelection(2);
		// Appending "  c" after "ab" with the cursor at 2 gives "abc": the two spaces are dropped
		// and the cursor lands after the c, at 3.
		name.getText().append("  c");
		assertEquals("abc", name.getText().toString());
		assertEquals(3, name.getSelectionStart());
	}

	@Test
	public void registerByPhoneThenActivateAndPickTags() throws Exception {
		Activity tags = register("13500135000");
		GridView grid = (GridView) tags.findViewById(R.id.defaultTags);
		// Picks grid position 8, passing the position also as the id, before confirming the tags.
		grid.performItemClick(null, 8, 8);
		tags.findViewById(R.id.addTags_btn).performClick();
		Intent home = AppHost.next();
		Profile host = ((BlogApplication) RuntimeEnvironment.getApplication()).getHostProfile();
		assertEquals("新来的", host.user.nickname);
		assertEquals("/13500135000", settings.getQurl());
		// 摄影 and 旅游 are friend's tags, 美食 blogtester's
		assertEquals(2, host.followCount);
		// the new user's home runs the message service: the menu badge shows a message left for them
		server.messages.add(new JSONObject().put("to", "13500135000").put("id", "m9").put("status", 0).put("type", 1)
				.put("who", new JSONObject().put("username", "friend")).put("time", 1385003000));
		// Starting home starts the message service, which fetches the message added above; the
		// badge fills in later, so the test waits on its text.
		TextView badge = (TextView) AppHost.start(home).findViewById(R.id.msgNumView);
		// Showing home opens no further screen within 200 ms.
		assertNull(AppHost.next(200));
		AppHost.until(() -> "1".equals(badge.getText().toString()));
	}

	@Test
	public void registerAndPickNoTagReachesHomeSignedIn() throws Exception {
		Activity tags = register("13400134000");
		// 摄影 and 旅游 start picked: both unpicked
		GridView grid = (GridView) tags.findViewById(R.id.defaultTags);
		// Clicking a picked tag unpicks it, so positions 0 and 1 leave nothing picked.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		tags.findViewById(R.id.addTags_btn).performClick();
		Activity home = AppHost.start(AppHost.next());
		assertTrue(home instanceof HomeActivity);
		assertFalse(home.isFinishing());
		assertNull(AppHost.next(500));
		assertEquals("/13400134000", settings.getQurl());
		// Login status "1" marks a signed-in run; storedSessionSkipsLoginForm stores the same
		// value to skip the form.
		assertEquals("1", settings.getLoginStatus());
	}

	@Test
	public void phoneAccountWithoutUserNameFillsOneInAtLogin() throws Exception {
		// leaving the fill-in form keeps the login form, with a notice
		Activity login = phoneLogIn("13600136000", "phone1234");
		// This phone account has no user name, so login asks for the fill-in form; the intent is
		// kept to pass that form's result back.
		Intent asked = AppHost.next();
		Activity fill = AppHost.start(asked);
		assertTrue(fill instanceof FillUnameActivity);
		assertEquals("13600136000", text(fill, R.id.login_account));
		fill.findViewById(R.id.title_btn_left).performClick();
		// Passes the fill form's result to the login activity as the reply to the asked intent.
		AppHost.result(login, asked, fill);
		assertEquals(login.getString(R.string.please_fill_uname), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.phone_login).isEnabled());
		assertNull(AppHost.next(500));
		// filled in, the login goes on home under the new name, with the account's space and follows
		login.findViewById(R.id.phone_login).performClick();
		asked = AppHost.next();
		fill = AppHost.start(asked);
		type(fill, R.id.username, "phone_user");
		fill.findViewById(R.id.done).performClick();
		// Lets the filled-in name be handled before its result is passed back to login.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.result(login, asked, fill);
		assertEquals(HomeActivity.class.getName(), AppHost.resolve(AppHost.next()));
		Profile host = ((BlogApplication) RuntimeEnvironment.getApplication()).getHostProfile();
		assertEquals("phone_user", host.user.name);
		assertEquals(1, host.followCount);
		assertEquals("phone_user", settings.getUsername());
		// The user name becomes the one filled in, while the space path keeps the phone number.
		assertEquals("/13600136000", settings.getQurl());
	}

	@Test
	public void userWithoutActiveSpaceIsSentToActivate() throws Exception {
		Activity login = loginForm();
		type(login, R.id.username, "newcomer");
		type(login, R.id.password, "newbie123");
		login.findViewById(R.id.login).performClick();
		assertEquals(ActivateActivity.class.getName(), AppHost.resolve(AppHost.next()));
		// An account without an active space goes to activation and leaves the login status unset.
		assertNull(settings.getLoginStatus());
	}

	@Test
	public void storedSessionSkipsLoginForm() throws Exception {
		// With the guide seen, a stored BDUSS and login status "1", the launcher's next screen is
		// a login activity with no form, which forwards to home.
		settings.setGuideState(false);
		settings.setBDUSS("bduss-of-an-earlier-run");
		settings.setLoginStatus("1");
		AppHost.start(AppHost.launcher());
		Activity login = AppHost.start(AppHost.next());
		assertNull(login.findViewById(R.id.username));
		assertEquals(HomeActivity.class.getName(), AppHost.resolve(AppHost.next()));
	}

	/** Registers the phone from the app's start and activates its space; returns the guide's tag screen. */
	private static Activity register(String phone) throws Exception {
		// Each click queues the next intent, taken and started in turn: guide, registration, SMS
		// code, activation, then tag picking.
		Activity guide = AppHost.launch();
		guide.findViewById(R.id.registBtn).performClick();
		Activity regist = AppHost.start(AppHost.next());
		type(regist, R.id.phone, phone);
		type(regist, R.id.password, "reg12345");
		regist.findViewById(R.id.regist).performClick();
		Activity sms = AppHost.start(AppHost.next());
		assertTrue(sms instanceof SmsCodeActivity);
		// The code is read back from the log lines written for this phone number.
		type(sms, R.id.smscode, smsCode(phone));
		sms.findViewById(R.id.done).performClick();
		Activity activate = AppHost.start(AppHost.next());
		assertTrue(activate instanceof ActivateActivity);
		type(activate, R.id.nickname_txt, "新来的");
		activate.findViewById(R.id.activate_btn).performClick();
		Activity tags = AppHost.start(AppHost.next());
		assertTrue(tags instanceof GuideFollowTag);
		return tags;
	}

	/**
	 * Logs in with a user name and password through the app's own form, from its start; returns the
	 * intent of the screen that it opens.
	 */
	public static Intent logIn(String name, String password) throws Exception {
		Activity login = loginForm();
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		// Returns the intent unstarted, so callers either start it or only resolve its target.
		return AppHost.next();
	}

	/** Logs in with a phone and password on the login form's phone tab; returns the form. */
	private static Activity phoneLogIn(String phone, String password) throws Exception {
		// Switches to the phone tab before filling the phone and phone password fields.
		Activity login = loginForm();
		login.findViewById(R.id.phone_login_tab).performClick();
		type(login, R.id.phone, phone);
		type(login, R.id.phone_password, password);
		login.findViewById(R.id.phone_login).performClick();
		return login;
	}

	/** The login form of a later run: the guide was seen, no session is stored. */
	private static Activity loginForm() throws Exception {
		((BlogApplication) RuntimeEnvironment.getApplication()).getAppSettings().setGuideState(false);
		// Clearing the guide flag first makes the launch land on LoginActivity rather than the
		// guide; with no stored session the form shows.
		Activity login = AppHost.launch();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The code that the account SDK's stand-in "sent" to the phone: it writes it to the log. */
	private static String smsCode(String phone) {
		// Keeps the last six characters of the last matching "sapi" log line, so a later code for
		// the same phone wins; stays null when none matches.
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sapi")) {
			if (item.msg.startsWith("SMS code for " + phone + ": ")) {
				code = item.msg.substring(item.msg.length() - 6);
			}
		}
		return code;
	}

	private static void swipeLeft(View view) {
		long time = SystemClock.uptimeMillis();
		// A drag along the vertical middle from 90% to 10% of the width: down, two moves 50 ms
		// apart, and up; on a 480-wide view it runs from 432 through 240 to 48.
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.9f;
		float to = view.getWidth() * 0.1f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, to, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, y, 0));
		// Advances the main looper a second so the page change settles before the next swipe or
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}
}
