package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BlogServer.Refused;
import standin.BlogServer.Request;

/**
 * The blog server stand-in's feed endpoints (see BlogServer): the signed-in user's friends' feed
 * (the posts of the users they follow and their own), paged by posted time and id, and a space's
 * followers and fans, paged by number.
 */
final class FeedEndpoints {

	private FeedEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("/home/data/feed", r -> friendsFeed(server, r));
		server.route("(/[^/]+)/qfriend/data/frdlist", r -> friends(server, r));
	}

	/**
	 * qFeedListData keyed by id: with flagdirec 1 the newest posts after (postedtime, id), else the
	 * posts before it (from the newest when both are 0); number of them at most.
	 */
	private static JSONObject friendsFeed(BlogServer server, Request r) throws JSONException {
		String name = r.viewer().getString("userName");
		long time = r.number("postedtime");
		long id = r.number("id");
		boolean newer = "1".equals(r.param("flagdirec"));
		List<JSONObject> posts = new ArrayList<JSONObject>(server.posts);
		Collections.sort(posts, (a, b) -> compare(b, a.optLong("postedTime"), a.optLong("id")));
		JSONObject list = new JSONObject();
		for (JSONObject post : posts) {
			String author = post.getJSONObject("actor").getString("name");
			int side = compare(post, time, id);
			boolean wanted = newer ? side > 0 : side < 0 || time == 0 && id == 0;
			if (wanted && list.length() < r.number("number")
					&& (author.equals(name) || server.follow(name, author) != null)) {
				list.put(post.getString("id"), server.feed(post));
			}
		}
		return BlogServer.ok().put("qFeedListData", list);
	}

	/**
	 * qFriendList.items: the users the space's owner follows (type 1) or who follow them (type 2),
	 * the latest first; page pn of rn.
	 */
	private static JSONObject friends(BlogServer server, Request r) throws JSONException {
		JSONObject owner = BlogServer.find(server.users, "qingUrl", r.path.group(1));
		if (owner == null) {
			throw new Refused(AccountEndpoints.NO_SUCH_USER, "用户不存在");
		}
		String name = owner.getString("userName");
		boolean fans = "2".equals(r.param("type"));
		JSONArray all = new JSONArray();
		for (int i = server.follows.size() - 1; i >= 0; i--) {
			JSONObject follow = server.follows.get(i);
			if (name.equals(follow.getString(fans ? "to" : "from"))) {
				all.put(server.actor(follow.getString(fans ? "from" : "to")).put("attr", follow.optInt("attr")));
			}
		}
		long size = r.number("rn");
		JSONArray items = new JSONArray();
		for (long i = (Math.max(1, r.number("pn")) - 1) * size; i < all.length() && items.length() < size; i++) {
			items.put(all.get((int) i));
		}
		return BlogServer.ok().put("qFriendList", new JSONObject().put("items", items).put("total", all.length()));
	}

	/** The post's place against (time, id): above 0 after it, below 0 before it. */
	private static int compare(JSONObject post, long time, long id) {
		int byTime = Long.compare(post.optLong("postedTime"), time);
		return byTime != 0 ? byTime : Long.compare(post.optLong("id"), id);
	}
}
