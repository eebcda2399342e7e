package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BlogServer.Endpoint;
import standin.BlogServer.Refused;
import standin.BlogServer.Request;

/**
 * The blog server stand-in's people endpoints (see BlogServer): a space's posts by page, following
 * and no longer following its owner (a follow leaves the owner a message, type 1), the signed-in
 * user's avatar (a picture uploaded to Uploads) and page background (mstyle), and the signed-in
 * user's messages by page, the latest first. A form's answer is errorNo and errorMsg.
 */
final class PeopleEndpoints {

	static final int USER_FEED_PAGE = 10;
	static final int NO_SUCH_PICTURE = 1006;
	static final int BAD_STYLE = 1007;

	private PeopleEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("/new(/[^/]+)", r -> userFeed(server, r));
		server.route("(/[^/]+)/qfriend/submit/(addcare|deletecare)", submit(r -> care(server, r)));
		server.route("/set/submit/avatar", submit(r -> {
			String picture = Uploads.PHOTOS + r.param("avatar") + ".jpg";
			if (!server.uploads.containsKey(picture)) {
				throw new Refused(NO_SUCH_PICTURE, "图片不存在");
			}
			r.signedIn().put("avatar", picture);
			return "头像已保存";
		}));
		server.route("/set/submit/theme", submit(r -> {
			try {
				new JSONObject(r.param("mstyle"));
			} catch (JSONException e) {
				throw new Refused(BAD_STYLE, "风格设置不正确");
			}
			r.signedIn().put("mstyle", r.param("mstyle"));
			return "背景已保存";
		}));
		server.route("/qmsg/data/msglist", r -> messages(server, r));
	}

	/** A form's work: it returns the message of a success, or refuses. */
	interface Form {
		String submit(Request request) throws JSONException;
	}

	/** Answers a form with errorNo and errorMsg: 0 and the message of its success, or the refusal. */
	static Endpoint submit(Form form) {
		return r -> {
			try {
				String msg = form.submit(r);
				return new JSONObject().put("errorNo", "0").put("errorMsg", msg);
			} catch (Refused e) {
				return new JSONObject().put("errorNo", String.valueOf(e.no)).put("errorMsg", e.getMessage());
			}
		};
	}

	/** qBlogList keyed by id: page (from 1) of the space owner's posts, the latest first. */
	private static JSONObject userFeed(BlogServer server, Request r) throws JSONException {
		String name = owner(server, r.path.group(1)).getString("userName");
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject post : server.posts) {
			if (name.equals(post.getJSONObject("actor").getString("name"))) {
				posts.add(post);
			}
		}
		Collections.sort(posts, (a, b) -> Long.compare(b.optLong("postedTime"), a.optLong("postedTime")));
		int page = Integer.parseInt(r.param("page"));
		JSONObject list = new JSONObject();
		for (int i = (page - 1) * USER_FEED_PAGE; i < posts.size() && i < page * USER_FEED_PAGE; i++) {
			list.put(posts.get(i).getString("id"), server.feed(posts.get(i)));
		}
		return BlogServer.ok().put("qBlogList", list);
	}

	/** The signed-in user follows the space's owner (addcare), who gets a message, or stops. */
	private static String care(BlogServer server, Request r) throws JSONException {
		String name = r.signedIn().getString("userName");
		String owner = owner(server, r.path.group(1)).getString("userName");
		JSONObject follow = server.follow(name, owner);
		if ("deletecare".equals(r.path.group(2))) {
			server.follows.remove(follow);
			return "已取消关注";
		}
		if (follow == null) {
			server.follows.add(new JSONObject().put("from", name).put("to", owner));
			server.messages.add(new JSONObject().put("to", owner).put("id", "m" + (server.messages.size() + 1))
					.put("who", new JSONObject().put("username", name)).put("status", 0).put("type", 1)
					.put("time", System.currentTimeMillis() / 1000));
		}
		return "关注成功";
	}

	/**
	 * qMsglist: page p (from 0) of number of the signed-in user's messages, the latest first, each
	 * with who in full (username, portrait, qingUrl).
	 */
	private static JSONObject messages(BlogServer server, Request r) throws JSONException {
		String name = r.viewer().getString("userName");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject message : server.messages) {
			if (name.equals(message.optString("to"))) {
				mine.add(message);
			}
		}
		Collections.sort(mine, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		int size = Integer.parseInt(r.param("number"));
		JSONArray list = new JSONArray();
		for (int i = Integer.parseInt(r.param("p")) * size; i < mine.size() && list.length() < size; i++) {
			JSONObject message = new JSONObject(mine.get(i).toString());
			message.remove("to");
			JSONObject who = server.actor(message.getJSONObject("who").getString("username"));
			message.put("who", new JSONObject().put("username", who.get("name")).put("portrait", who.get("portrait"))
					.put("qingUrl", who.get("qingUrl")));
			list.put(message);
		}
		return BlogServer.ok().put("qMsglist", list);
	}

	/** The owner of the space at qingUrl; else refused. */
	static JSONObject owner(BlogServer server, String qingUrl) {
		JSONObject owner = BlogServer.find(server.users, "qingUrl", qingUrl);
		if (owner == null) {
			throw new Refused(AccountEndpoints.NO_SUCH_USER, "用户不存在");
		}
		return owner;
	}
}
