package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.hi.blog.utils.Helper;
import com.baidu.location.LocationClient;

/**
 * Stand-in for the map place search (api.map.baidu.com/place/search), which cannot be had here. It
 * searches the places that the location SDK's stand-in reports (location.json): those whose name
 * or address holds each word of the query and that lie within radius metres of location (lat,lng), the nearest
 * first, answered as {status: "OK", results: [{uid, name, location {lng, lat}, address,
 * telephone}]}.
 */
final class PlaceSearch {

	static final String HOST = "api.map.baidu.com";

	private PlaceSearch() {
	}

	static void register() {
		StandIns.register(HOST, exchange -> {
			if (!"/place/search".equals(exchange.getRequestURI().getPath())) {
				StandIns.send(exchange, 404, "text/plain", "no page " + exchange.getRequestURI().getPath());
				return;
			}
			Map<String, String> query = new LinkedHashMap<String, String>();
			BlogServer.parse(exchange.getRequestURI().getRawQuery(), query);
			try {
				StandIns.send(exchange, 200, "application/json", search(query).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}

	private static JSONObject search(Map<String, String> query) throws JSONException {
		String[] at = String.valueOf(query.get("location")).split(",");
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		String[] words = String.valueOf(query.get("query")).trim().split("\\s+");
		JSONArray places = LocationClient.data().getJSONArray("places");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double distance = LocationClient.distance(lat, lng, place.getDouble("y"), place.getDouble("x"));
			boolean holds = true;
			for (String word : words) {
				holds &= place.getString("name").contains(word) || place.getString("addr").contains(word);
			}
			if (holds && distance <= Double.parseDouble(query.get("radius"))) {
				found.add(new JSONObject(place.toString()).put("dis", distance));
			}
		}
		found.sort((a, b) -> Double.compare(a.optDouble("dis"), b.optDouble("dis")));
		JSONArray results = new JSONArray();
		for (JSONObject place : found) {
			JSONObject location = new JSONObject().put("lng", place.getDouble("x")).put("lat", place.getDouble("y"));
			results.put(new JSONObject().put("uid", Helper.md5(place.getString("name"))).put("name", place.getString("name"))
					.put("location", location).put("address", place.getString("addr")).put("telephone", place.getString("tel")));
		}
		return new JSONObject().put("status", "OK").put("results", results);
	}
}
