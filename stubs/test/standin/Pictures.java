package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.utils.Helper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the picture hosts of the blog server (see BlogServer), which cannot be had here: the
 * avatars (himg.bdimg.com) and photos (hiphotos.baidu.com) that the state's users and posts name,
 * each a PNG generated from the state in a colour taken from its address (an avatar 100x100, a
 * photo at its post's origin width and height); and the image resizer (mt1.baidu.com/timg) that the
 * app asks for sized pictures (ImageManager.getTimgUrl): a request signed with di = md5(key, sec,
 * src) gets the source picture scaled to the size asked, wN (N wide), cW_uH (cut to W by H) or bW_H
 * (within W by H). A picture uploaded to the blog server (Uploads) is served at the address it got.
 */
public final class Pictures implements HttpHandler {

	private static final String RESIZER = "mt1.baidu.com";
	private static final Pattern WIDTH = Pattern.compile("w(\\d+)");
	private static final Pattern CUT = Pattern.compile("c(\\d+)_u(\\d+)");
	private static final Pattern WITHIN = Pattern.compile("b(\\d+)_(\\d+)");
	private static final AtomicInteger REQUESTS = new AtomicInteger();

	private final BlogServer server;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Pictures(BlogServer server) {
		this.server = server;
	}

	/** Answers for the picture hosts and the resizer from the server's state. */
	static void register(BlogServer server) {
		Pictures pictures = new Pictures(server);
		for (String host : new String[] { "himg.bdimg.com", "hiphotos.baidu.com", RESIZER }) {
			StandIns.register(host, pictures);
		}
	}

	/** How many pictures were asked for so far. */
	public static int requests() {
		return REQUESTS.get();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		REQUESTS.incrementAndGet();
		URI uri = exchange.getRequestURI();
		BufferedImage picture;
		try {
			if (RESIZER.equals(uri.getHost())) {
				String query = String.valueOf(uri.getRawQuery());
				int at = query.indexOf("&src=");
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : query.substring(0, Math.max(0, at)).split("&")) {
					params.put(pair.replaceAll("=.*", ""), pair.replaceAll("^[^=]*=?", ""));
				}
				String src = query.substring(at + 5);
				if (at < 0 || !Helper.md5(ImageManager.WISE_TIMG_KEY + params.get("sec") + src).equals(params.get("di"))) {
					StandIns.send(exchange, 403, "text/plain", "bad signature");
					return;
				}
				picture = picture(src);
				picture = picture == null ? null : scale(picture, String.valueOf(params.get("size")));
			} else {
				picture = picture(uri.toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (picture == null) {
			StandIns.send(exchange, 404, "text/plain", "no picture " + uri);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		StandIns.send(exchange, 200, "image/png", out.toByteArray());
	}

	/** The picture that the state names at the address: a user's avatar or a post's photo; else null. */
	private BufferedImage picture(String url) throws JSONException, IOException {
		synchronized (server) {
			byte[] upload = server.uploads.get(url);
			if (upload != null) {
				return ImageIO.read(new ByteArrayInputStream(upload));
			}
			if (BlogServer.find(server.users, "avatar", url) != null) {
				return fill(url, 100, 100);
			}
			for (JSONObject post : server.posts) {
				JSONArray attachments = post.getJSONObject("object").getJSONArray("attachments");
				for (int i = 0; i < attachments.length(); i++) {
					JSONObject origin = attachments.getJSONObject(i).optJSONObject("origin");
					JSONObject preview = attachments.getJSONObject(i).optJSONObject("preview");
					if (origin != null && url.equals(origin.optString("url"))
							|| preview != null && url.equals(preview.optString("url"))) {
						return fill(url, origin == null ? 320 : origin.optInt("width", 320),
								origin == null ? 240 : origin.optInt("height", 240));
					}
				}
			}
		}
		return null;
	}

	/** A picture of one colour made from its address. */
	static BufferedImage fill(String url, int width, int height) {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(url.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return picture;
	}

	/** The picture scaled to the size asked, or null for a size it does not know. */
	private static BufferedImage scale(BufferedImage source, String size) {
		int w = source.getWidth();
		int h = source.getHeight();
		int x = 0;
		int y = 0;
		int width;
		int height;
		Matcher m;
		if ((m = WIDTH.matcher(size)).matches()) {
			width = Integer.parseInt(m.group(1));
			height = Math.max(1, h * width / w);
		} else if ((m = CUT.matcher(size)).matches()) {
			width = Integer.parseInt(m.group(1));
			height = Integer.parseInt(m.group(2));
			// the middle of the source in the shape asked
			if (w * height > h * width) {
				x = (w - h * width / height) / 2;
			} else {
				y = (h - w * height / width) / 2;
			}
		} else if ((m = WITHIN.matcher(size)).matches()) {
			double ratio = Math.min(Double.parseDouble(m.group(1)) / w, Double.parseDouble(m.group(2)) / h);
			width = Math.max(1, (int) (w * ratio));
			height = Math.max(1, (int) (h * ratio));
		} else {
			return null;
		}
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.drawImage(source, 0, 0, width, height, x, y, w - x, h - y, null);
		g.dispose();
		return picture;
	}
}
