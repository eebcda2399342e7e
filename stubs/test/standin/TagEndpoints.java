package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BlogServer.Refused;
import standin.BlogServer.Request;

/**
 * The blog server stand-in's tag endpoints (see BlogServer): the tags a user follows, the
 * recommended tags (those that the most posts carry), a tag's state for the signed-in user, the
 * posts that carry a tag, newer or older than a posted time, and following a tag or no longer.
 */
final class TagEndpoints {

	static final int RECOMMENDED = 10;

	private TagEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("/tag/data/taglist", r -> {
			JSONObject user = BlogServer.find(server.users, "portrait", r.param("portrait"));
			if (user == null) {
				throw new Refused(AccountEndpoints.NO_SUCH_USER, "用户不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject tag : server.tags) {
				if (user.getString("userName").equals(tag.optString("user")) && list.length() < r.number("num")) {
					list.put(new JSONObject().put("name", tag.getString("name")));
				}
			}
			return BlogServer.ok().put("qUserTagList", list);
		});
		server.route("/tag", r -> {
			JSONArray list = new JSONArray();
			for (String name : recommended(server)) {
				list.put(new JSONObject().put("name", name));
			}
			return BlogServer.ok().put("qWallList", list);
		});
		server.route("/wise/tag/([^/]+)/feeds", r -> {
			String name = r.path.group(1);
			boolean followed = r.user != null && followed(server, r.user.getString("userName"), name) != null;
			return BlogServer.ok().put("qIsRecommend", recommended(server).contains(name))
					.put("qFollowedTag", followed ? "1" : "0");
		});
		server.route("/tag/data/feedlist", r -> feed(server, r));
		server.route("/tag/submit/(followtag|unfollowtag)", PeopleEndpoints.submit(r -> {
			String user = r.signedIn().getString("userName");
			JSONObject tag = followed(server, user, r.param("tagname"));
			if ("unfollowtag".equals(r.path.group(1))) {
				server.tags.remove(tag);
				return "已取消订阅";
			}
			if (tag == null && !r.param("tagname").isEmpty()) {
				server.tags.add(new JSONObject().put("user", user).put("name", r.param("tagname")));
			}
			return "订阅成功";
		}));
	}

	/**
	 * qFeedListData keyed by id: with flagdirec 1 the latest posts of the tag after postedtime,
	 * else those before it; number of them at most. qFeedEndId is the id of the oldest one sent.
	 */
	private static JSONObject feed(BlogServer server, Request r) throws JSONException {
		String tag = r.param("tags");
		long time = r.number("postedtime");
		boolean newer = "1".equals(r.param("flagdirec"));
		List<JSONObject> posts = new ArrayList<JSONObject>(server.posts);
		Collections.sort(posts, (a, b) -> Long.compare(b.optLong("postedTime"), a.optLong("postedTime")));
		JSONObject list = new JSONObject();
		long end = r.number("id");
		for (JSONObject post : posts) {
			long posted = post.optLong("postedTime");
			if ((newer ? posted > time : posted < time) && list.length() < r.number("number") && tags(post).contains(tag)) {
				list.put(post.getString("id"), server.feed(post));
				end = post.getLong("id");
			}
		}
		return BlogServer.ok().put("qFeedEndId", end).put("qFeedListData", list);
	}

	/** The tags that posts carry, those that the most carry first; RECOMMENDED of them at most. */
	private static List<String> recommended(BlogServer server) throws JSONException {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject post : server.posts) {
			for (String tag : tags(post)) {
				counts.merge(tag, 1, Integer::sum);
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, (a, b) -> counts.get(b) - counts.get(a));
		return names.subList(0, Math.min(RECOMMENDED, names.size()));
	}

	private static List<String> tags(JSONObject post) throws JSONException {
		List<String> names = new ArrayList<String>();
		JSONArray tags = post.getJSONObject("object").optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			names.add(tags.getJSONObject(i).optString("name"));
		}
		return names;
	}

	private static JSONObject followed(BlogServer server, String user, String name) {
		for (JSONObject tag : server.tags) {
			if (user.equals(tag.optString("user")) && name.equals(tag.optString("name"))) {
				return tag;
			}
		}
		return null;
	}
}
