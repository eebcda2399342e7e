package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the music open API: its catalogue methods under /rest/2.0/music/ on
 * openapi.baidu.com and on the sanitised hosts that StreamPlayer names (openapi.example,
 * apptest.example), its OAuth 2.0 token endpoint /oauth/2.0/token (client-credentials grant), and
 * the file host music.example that serves the lyric, audio and picture links it hands out. Every
 * answer is computed from the catalogue in stubs/data/music-catalogue.json and the request's
 * parameters (filters, page_no, page_size), in the JSON shapes the music layer's parsers read. An
 * audio file is as many bytes as the file_size reported (seconds x kbit/s x 1000 / 8), made from the
 * song id and bitrate; it goes out at about 3 MB/s, as over a network link, and a Range header
 * gets its part (206). A picture is a plain square PNG of the size its link names (240 when it
 * names none), in a colour made from the link. A catalogue request whose access_token this
 * stand-in never issued is refused with error_code 110; requests without one are answered.
 */
public final class MusicApiServer {

	public static final String[] API_HOSTS = { "openapi.baidu.com", "openapi.example", "apptest.example" };
	public static final String FILE_HOST = "music.example";
	private static final String REST = "/rest/2.0/music/";
	/** error_code of an answer, and of one whose ids name nothing in the catalogue. */
	private static final int OK = 22000, NOT_FOUND = 22001;
	/** The lowest bitrate that only the high-quality form (song/highInfo) lists. */
	private static final int HQ = 320;
	private static final Pattern LRC = Pattern.compile("/data/lrc/(\\d+)\\.lrc");
	private static final Pattern MP3 = Pattern.compile("/data/music/(\\d+)_(\\d+)\\.mp3");
	private static final Pattern PIC = Pattern.compile("/pic/(album|artist|radio|list)/([0-9A-Za-z]+)(?:_(\\d+)|/\\w+)?\\.jpg");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** Audio goes out in pieces of this many bytes, one every PACE milliseconds. */
	private static final int PIECE = 64 * 1024, PACE = 20;
	private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.optString("publishtime")).reversed();

	private static JSONObject data;
	/**
	 * Each token issued here stays in this set for the life of the process and is never removed,
	 * so a token is still accepted after the expires_in it was given has passed; an OAuth 2.0
	 * server refuses a token once it has expired.
	 */
	private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
	private static final Map<String, AtomicInteger> REQUESTS = new ConcurrentHashMap<>();
	private static final Map<String, AtomicInteger> AUTHORISED = new ConcurrentHashMap<>();

	private MusicApiServer() {
	}

	/** Loads the catalogue once, registers the hosts on the stand-ins' front door and starts it. */
	public static synchronized void start() throws IOException {
		if (data == null) {
			try (InputStream in = MusicApiServer.class.getResourceAsStream("/music-catalogue.json")) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException(e);
			}
			for (String host : API_HOSTS) {
				StandIns.register(host, MusicApiServer::api);
			}
			StandIns.register(FILE_HOST, MusicApiServer::files);
		}
		StandIns.start();
	}

	/**
	 * How many catalogue requests for {@code method} (e.g. "artist/artistlist"), or file requests
	 * for a path (e.g. "/pic/album/2001_90.jpg"), have come in.
	 */
	public static int requests(String method) {
		AtomicInteger n = REQUESTS.get(method);
		return n == null ? 0 : n.get();
	}

	/** How many catalogue requests for {@code method} have carried an access_token issued here. */
	public static int authorised(String method) {
		AtomicInteger n = AUTHORISED.get(method);
		return n == null ? 0 : n.get();
	}

	private static void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/oauth/2.0/token")) {
				q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				token(exchange, q);
				return;
			}
			String method = path.startsWith(REST) ? path.substring(REST.length()) : path;
			REQUESTS.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();
			String token = q.get("access_token");
			if (token != null && TOKENS.contains(token)) {
				AUTHORISED.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();
			}
			JSONObject reply = token != null && !TOKENS.contains(token)
					? error(110, "Access token invalid or no longer valid") : answer(method, q);
			if (reply == null) {
				StandIns.send(exchange, 404, "text/plain", "no method " + path);
			} else {
				StandIns.send(exchange, 200, "application/json", reply.toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject answer(String method, Map<String, String> q) throws JSONException {
		JSONObject found;
		switch (method) {
		case "search/common":
			return search(q);
		case "search/suggestion": {
			Set<String> words = new LinkedHashSet<>();
			for (JSONObject s : songs()) {
				for (String key : new String[] { "title", "author", "album_title" }) {
					if (contains(q.get("query"), s.getString(key)) && words.size() < 10) {
						words.add(s.getString(key));
					}
				}
			}
			return new JSONObject().put("suggestion_list", new JSONArray(words));
		}
		case "search/lyrics": {
			String[] pair = q.getOrDefault("query", "").split("\\$\\$\\$", 2);
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject s : songs()) {
				if (pair.length == 2 && !s.getString("lrclink").isEmpty() && contains(pair[0], s.getString("author"))
						&& contains(pair[1], s.getString("title"))) {
					hits.add(new JSONObject().put("song", s.get("title")).put("singer", s.get("author")).put("lrclink", s.get("lrclink")));
				}
			}
			JSONArray page = page(hits, q);
			return new JSONObject().put("query", q.get("query")).put("lrcys_list", page)
					.put("pages", new JSONObject().put("total", hits.size()).put("rn_num", page.length()));
		}
		case "search/photo":
			return photos(q);
		case "radio/catalog": {
			JSONArray catalog = new JSONArray();
			for (JSONObject c : all("radio")) {
				JSONArray channels = new JSONArray();
				for (JSONObject ch : list(c.getJSONArray("channels"))) {
					channels.put(channel(ch));
				}
				catalog.put(new JSONObject().put("title", c.get("title")).put("cid", c.get("cid")).put("channellist", channels));
			}
			return new JSONObject().put("error_code", OK).put("catalog", catalog);
		}
		case "radio/songlist": {
			for (JSONObject c : all("radio")) {
				for (JSONObject ch : list(c.getJSONArray("channels"))) {
					if (ch.getString("channelid").equals(q.get("channelid"))) {
						List<JSONObject> songs = ch.has("artistid") ? songsWhere("artist_id", ch.getString("artistid")) : songsIn(ch);
						return new JSONObject().put("error_code", OK).put("channelinfo", new JSONObject().put("channel", ch.get("name"))
								.put("channelid", ch.get("channelid")).put("songlist", radioSongs(page(songs, q))));
					}
				}
			}
			return error(NOT_FOUND, "channel not found");
		}
		case "radio/artistsonglist": {
			if ((found = find("artists", "artist_id", q.get("artist_id"))) == null) {
				return error(NOT_FOUND, "artist not found");
			}
			List<JSONObject> songs = songsWhere("artist_id", found.getString("artist_id"));
			return new JSONObject().put("error_code", OK).put("result", new JSONObject().put("channel", found.get("name"))
					.put("artistid", found.get("artist_id")).put("avatar", artist(found).get("avatar_small"))
					.put("count", songs.size()).put("songlist", radioSongs(page(songs, q))));
		}
		case "artist/artistlist": {
			List<JSONObject> artists = all("artists");
			if ("1".equals(q.get("order"))) {
				artists.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("hot")));
			}
			List<JSONObject> views = new ArrayList<>();
			for (JSONObject a : artists) {
				views.add(artist(a));
			}
			return new JSONObject().put("nums", views.size()).put("artist", page(views, q));
		}
		case "artist/albumlist": {
			List<JSONObject> albums = albumsWhere("ting_uid", q.get("artistid"));
			return new JSONObject().put("albumnums", albums.size()).put("albumlist", page(albums, q));
		}
		case "artist/songlist": {
			List<JSONObject> songs = songsWhere("ting_uid", q.get("artistid"));
			return new JSONObject().put("songnums", songs.size()).put("songlist", page(songs, q));
		}
		case "artist/info":
			found = find("artists", "ting_uid", q.get("artistid"));
			return found == null ? error(NOT_FOUND, "artist not found") : artist(found);
		case "album/albumlist": {
			List<JSONObject> albums = "1".equals(q.get("is_recommend")) ? albumsWhere("recommend", "true") : albumsWhere(null, null);
			return new JSONObject().put("nums", albums.size()).put("albumList", page(albums, q));
		}
		case "album/info":
			if ((found = find("albums", "album_id", q.get("albumid"))) == null) {
				return error(NOT_FOUND, "album not found");
			}
			return new JSONObject().put("albumInfo", album(found)).put("songlist", new JSONArray(songsWhere("album_id", q.get("albumid"))));
		case "plaza/newarrival": {
			List<JSONObject> songs = songs();
			songs.sort(NEWEST);
			return new JSONObject().put("song_list", page(songs, q));
		}
		case "plaza/recommendalbum": {
			List<JSONObject> albums = albumsWhere(null, null);
			JSONObject list = new JSONObject().put("list", page(albums, q)).put("total", albums.size());
			return new JSONObject().put("plaze_album_list", new JSONObject().put("RM", new JSONObject().put("album_list", list)));
		}
		case "officialdiy/diylist": {
			List<JSONObject> lists = new ArrayList<>();
			for (JSONObject l : all("lists")) {
				lists.add(officialList(l));
			}
			return new JSONObject().put("albumList", page(lists, q)).put("total", lists.size());
		}
		case "officialdiy/songlist":
			found = find("lists", "code", q.get("code"));
			return found == null ? error(NOT_FOUND, "list not found") : officialList(found).put("list", new JSONArray(songsIn(found)));
		case "hot/highsonglist": {
			JSONArray result = new JSONArray();
			for (JSONObject s : all("songs")) {
				if (has(s.getJSONArray("bitrates"), HQ)) {
					result.put(song(s));
				}
			}
			return new JSONObject().put("result", result);
		}
		case "song/info":
		case "song/highInfo":
			found = find("songs", "song_id", q.get("songid"));
			return found == null ? error(NOT_FOUND, "song not found") : songInfo(found, method.equals("song/highInfo"));
		case "billboard/billlist": {
			if ((found = find("charts", "type", q.get("type"))) == null) {
				return error(NOT_FOUND, "chart not found");
			}
			JSONArray page = page(songsIn(found), q), items = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				items.put(new JSONObject().put("bill_id", page.getJSONObject(i).get("song_id"))
						.put("name", page.getJSONObject(i).get("title")).put("in_cata", "1").put("is_artist", "0"));
			}
			return new JSONObject().put("song_list", items);
		}
		case "plaza/columnDesc": {
			JSONArray descs = new JSONArray();
			for (JSONObject chart : all("charts")) {
				descs.put(new JSONObject().put("id", descs.length() + 1).put("content", chart.get("desc")).put("type", chart.get("type")));
			}
			return new JSONObject().put("list", descs);
		}
		default:
			return null;
		}
	}

	/** Songs whose title, singer or album holds the query, a page of them with it marked by em. */
	private static JSONObject search(Map<String, String> q) throws JSONException {
		String query = q.getOrDefault("query", "").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject s : songs()) {
			if (contains(query, s.getString("title"), s.getString("author"), s.getString("album_title"))) {
				hits.add(s);
			}
		}
		JSONArray page = page(hits, q);
		Pattern mark = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
		for (int i = 0; i < page.length(); i++) {
			for (String key : new String[] { "title", "author", "album_title" }) {
				page.getJSONObject(i).put(key, mark.matcher(page.getJSONObject(i).getString(key)).replaceAll("<em>$0</em>"));
			}
		}
		JSONObject reply = new JSONObject().put("query", query).put("song_list", page)
				.put("pages", new JSONObject().put("total", hits.size()).put("rn_num", page.length()));
		for (JSONObject a : all("artists")) {
			if (contains(query, a.getString("name"))) {
				reply.put("artist", artist(a));
				break;
			}
		}
		for (JSONObject a : all("albums")) {
			if (contains(query, a.getString("title"))) {
				reply.put("album", album(a));
				break;
			}
		}
		return reply;
	}

	/** type 0: the photos of the singer named by the query; type 1: the cover of "singer$$album". */
	private static JSONObject photos(Map<String, String> q) throws JSONException {
		String query = q.getOrDefault("query", "");
		JSONArray photos = new JSONArray();
		if ("1".equals(q.get("type"))) {
			String[] pair = query.split("\\$\\$", 2);
			for (JSONObject a : albumsWhere(null, null)) {
				if (pair.length == 2 && a.getString("author").equalsIgnoreCase(pair[0]) && a.getString("title").equalsIgnoreCase(pair[1])) {
					photos.put(new JSONObject().put("author", a.get("author")).put("pic", a.get("pic_big")).put("sizew", 500).put("sizeh", 500));
				}
			}
		} else {
			for (JSONObject a : all("artists")) {
				for (JSONObject photo : a.getString("name").equalsIgnoreCase(query) ? list(a.getJSONArray("photos")) : new ArrayList<JSONObject>()) {
					photos.put(new JSONObject(photo, new String[] { "pic", "sizew", "sizeh" }).put("author", a.get("name")));
				}
			}
		}
		return new JSONObject().put("photolist", photos);
	}

	/** The song's details with its files: song/info lists those below HQ, song/highInfo all. */
	private static JSONObject songInfo(JSONObject s, boolean hq) throws JSONException {
		JSONArray rates = s.getJSONArray("bitrates"), urls = new JSONArray();
		for (int i = 0; i < rates.length(); i++) {
			int rate = rates.getInt(i);
			if (hq || rate < HQ) {
				urls.put(new JSONObject().put("file_bitrate", rate).put("file_extension", "mp3").put("file_size", size(s, rate))
						.put("file_link", "http://" + FILE_HOST + "/data/music/" + s.getString("song_id") + "_" + rate + ".mp3")
						.put("is_udition_url", i == 0 ? 1 : 0).put("file_duration", s.get("file_duration")));
			}
		}
		return new JSONObject().put("songurl", new JSONObject().put("url", urls)).put("songinfo", song(s));
	}

	/** The OAuth 2.0 client-credentials grant, checked against the catalogue's clients. */
	private static void token(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
		JSONObject client = find("clients", "client_id", q.get("client_id"));
		Set<String> allowed = words(client == null ? "" : client.getString("scope"));
		Set<String> asked = q.get("scope") == null ? allowed : words(q.get("scope"));
		// Only the client_credentials grant is taken here; an authorization_code or refresh_token
		// request gets unsupported_grant_type, where an OAuth 2.0 server that offers those grants
		// would answer it.
		String refusal = !"client_credentials".equals(q.get("grant_type")) ? "unsupported_grant_type"
				: client == null || !client.getString("client_secret").equals(q.get("client_secret")) ? "invalid_client"
				: !allowed.containsAll(asked) ? "invalid_scope" : null;
		if (refusal != null) {
			StandIns.send(exchange, refusal.equals("invalid_client") ? 401 : 400, "application/json", new JSONObject().put("error", refusal).toString());
			return;
		}
		String token = UUID.randomUUID().toString();
		TOKENS.add(token);
		StandIns.send(exchange, 200, "application/json", new JSONObject().put("access_token", token)
				.put("expires_in", client.getInt("expires_in")).put("scope", String.join(" ", asked)).toString());
	}

	/** The lyric, audio and picture files that the catalogue's links name. */
	private static void files(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		REQUESTS.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		Matcher lrc = LRC.matcher(path), mp3 = MP3.matcher(path), pic = PIC.matcher(path);
		JSONObject s = lrc.matches() ? find("songs", "song_id", lrc.group(1)) : mp3.matches() ? find("songs", "song_id", mp3.group(1)) : null;
		if (s != null && lrc.matches() && s.has("lyric")) {
			StandIns.send(exchange, 200, "text/plain", s.optString("lyric"));
		} else if (s != null && mp3.matches() && has(s.optJSONArray("bitrates"), Integer.parseInt(mp3.group(2)))) {
			int rate = Integer.parseInt(mp3.group(2));
			byte[] audio = new byte[size(s, rate)];
			new Random(Long.parseLong(s.optString("song_id")) * 1000 + rate).nextBytes(audio);
			audio(exchange, audio);
		} else if (pic.matches() && linked(pic.group(1), pic.group(2))) {
			StandIns.send(exchange, 200, "image/png", png(pic.group(3) == null ? 240 : Integer.parseInt(pic.group(3)), path));
		} else {
			StandIns.send(exchange, 404, "text/plain", "no file " + path);
		}
	}

	/** The audio, or the part of it that a Range header asks for (206), sent piece by piece. */
	private static void audio(HttpExchange exchange, byte[] audio) throws IOException {
		Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		int from = range.matches() ? Integer.parseInt(range.group(1)) : 0;
		int to = range.matches() && !range.group(2).isEmpty() ? Math.min(Integer.parseInt(range.group(2)), audio.length - 1) : audio.length - 1;
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + audio.length);
			StandIns.send(exchange, 416, "text/plain", "");
			return;
		}
		if (range.matches()) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + audio.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(range.matches() ? 206 : 200, to + 1 - from);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int at = from; at <= to; at += PIECE) {
				out.write(audio, at, Math.min(PIECE, to + 1 - at));
				out.flush();
				Thread.sleep(PACE);
			}
		} catch (IOException e) {
			// the client has gone (a download paused or stopped part-way)
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Whether the catalogue links a picture of that kind for that id. */
	private static boolean linked(String kind, String id) {
		switch (kind) {
		case "album":
			return find("albums", "album_id", id) != null;
		case "artist":
			return find("artists", "ting_uid", id) != null;
		case "list":
			return find("lists", "code", id) != null;
		default:
			for (JSONObject c : all("radio")) {
				for (JSONObject ch : list(c.optJSONArray("channels"))) {
					if (ch.optString("channelid").equals(id)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** A square PNG of that side, of one colour made from {@code path}. */
	private static byte[] png(int side, String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(Pictures.fill(path, side, side), "png", out);
		return out.toByteArray();
	}

	/** A song as the catalogue methods give it: its own fields with its album's and singer's. */
	private static JSONObject song(JSONObject s) throws JSONException {
		JSONObject album = find("albums", "album_id", s.getString("album_id"));
		JSONObject artist = find("artists", "ting_uid", album.getString("ting_uid"));
		JSONObject o = new JSONObject(s, new String[] { "song_id", "title", "album_id", "language", "compose", "songwriting", "file_duration", "copy_type" });
		o.put("author", artist.get("name")).put("ting_uid", artist.get("ting_uid")).put("artist_id", artist.get("artist_id"))
				.put("country", artist.opt("country")).put("area", artist.opt("area"));
		o.put("album_title", album.get("title")).put("publishtime", album.get("publishtime"))
				.put("pic_small", picture(album, 90)).put("pic_big", picture(album, 500));
		return o.put("lrclink", s.has("lyric") ? "/data/lrc/" + s.getString("song_id") + ".lrc" : "");
	}

	private static JSONObject artist(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject(a, new String[] { "ting_uid", "artist_id", "name", "country", "area", "company",
				"constellation", "birth", "stature", "weight", "bloodtype", "intro" });
		String avatar = "http://" + FILE_HOST + "/pic/artist/" + a.getString("ting_uid") + "_";
		o.put("avatar_mini", avatar + "48.jpg").put("avatar_small", avatar + "90.jpg").put("avatar_middle", avatar + "240.jpg").put("avatar_big", avatar + "500.jpg");
		return o.put("songs_total", songsWhere("ting_uid", a.getString("ting_uid")).size())
				.put("albums_total", albumsWhere("ting_uid", a.getString("ting_uid")).size());
	}

	private static JSONObject album(JSONObject a) throws JSONException {
		JSONObject artist = find("artists", "ting_uid", a.getString("ting_uid"));
		JSONObject o = new JSONObject(a, new String[] { "album_id", "title", "publishtime", "publishcompany", "info" });
		o.put("author", artist.get("name")).put("artist_ting_uid", artist.get("ting_uid")).put("artist_id", artist.get("artist_id"));
		return o.put("songs_total", songsWhere("album_id", a.getString("album_id")).size())
				.put("pic_small", picture(a, 90)).put("pic_big", picture(a, 500));
	}

	private static JSONObject channel(JSONObject ch) throws JSONException {
		JSONObject o = new JSONObject(ch, new String[] { "name", "channelid", "artistid" });
		o.put("thumb", "http://" + FILE_HOST + "/pic/radio/" + ch.getString("channelid") + ".jpg");
		JSONObject artist = find("artists", "artist_id", ch.optString("artistid"));
		return artist == null ? o : o.put("avatar", artist(artist).get("avatar_small"));
	}

	private static JSONObject officialList(JSONObject l) throws JSONException {
		return new JSONObject(l, new String[] { "code", "name", "desc", "createTime" })
				.put("pic", "http://" + FILE_HOST + "/pic/list/" + l.getString("code") + ".jpg");
	}

	private static JSONArray radioSongs(JSONArray songs) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject s : list(songs)) {
			out.put(new JSONObject().put("songid", s.get("song_id")).put("title", s.get("title")).put("artist", s.get("author"))
					.put("thumb", s.get("pic_small")).put("copy_type", s.get("copy_type")));
		}
		return out;
	}

	private static String picture(JSONObject album, int size) throws JSONException {
		return "http://" + FILE_HOST + "/pic/album/" + album.getString("album_id") + "_" + size + ".jpg";
	}

	/** Bytes of a file: seconds x kbit/s x 1000 / 8. */
	private static int size(JSONObject song, int bitrate) {
		return song.optInt("file_duration") * bitrate * 1000 / 8;
	}

	private static List<JSONObject> songs() throws JSONException {
		List<JSONObject> songs = new ArrayList<>();
		for (JSONObject s : all("songs")) {
			songs.add(song(s));
		}
		return songs;
	}

	private static List<JSONObject> songsWhere(String field, String value) throws JSONException {
		List<JSONObject> songs = songs();
		songs.removeIf(s -> !s.optString(field).equals(value));
		return songs;
	}

	/** The songs that {@code o}'s "songs" ids name, in that order. */
	private static List<JSONObject> songsIn(JSONObject o) throws JSONException {
		List<JSONObject> songs = new ArrayList<>();
		JSONArray ids = o.getJSONArray("songs");
		for (int i = 0; i < ids.length(); i++) {
			songs.add(song(find("songs", "song_id", ids.getString(i))));
		}
		return songs;
	}

	/** The albums whose {@code field} is {@code value} (all for a null field), newest first. */
	private static List<JSONObject> albumsWhere(String field, String value) throws JSONException {
		List<JSONObject> albums = new ArrayList<>();
		for (JSONObject a : all("albums")) {
			if (field == null || a.optString(field).equals(value)) {
				albums.add(album(a));
			}
		}
		albums.sort(NEWEST);
		return albums;
	}

	/** One page of {@code items}: page_no counts from 1, page_size defaults to 10. */
	private static JSONArray page(List<JSONObject> items, Map<String, String> q) {
		int size = number(q.get("page_size"), 10), from = (number(q.get("page_no"), 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < items.size() && i < from + size; i++) {
			page.put(items.get(i));
		}
		return page;
	}

	private static int number(String text, int otherwise) {
		try {
			int n = Integer.parseInt(text);
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean contains(String query, String... texts) {
		for (String text : texts) {
			if (query != null && !query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	private static boolean has(JSONArray numbers, int n) {
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			if (numbers.optInt(i) == n) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject find(String key, String field, String value) {
		for (JSONObject o : all(key)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> all(String key) {
		return list(data.optJSONArray(key));
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	private static Set<String> words(String text) {
		return new LinkedHashSet<>(Arrays.asList(text.trim().split("[\\s,]+")));
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}

	static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
}
