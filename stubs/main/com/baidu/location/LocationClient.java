/*
 * Ignores the Context given to its constructor, which the real Baidu client uses to reach the
 * device's location service.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu location SDK's client, a device that is not rebuilt here: it reports a
 * network fix (type 161) at the position set in location.json on the class path (stubs/data), and,
 * on requestPoi, the places of that file that lie within the option's distance, nearest first.
 * Replies reach the listeners on the main thread.
 */
public class LocationClient {

	private static final String TAG = "location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = fix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable poi = new Runnable() {
		@Override
		public void run() {
			BDLocation location = fix();
			location.poi = places(location);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceivePoi(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(poi);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestPoi() {
		if (started) {
			handler.post(poi);
		}
	}

	public static JSONObject data() {
		try {
			InputStream in = LocationClient.class.getResourceAsStream("/location.json");
			String text = new Scanner(in, "utf-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(text);
		} catch (Exception e) {
			Log.e(TAG, "location.json not loaded", e);
			return new JSONObject();
		}
	}

	private static BDLocation fix() {
		JSONObject data = data();
		BDLocation location = new BDLocation();
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = data.optDouble("latitude", 0);
		location.longitude = data.optDouble("longitude", 0);
		location.addrStr = data.optString("address", null);
		return location;
	}

	/**
	 * {"p":[...]} of the places within poiDistance, at most poiNumber, or null when there are none.
	 */
	private String places(BDLocation location) {
		JSONArray all = data().optJSONArray("places");
		List<JSONObject> near = new ArrayList<JSONObject>();
		try {
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject place = all.getJSONObject(i);
				double dis = distance(location.latitude, location.longitude, place.getDouble("y"), place.getDouble("x"));
				if (dis <= option.poiDistance) {
					JSONObject item = new JSONObject();
					item.put("name", place.getString("name"));
					item.put("x", place.getDouble("x"));
					item.put("y", place.getDouble("y"));
					item.put("dis", dis);
					if (option.poiExtraInfo) {
						item.put("addr", place.optString("addr"));
						item.put("tel", place.optString("tel"));
					}
					near.add(item);
				}
			}
			Collections.sort(near, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(a.optDouble("dis"), b.optDouble("dis"));
				}
			});
			JSONArray p = new JSONArray();
			for (JSONObject item : near.subList(0, Math.min(near.size(), option.poiNumber))) {
				p.put(item);
			}
			return p.length() == 0 ? null : new JSONObject().put("p", p).toString();
		} catch (JSONException e) {
			Log.e(TAG, "bad place in location.json", e);
			return null;
		}
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
