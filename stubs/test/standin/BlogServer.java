package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.hi.blog.utils.Helper;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.model.LoginResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the blog server (hi.baidu.com), which cannot be had here. Its state lives in
 * memory, seeded from blog-server.json on the class path (stubs/data): users with their spaces (an
 * empty qingUrl for a space not yet active), posts in the feed's JSON shape (the actor by name
 * only, a repost naming the post it forwards by repostOf), comments, follows, followed tags and
 * messages. A request is signed in by its BDUSS cookie, which the account SDK's stand-in maps back
 * to its account (SapiHelper.getSession); an account's blog user is the one kept under its uid,
 * else the one with its user name (the phone for an account not yet named), made with a space not
 * yet active on its first signed-in request. A form that changes something
 * must carry the bdstoken that the app computes from the BDUSS (Helper.getBdstoken). Endpoints
 * live in their own classes (AccountEndpoints, ...) and are added to the route table by path;
 * every answer comes from the state and the request. The pictures that the state names are served
 * from it too (Pictures).
 */
public class BlogServer implements HttpHandler {

	public static final String HOST = "hi.baidu.com";

	/** qErrorInfo.no of a request that is not signed in */
	public static final int NOT_SIGNED_IN = 20503;
	/** qErrorInfo.no of a form whose bdstoken is missing or not that of the session */
	public static final int BAD_TOKEN = 20504;

	private static final String AVATAR = "http://himg.bdimg.com/sys/portrait/item/";

	public final List<JSONObject> users, posts, comments, follows, tags, messages;
	/** the app's newest version by channel (SettingsEndpoints); the feedback sent */
	public final List<JSONObject> versions, feedback = new ArrayList<JSONObject>();
	/** uploaded pictures by the address they are served at */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	private final Map<Pattern, Endpoint> routes = new LinkedHashMap<Pattern, Endpoint>();

	/** One endpoint: the JSON answer to a request. */
	public interface Endpoint {
		JSONObject answer(Request request) throws JSONException;
	}

	/** A request: its path match, its parameters (query and form) and its signed-in user, or null. */
	public static class Request {
		public final Matcher path;
		public final Map<String, String> params;
		/** the files of a multipart form, by field name */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final JSONObject user;
		private final String bduss;

		Request(Matcher path, Map<String, String> params, JSONObject user, String bduss) {
			this.path = path;
			this.params = params;
			this.user = user;
			this.bduss = bduss;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** A whole-number parameter; 0 when it is missing or not a number. */
		public long number(String name) {
			try {
				return Long.parseLong(param(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String bdstoken() {
			return user == null ? "" : Helper.getBdstoken(bduss);
		}

		/** The signed-in user of a data request; else refused. */
		public JSONObject viewer() {
			if (user == null) {
				throw new Refused(NOT_SIGNED_IN, "请先登录");
			}
			return user;
		}

		/** The signed-in user of a form whose bdstoken is that of the session; else refused. */
		public JSONObject signedIn() {
			viewer();
			if (!bdstoken().equals(params.get("bdstoken"))) {
				throw new Refused(BAD_TOKEN, "bdstoken 不正确");
			}
			return user;
		}
	}

	/** Refuses a request: the answer is qErrorInfo {no, msg}. */
	public static class Refused extends RuntimeException {
		final int no;

		public Refused(int no, String msg) {
			super(msg);
			this.no = no;
		}
	}

	/** Answers HTTP 302 with no JSON: an article or space missing, or closed to the viewer. */
	public static class Moved extends RuntimeException {
	}

	/**
	 * A server with fresh state from the seed, answering for hi.baidu.com through the proxy; the map
	 * place search (PlaceSearch) starts with it.
	 */
	public static BlogServer start() throws IOException, JSONException {
		BlogServer server = new BlogServer();
		StandIns.register(HOST, server);
		Pictures.register(server);
		PlaceSearch.register();
		StandIns.start();
		return server;
	}

	public BlogServer() throws JSONException {
		InputStream in = BlogServer.class.getResourceAsStream("/blog-server.json");
		JSONObject seed = new JSONObject(read(in));
		users = list(seed, "users");
		posts = list(seed, "posts");
		comments = list(seed, "comments");
		follows = list(seed, "follows");
		tags = list(seed, "tags");
		messages = list(seed, "messages");
		versions = list(seed, "versions");
		AccountEndpoints.register(this);
		FeedEndpoints.register(this);
		Uploads.register(this);
		PeopleEndpoints.register(this);
		TagEndpoints.register(this);
		SettingsEndpoints.register(this);
		ArticleEndpoints.register(this);
	}

	/** Answers the requests whose whole path matches the regular expression. */
	public void route(String path, Endpoint endpoint) {
		routes.put(Pattern.compile(path), endpoint);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		for (Map.Entry<Pattern, Endpoint> route : routes.entrySet()) {
			Matcher matcher = route.getKey().matcher(path);
			if (matcher.matches()) {
				try {
					JSONObject answer;
					try {
						answer = route.getValue().answer(request(exchange, matcher));
					} catch (Refused e) {
						answer = error(e.no, e.getMessage());
					} catch (Moved e) {
						StandIns.send(exchange, 302, "text/plain", "");
						return;
					}
					StandIns.send(exchange, 200, "application/json", answer.toString());
				} catch (JSONException e) {
					throw new IOException(e);
				}
				return;
			}
		}
		StandIns.send(exchange, 404, "text/plain", "no page " + path);
	}

	private Request request(HttpExchange exchange, Matcher path) throws IOException, JSONException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			Uploads.parts(exchange.getRequestBody().readAllBytes(), type, params, files);
		} else if ("POST".equals(exchange.getRequestMethod())) {
			parse(read(exchange.getRequestBody()), params);
		}
		String bduss = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		for (String pair : cookie == null ? new String[0] : cookie.split(";\\s*")) {
			if (pair.startsWith("BDUSS=")) {
				bduss = pair.substring(6);
			}
		}
		LoginResponse session = bduss == null ? null : SapiHelper.getSession(bduss);
		Request request = new Request(path, params, session == null ? null : userOf(session), bduss);
		request.files.putAll(files);
		return request;
	}

	private static String read(InputStream in) {
		Scanner scanner = new Scanner(in, "utf-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/** Decodes a query or form; the values of a repeated name[] field are kept one a line. */
	static void parse(String form, Map<String, String> params) throws IOException {
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
			params.merge(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"),
					(a, b) -> name.endsWith("[]") ? a + "\n" + b : b);
		}
	}

	/**
	 * The blog user of an account: the one kept under its uid (renamed all through the state when
	 * the account has had a user name filled in since), else the one with its user name, else made
	 * on its first visit with a space not yet active.
	 */
	private JSONObject userOf(LoginResponse account) throws JSONException {
		String userName = account.mUsername;
		JSONObject user = find(users, "uid", account.mUid);
		if (user != null && !userName.equals(user.getString("userName"))) {
			String old = user.getString("userName");
			for (List<JSONObject> list : Arrays.asList(users, posts, comments, follows, tags, messages)) {
				for (JSONObject item : list) {
					rename(item, old, userName);
				}
			}
		}
		user = user != null ? user : find(users, "userName", userName);
		if (user == null) {
			String portrait = Helper.md5(userName).substring(0, 12);
			user = new JSONObject().put("userName", userName).put("portrait", portrait).put("qingUrl", "")
					.put("nickname", "").put("avatar", AVATAR + portrait + ".jpg").put("guided", 0);
			users.add(user);
		}
		return user.put("uid", account.mUid);
	}

	/** Each value of the item, or of an object within it, that is the old name takes the new one. */
	private static void rename(JSONObject item, String old, String name) throws JSONException {
		for (Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			if (old.equals(item.opt(key))) {
				item.put(key, name);
			} else if (item.opt(key) instanceof JSONObject) {
				rename(item.getJSONObject(key), old, name);
			}
		}
	}

	/** The first item whose key holds the value. */
	public static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject item : list) {
			if (value.equals(item.optString(key, null))) {
				return item;
			}
		}
		return null;
	}

	/** The follow of one user by another, or null. */
	public JSONObject follow(String from, String to) {
		for (JSONObject follow : follows) {
			if (from.equals(follow.optString("from")) && to.equals(follow.optString("to"))) {
				return follow;
			}
		}
		return null;
	}

	/** A user as the feed's JSON names them (Actor): name, nickname, portrait, qingUrl, avatar. */
	public JSONObject actor(String userName) throws JSONException {
		JSONObject user = find(users, "userName", userName);
		JSONObject actor = new JSONObject().put("name", userName);
		for (String key : new String[] { "nickname", "portrait", "qingUrl", "avatar" }) {
			actor.put(key, user.getString(key));
		}
		return actor;
	}

	/**
	 * A post in the feed's JSON shape: its actor in full, its reply and repost counts from the state,
	 * its whole text (allContent; the summary when the post has no other); a repost (repostOf: the id of the post it forwards) carries that post as its attachment and the
	 * earlier reposts of it as reposters {actor, summary}.
	 */
	public JSONObject feed(JSONObject post) throws JSONException {
		JSONObject feed = new JSONObject(post.toString());
		JSONObject object = feed.getJSONObject("object");
		feed.put("actor", actor(post.getJSONObject("actor").getString("name")));
		object.put("replyCount", count(comments, "thread_id_enc", object.getString("id")));
		object.put("repostCount", count(posts, "repostOf", post.getString("id")));
		object.put("allContent", object.optString("allContent", object.optString("summary")));
		Object original = feed.remove("repostOf");
		if (original != null) {
			JSONArray reposters = new JSONArray();
			for (JSONObject other : posts) {
				if (original.equals(other.opt("repostOf")) && other.getLong("postedTime") < post.getLong("postedTime")) {
					JSONObject reason = new JSONObject().put("summary", other.getJSONObject("object").optString("title"));
					reposters.put(reason.put("actor", actor(other.getJSONObject("actor").getString("name"))));
				}
			}
			object.put("attachments", new JSONArray().put(feed(find(posts, "id", original.toString()))));
			object.put("reposters", reposters);
		}
		return feed;
	}

	public static int count(List<JSONObject> list, String key, String value) {
		int count = 0;
		for (JSONObject item : list) {
			count += value.equals(item.optString(key, null)) ? 1 : 0;
		}
		return count;
	}

	public static JSONObject error(int no, String msg) throws JSONException {
		return new JSONObject().put("qErrorInfo", new JSONObject().put("no", no).put("msg", msg));
	}

	public static JSONObject ok() throws JSONException {
		return error(0, "");
	}

	private static List<JSONObject> list(JSONObject seed, String name) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = seed.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
