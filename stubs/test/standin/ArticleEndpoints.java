package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.BlogServer.Moved;
import standin.BlogServer.Request;

/**
 * The blog server stand-in's article endpoints (see BlogServer): an article (qBlogDetail; HTTP 302
 * for one that is missing, or private and not the viewer's), its comments the newest first
 * (qCmtListData), a comment or a reply to one (kept with the replyee it names), deleting one's own
 * article, a repost, and a new text with its tags and uploaded pictures. The submit forms answer
 * errorNo and errorMsg. A comment or a repost by someone else leaves a message for the article's
 * author, of MessageAdapter's types: 3 a comment, 2 a repost.
 */
final class ArticleEndpoints {

	private static final int COMMENT = 3;
	private static final int REPOST = 2;

	private ArticleEndpoints() {
	}

	static void register(final BlogServer server) {
		server.route("(/[^/]+)/item/([^/]+)", r -> article(server, r));
		server.route("/qcmt/data/cmtlist", r -> comments(server, r));
		server.route("/qcmt/submit/createcmt", r -> comment(server, r));
		server.route("/pub/submit/deleteblog", r -> delete(server, r));
		server.route("/pub/submit/createrepost", r -> repost(server, r));
		server.route("/pub/submit/createtext", r -> text(server, r));
	}

	private static JSONObject article(BlogServer server, Request r) throws JSONException {
		JSONObject post = post(server, r.path.group(2));
		String author = post == null ? "" : post.getJSONObject("actor").getString("name");
		boolean hidden = post != null && post.getJSONObject("object").optInt("flagPrivate") > 0
				&& (r.user == null || !author.equals(r.user.getString("userName")));
		if (post == null || hidden || !r.path.group(1).equals(server.actor(author).getString("qingUrl"))) {
			throw new Moved();
		}
		return BlogServer.ok().put("qBlogDetail", server.feed(post));
	}

	/** count comments of the thread from start, the newest first, with their users in full. */
	private static JSONObject comments(BlogServer server, Request r) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject comment : server.comments) {
			if (r.param("thread_id_enc").equals(comment.optString("thread_id_enc"))) {
				all.add(comment);
			}
		}
		all.sort((a, b) -> Long.compare(b.optLong("mdatetime"), a.optLong("mdatetime")));
		JSONArray items = new JSONArray();
		for (int i = (int) r.number("start"); i < all.size() && items.length() < r.number("count"); i++) {
			JSONObject comment = all.get(i);
			JSONObject user = server.actor(comment.getString("user_name"));
			String replyee = comment.optString("replyee_name");
			JSONObject to = server.actor(replyee.isEmpty() ? comment.getString("user_name") : replyee);
			items.put(new JSONObject(comment.toString()).put("create_time", comment.getLong("mdatetime"))
					.put("avatar", user.getString("avatar")).put("portrait", user.getString("portrait"))
					.put("qurl", user.getString("qingUrl")).put("nickname", user.getString("nickname"))
					.put("replyee_portrait", replyee.isEmpty() ? "" : to.getString("portrait"))
					.put("replyee_qurl", replyee.isEmpty() ? "" : to.getString("qingUrl"))
					.put("replyee_nickname", replyee.isEmpty() ? "" : to.getString("nickname")));
		}
		JSONObject list = new JSONObject().put("err_no", 0).put("response_count", items.length())
				.put("total_count", all.size()).put("items", items);
		return BlogServer.ok().put("qCmtListData", list);
	}

	/** A comment on the thread; with replyee_portrait, a reply to that user. */
	private static JSONObject comment(BlogServer server, Request r) throws JSONException {
		JSONObject user = r.signedIn();
		JSONObject post = post(server, r.param("thread_id_enc"));
		if (post == null) {
			return answer(1, "文章不存在");
		}
		JSONObject replyee = BlogServer.find(server.users, "portrait", r.param("replyee_portrait"));
		String id = "d" + Long.toHexString(System.nanoTime());
		server.comments.add(new JSONObject().put("thread_id_enc", r.param("thread_id_enc")).put("reply_id_enc", id)
				.put("parent_id_enc", r.param("parent_id_enc")).put("user_name", user.getString("userName"))
				.put("content", r.param("content").trim()).put("mdatetime", now())
				.put("replyee_name", replyee == null ? "" : replyee.getString("userName")));
		tellAuthor(server, post, user, COMMENT, id);
		return answer(0, "");
	}

	/** Deletes one of the user's own posts, with its comments and the reposts of it. */
	private static JSONObject delete(BlogServer server, Request r) throws JSONException {
		JSONObject user = r.signedIn();
		JSONObject post = post(server, r.param("qbid"));
		if (post == null || !user.getString("userName").equals(post.getJSONObject("actor").getString("name"))) {
			return answer(1, "不能删除这篇文章");
		}
		server.posts.remove(post);
		server.posts.removeIf(other -> post.opt("id").equals(other.opt("repostOf")));
		server.comments.removeIf(comment -> r.param("qbid").equals(comment.optString("thread_id_enc")));
		return answer(0, "");
	}

	/** A repost with its reason of the post, or of the post that a repost forwards. */
	private static JSONObject repost(BlogServer server, Request r) throws JSONException {
		JSONObject user = r.signedIn();
		JSONObject post = post(server, r.param("thread_id_enc"));
		if (post == null) {
			return answer(1, "文章不存在");
		}
		JSONObject original = post.has("repostOf") ? BlogServer.find(server.posts, "id", post.get("repostOf").toString()) : post;
		String reason = r.param("reason").trim();
		server.posts.add(newPost(server, user, "repost", reason, reason).put("flagRepost", 1).put("repostOf", original.get("id")));
		tellAuthor(server, original, user, REPOST, null);
		return answer(0, "");
	}

	/** A text (HTML content) with its title, tags[], private flag and pictures previewimg[] "url#width#height". */
	private static JSONObject text(BlogServer server, Request r) throws JSONException {
		JSONObject user = r.signedIn();
		String content = r.param("content");
		JSONObject post = newPost(server, user, "text", r.param("title"), content.replaceAll("<[^>]*>", " ").trim());
		JSONObject object = post.getJSONObject("object").put("allContent", content)
				.put("flagPrivate", "1".equals(r.param("private")) ? 1 : 0);
		for (String tag : values(r, "tags[]")) {
			object.getJSONArray("tags").put(new JSONObject().put("name", tag));
		}
		for (String picture : values(r, "previewimg[]")) {
			String[] image = picture.split("#");
			object.getJSONArray("attachments").put(new JSONObject().put("preview", new JSONObject().put("url", image[0]))
					.put("origin", new JSONObject().put("url", image[0]).put("width", image[1]).put("height", image[2])));
		}
		server.posts.add(post);
		return answer(0, "");
	}

	/** A new post of the user, after every other one in id and posted time. */
	private static JSONObject newPost(BlogServer server, JSONObject user, String type, String title, String summary)
			throws JSONException {
		long id = 0;
		for (JSONObject post : server.posts) {
			id = Math.max(id, post.optLong("id"));
		}
		String cntId = Long.toHexString(System.nanoTime());
		JSONObject object = new JSONObject().put("type", type).put("id", cntId)
				.put("url", "http://hi.baidu.com" + user.getString("qingUrl") + "/item/" + cntId).put("title", title)
				.put("flagPrivate", 0).put("pv", 0).put("replyCount", 0).put("repostCount", 0).put("summary", summary)
				.put("tags", new JSONArray()).put("attachments", new JSONArray());
		return new JSONObject().put("id", id + 1).put("postedTime", now()).put("flagRepost", 0).put("flagReply", 1)
				.put("flagEdit", 0).put("flagError", 0).put("flagOnWall", 0).put("flagPubSource", 0)
				.put("actor", new JSONObject().put("name", user.getString("userName"))).put("object", object);
	}

	/** A message (unread) for the post's author about what another user did to it. */
	private static void tellAuthor(BlogServer server, JSONObject post, JSONObject user, int type, String commentId)
			throws JSONException {
		String author = post.getJSONObject("actor").getString("name");
		if (!author.equals(user.getString("userName"))) {
			JSONObject object = post.getJSONObject("object");
			JSONObject target = new JSONObject().put("url", object.getString("url")).put("type", object.getString("type"))
					.put("title", object.getString("title")).putOpt("commentId", commentId);
			server.messages.add(new JSONObject().put("to", author).put("id", "m" + (server.messages.size() + 1))
					.put("who", new JSONObject().put("username", user.getString("userName"))).put("status", 0)
					.put("type", type).put("time", now()).put("target", target));
		}
	}

	/** The post whose object has the id. */
	private static JSONObject post(BlogServer server, String cntId) {
		for (JSONObject post : server.posts) {
			if (cntId.equals(post.optJSONObject("object").optString("id"))) {
				return post;
			}
		}
		return null;
	}

	/** The values of a repeated form field (BlogServer keeps them one a line). */
	private static List<String> values(Request r, String name) {
		List<String> values = new ArrayList<String>();
		for (String value : r.param(name).split("\n")) {
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	private static JSONObject answer(int errorNo, String errorMsg) throws JSONException {
		return new JSONObject().put("errorNo", String.valueOf(errorNo)).put("errorMsg", errorMsg);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
