package com.baidu.hi.blog;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;

import com.baidu.hi.blog.net.DroidHttpClient;

/**
 * Application base: the process-wide worker threads, the shared HTTP client and the network state.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	private HandlerThread netThread;
	private HandlerThread imageThread;
	private DroidHttpClient httpClient;

	/**
	 * The single application object of the process; callers cast it to BlogApplication.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getInstance() returns null until the application's onCreate has run.
		instance = this;
	}

	/**
	 * 网络请求线程, started on first use so that callers can take its looper at once.
	 */
	public synchronized HandlerThread getNetThread() {
		if (netThread == null) {
			netThread = new HandlerThread("net");
			// Started before it is returned: getLooper() on a thread that has not been started
			// returns null.
			netThread.start();
		}
		return netThread;
	}

	/**
	 * 图片下载线程, started on first use.
	 */
	public synchronized HandlerThread getImageThread() {
		if (imageThread == null) {
			imageThread = new HandlerThread("image");
			imageThread.start();
		}
		return imageThread;
	}

	/**
	 * The one client every screen shares; it sends the stored BDUSS cookie.
	 */
	public synchronized DroidHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DroidHttpClient(this);
		}
		return httpClient;
	}

	/**
	 * Aborts the requests in flight, e.g. when the user cancels a progress dialog; the client stays
	 * usable for later requests.
	 */
	public synchronized void closeHttpClient() {
		if (httpClient != null) {
			// Only aborts the requests in flight; the field is kept, so later calls reuse the same
			// client.
			httpClient.close();
		}
	}

	protected NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service there is no active network, and the network counts as
		// unavailable.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}
}
