package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The blog server stand-in's picture upload (see BlogServer): a multipart form with the picture in
 * qPhotoFile0 and the session's bdstoken. A picture that decodes and is within MAX_FILE_SIZE is kept
 * in the state and served by the picture host (Pictures) at the address the answer gives: errid 0,
 * id, original (the address), width, height. Any other file gets errid 1.
 */
final class Uploads {

	static final String PHOTOS = "http://hiphotos.baidu.com/upload/";
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private Uploads() {
	}

	static void register(final BlogServer server) {
		server.route("/pub/submit/uploadpic", r -> {
			r.signedIn();
			byte[] file = r.files.get("qPhotoFile0");
			String max = r.param("MAX_FILE_SIZE");
			BufferedImage picture = null;
			try {
				picture = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
			} catch (IOException e) {
				// not a picture
			}
			if (picture == null || !max.isEmpty() && file.length > Long.parseLong(max)) {
				return new JSONObject().put("errid", "1");
			}
			String id = Integer.toHexString(server.uploads.size() + 1) + Long.toHexString(System.nanoTime());
			String url = PHOTOS + id + ".jpg";
			server.uploads.put(url, file);
			return new JSONObject().put("errid", "0").put("id", id).put("original", url)
					.put("width", String.valueOf(picture.getWidth())).put("height", String.valueOf(picture.getHeight()));
		});
	}

	/** Splits a multipart body into its text fields and its files. */
	static void parts(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		Matcher boundary = BOUNDARY.matcher(type);
		if (!boundary.find()) {
			return;
		}
		// ISO-8859-1 keeps each byte as one char, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.group(1);
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			int next = text.indexOf("\r\n" + delimiter, start);
			if (next < 0 || text.startsWith("--", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			String headers = text.substring(start, headersEnd);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
				if (headers.contains("filename=")) {
					files.put(name.group(1), content);
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}
}
