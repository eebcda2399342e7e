package standin;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The blog server stand-in's endpoints for the settings and the message service (see BlogServer):
 * the count of the signed-in user's unread messages (status 0); the newest version of the app for
 * a channel (qVersion: versionCode, versionName, apkUrl), none for a channel the state has no
 * version for; feedback, kept in the state. The APK that a version names is served by the download
 * host (APK_HOST): bytes made from its version, as long as its size says.
 */
final class SettingsEndpoints {

	static final String APK_HOST = "download.example";

	private SettingsEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("/qmsg/data/unread", r -> {
			String name = r.viewer().getString("userName");
			int unread = 0;
			for (JSONObject message : server.messages) {
				unread += name.equals(message.optString("to")) && message.optInt("status") == 0 ? 1 : 0;
			}
			return BlogServer.ok().put("qUnreadMsgNum", unread);
		});
		server.route("/wise/data/app/version", r -> {
			JSONObject version = BlogServer.find(server.versions, "channel", r.param("channel"));
			return version == null ? BlogServer.ok() : BlogServer.ok().put("qVersion", new JSONObject()
					.put("versionCode", version.getInt("versionCode")).put("versionName", version.getString("versionName"))
					.put("apkUrl", version.getString("apkUrl")));
		});
		server.route("/go/submit/feedback", PeopleEndpoints.submit(r -> {
			server.feedback.add(new JSONObject().put("user", r.signedIn().getString("userName"))
					.put("content", r.param("content")));
			return "";
		}));
		StandIns.register(APK_HOST, exchange -> {
			JSONObject version = BlogServer.find(server.versions, "apkUrl", "http://" + APK_HOST
					+ exchange.getRequestURI().getPath());
			if (version == null) {
				StandIns.send(exchange, 404, "text/plain", "no file " + exchange.getRequestURI());
				return;
			}
			try {
				byte[] apk = new byte[version.getInt("size")];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) (i * 31 + version.getInt("versionCode"));
				}
				StandIns.send(exchange, 200, "application/vnd.android.package-archive", apk);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}
}
