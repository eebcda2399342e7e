package standin;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BlogServer.Refused;
import standin.BlogServer.Request;

/**
 * The blog server stand-in's account endpoints (see BlogServer): a user's profile by name, portrait
 * or qingUrl, activating a space with a nickname, and the guide that follows it (marked as done,
 * interest tags followed, the users who post under those tags followed).
 */
final class AccountEndpoints {

	static final int NO_SUCH_USER = 1001;
	static final int BAD_NICKNAME = 1002;
	static final int SPACE_ACTIVE = 1003;
	static final int SPACE_NOT_ACTIVE = 1004;
	static final int NO_TAGS = 1005;

	private AccountEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("/wise/data/app/user", r -> profile(server, r));
		server.route("/go/mapi/set/qurl/v1", r -> activate(server, r));
		server.route("/go/mapi/set/guidequrl/v1", r -> {
			activeUser(r).put("guided", 1);
			return BlogServer.ok();
		});
		server.route("/tag/mapi/set/addtagsfollow/v1", r -> {
			String name = activeUser(r).getString("userName");
			for (String tag : tagsList(r)) {
				boolean followed = false;
				for (JSONObject item : server.tags) {
					followed |= name.equals(item.optString("user")) && tag.equals(item.optString("name"));
				}
				if (!followed) {
					server.tags.add(new JSONObject().put("user", name).put("name", tag));
				}
			}
			return BlogServer.ok();
		});
		server.route("/qfriend/mapi/set/addcarebytags/v1", r -> addFriendsByTags(server, r));
	}

	/**
	 * qUserInfo with the keys that model.Profile reads, the viewer's qLoginStatus and bdstoken; for a
	 * user it does not know, qErrorInfo and a qUserInfo whose qingUrl is null.
	 */
	private static JSONObject profile(BlogServer server, Request r) throws JSONException {
		JSONObject user = null;
		String[][] keys = { { "name", "userName" }, { "portrait", "portrait" }, { "qurl", "qingUrl" } };
		for (String[] key : keys) {
			if (user == null && !r.param(key[0]).isEmpty()) {
				user = BlogServer.find(server.users, key[1], r.param(key[0]));
			}
		}
		int loginStatus = r.user == null ? 0 : 1;
		if (user == null) {
			return BlogServer.error(NO_SUCH_USER, "用户不存在").put("qLoginStatus", loginStatus)
					.put("qUserInfo", new JSONObject().put("qingUrl", JSONObject.NULL));
		}
		String name = user.getString("userName");
		JSONObject info = new JSONObject();
		for (String key : new String[] { "userName", "nickname", "portrait", "qingUrl", "avatar", "spaceName",
				"spaceDesc", "sex", "age", "province" }) {
			info.put(key, user.opt(key));
		}
		info.put("avatar110", user.opt("avatar"));
		info.put("followCount", BlogServer.count(server.follows, "from", name));
		info.put("fansCount", BlogServer.count(server.follows, "to", name));
		info.put("followed", r.user != null && server.follow(r.user.getString("userName"), name) != null ? 1 : 0);
		info.put("customInfo", new JSONObject().put("mstyle", user.optString("mstyle", "{}")));
		return BlogServer.ok().put("qLoginStatus", loginStatus).put("bdstoken", r.bdstoken()).put("qUserInfo", info);
	}

	/**
	 * Opens the signed-in user's space at /<user name> under a nickname no one else has.
	 */
	private static JSONObject activate(BlogServer server, Request r) throws JSONException {
		JSONObject user = r.signedIn();
		String nickname = r.param("nickname").trim();
		if (!user.optString("qingUrl").isEmpty()) {
			throw new Refused(SPACE_ACTIVE, "空间已开通");
		}
		if (nickname.isEmpty()) {
			throw new Refused(BAD_NICKNAME, "请填写昵称");
		}
		if (BlogServer.find(server.users, "nickname", nickname) != null) {
			throw new Refused(BAD_NICKNAME, "昵称已被使用，请换一个");
		}
		user.put("nickname", nickname).put("qingUrl", "/" + user.getString("userName"))
				.put("spaceName", nickname + "的空间");
		JSONObject data = new JSONObject().put("portrait", user.get("portrait")).put("qurl", user.get("qingUrl"))
				.put("nickname", nickname);
		return BlogServer.ok().put("data", data);
	}

	/**
	 * Follows every other user with an active space who posts under one of the tags.
	 */
	private static JSONObject addFriendsByTags(BlogServer server, Request r) throws JSONException {
		String name = activeUser(r).getString("userName");
		Set<String> wanted = tagsList(r);
		for (JSONObject post : server.posts) {
			String author = post.getJSONObject("actor").getString("name");
			JSONArray tags = post.getJSONObject("object").optJSONArray("tags");
			boolean tagged = false;
			for (int i = 0; tags != null && i < tags.length(); i++) {
				tagged |= wanted.contains(tags.getJSONObject(i).optString("name"));
			}
			JSONObject user = BlogServer.find(server.users, "userName", author);
			if (tagged && !author.equals(name) && user != null && !user.optString("qingUrl").isEmpty()
					&& server.follow(name, author) == null) {
				server.follows.add(new JSONObject().put("from", name).put("to", author));
			}
		}
		return BlogServer.ok();
	}

	private static JSONObject activeUser(Request r) {
		JSONObject user = r.signedIn();
		if (user.optString("qingUrl").isEmpty()) {
			throw new Refused(SPACE_NOT_ACTIVE, "空间尚未开通");
		}
		return user;
	}

	/** The tags of tagslist, "a#b". */
	private static Set<String> tagsList(Request r) {
		Set<String> tags = new LinkedHashSet<String>(Arrays.asList(r.param("tagslist").split("#")));
		tags.remove("");
		if (tags.isEmpty()) {
			throw new Refused(NO_TAGS, "请选择标签");
		}
		return tags;
	}
}
