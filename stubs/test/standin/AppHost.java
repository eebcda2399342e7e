package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part, as a device does it, for the start command and the tests. Robolectric records
 * each activity or service that the app starts without running it: here each one is resolved
 * through the manifest, built and resumed (a service created and given its command), while the
 * main looper runs with its clock in step with the app's worker threads and the stand-in servers.
 */
public final class AppHost {

	/** How long the app may stay quiet before nothing more is taken to be started */
	private static final long QUIET = 1000;
	private static final long TIMEOUT = 10000;
	private static final long STEP = 10;

	private AppHost() {
	}

	/** The intent that starts the app: its launcher activity. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
	}

	/** Starts the app and follows what it starts; returns the screen reached. */
	public static Activity launch() throws Exception {
		return follow(start(launcher()));
	}

	/** Builds each activity that the app starts until it stays quiet; returns the last screen shown. */
	public static Activity follow(Activity screen) throws Exception {
		for (Intent intent; (intent = next(QUIET)) != null;) {
			Activity started = start(intent);
			screen = started.isFinishing() ? screen : started;
		}
		return screen;
	}

	/** Builds and resumes the activity that the intent resolves to (one that finishes at once is destroyed). */
	public static Activity start(Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(resolve(intent)).asSubclass(Activity.class), intent).create();
		if (controller.get().isFinishing()) {
			controller.destroy();
		} else {
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	/** The class of the activity that the intent resolves to through the manifest. */
	public static String resolve(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no activity for " + intent);
		}
		return info.activityInfo.name;
	}

	/** The next activity that the app starts, within ten seconds. */
	public static Intent next() throws Exception {
		Intent intent = next(TIMEOUT);
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		return intent;
	}

	/**
	 * Runs the app until it starts an activity, or for wait ms; a service started meanwhile is
	 * started. Returns the activity's intent, or null.
	 */
	public static Intent next(long wait) throws Exception {
		ShadowApplication shadow = shadowOf(app());
		for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; Thread.sleep(STEP)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			for (Intent service; (service = shadow.getNextStartedService()) != null;) {
				ResolveInfo info = app().getPackageManager().resolveService(service, 0);
				if (info != null) {
					Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service)
							.create().startCommand(0, 1);
				}
			}
			Intent started = shadow.getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	/** Runs the app until the condition holds; fails when it does not within ten seconds. */
	public static void until(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + TIMEOUT; !condition.getAsBoolean(); Thread.sleep(STEP)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
