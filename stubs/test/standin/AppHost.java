package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

/**
 * The host's part, as a device does it, for the start command and the tests. Robolectric records
 * each activity or service that the app starts without running it: here each one is resolved
 * through the manifest, built and resumed (a service created once, given each command, and
 * destroyed when stopped), while the main looper runs with its clock in step with the app's worker
 * threads and the stand-in servers.
 */
public final class AppHost {

	/** How long the app may stay quiet before nothing more is taken to be started */
	private static final long QUIET = 1000;
	private static final long TIMEOUT = 10000;
	private static final long STEP = 10;

	/** The services running in the app of the current test, by class, with their last start id */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
	private static final Map<String, Integer> START_IDS = new HashMap<>();
	private static Application servicesOf;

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

	/** Hands a finished activity's result to the one that started it for a result, as a device does. */
	public static void result(Activity caller, Intent request, Activity finished) {
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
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
	 * Runs the app until it starts an activity, or for wait ms; the services started and stopped
	 * meanwhile are run. Returns the activity's intent, or null.
	 */
	public static Intent next(long wait) throws Exception {
		ShadowApplication shadow = shadowOf(app());
		for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; Thread.sleep(STEP)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			services(shadow);
			Intent started = shadow.getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	/**
	 * As a device does: a stopped service is destroyed (those stopped since the last step go before
	 * those started, which is the order in which the app stops and starts one service again); a
	 * started one is created once and given each start command; one that stops itself (stopSelf(), or
	 * with its last start id) is destroyed.
	 */
	private static void services(ShadowApplication shadow) throws Exception {
		if (servicesOf != app()) {
			SERVICES.clear();
			START_IDS.clear();
			servicesOf = app();
		}
		for (Intent stopped; (stopped = shadow.getNextStoppedService()) != null;) {
			destroy(serviceName(stopped));
		}
		for (Intent started; (started = shadow.getNextStartedService()) != null;) {
			String name = serviceName(started);
			if (name == null) {
				continue;
			}
			if (!SERVICES.containsKey(name)) {
				SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
			}
			START_IDS.merge(name, 1, Integer::sum);
			SERVICES.get(name).get().onStartCommand(started, 0, START_IDS.get(name));
		}
		for (String name : SERVICES.keySet().toArray(new String[0])) {
			ShadowService service = shadowOf(SERVICES.get(name).get());
			int last = START_IDS.get(name);
			if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == last)
					|| service.getStopSelfResultId() == last) {
				destroy(name);
			}
		}
	}

	private static void destroy(String name) {
		ServiceController<? extends Service> service = SERVICES.remove(name);
		if (service != null) {
			START_IDS.remove(name);
			service.destroy();
		}
	}

	/** The class of the service that the intent resolves to through the manifest, or null. */
	private static String serviceName(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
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
