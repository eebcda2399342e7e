package com.baidu.hi.blog.net;

import android.content.Context;

import com.baidu.hi.blog.config.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client. It goes through the JVM's proxy settings (http.proxyHost, http.proxyPort),
 * sends the BDUSS cookie that AppSettings stores in the "cookie" preferences, and follows no
 * redirect: a reply other than 200 comes back as {"http_status": code} (302 means a space that is
 * missing or closed to this viewer).
 */
public class DroidHttpClient {

	private static final String HTTP_STATUS = "http_status";

	private static final int TIMEOUT = 30 * 1000;

	private final Context context;
	private final CloseableHttpClient client;
	/**
	 * Holds the requests in flight so close can abort them. The set is synchronized because
	 * requests run on several threads.
	 */
	private final Set<HttpRequestBase> running = Collections.synchronizedSet(new HashSet<HttpRequestBase>());
	/**
	 * volatile so a new agent is seen by requests sent from other threads.
	 */
	private volatile String userAgent = Constant.USER_AGENT;

	public DroidHttpClient(Context context) {
		this.context = context;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		// The client keeps no cookies of its own, because send sets the Cookie header on each
		// request. Without redirect handling, a 3xx reply comes back as its status.
		this.client = HttpClientBuilder.create().useSystemProperties().disableRedirectHandling()
				.disableCookieManagement().setDefaultRequestConfig(config).build();
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * 默认UA (Constant.USER_AGENT)
	 */
	public void setUserAgent() {
		setUserAgent(Constant.USER_AGENT);
	}

	public JSONObject getJSON(String url, String charset) throws IOException, JSONException {
		return new JSONObject(getString(url, charset));
	}

	public String getString(String url) throws IOException {
		return getString(url, "utf-8");
	}

	public String getString(String url, String charset) throws IOException {
		return execute(new HttpGet(url), charset);
	}

	/**
	 * @return the body, or null for a reply other than 200
	 */
	public byte[] getBinary(String url) throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		HttpResponse response = send(get);
		try {
			// For a status other than 200 the body is not read; finish still drains and releases
			// it.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			finish(get, response);
		}
	}

	/**
	 * POST of a url-encoded form.
	 */
	public JSONObject postJSON(String url, List<NameValuePair> form, String charset)
			throws ClientProtocolException, IOException, JSONException {
		HttpPost post = new HttpPost(url);
		// The same charset encodes the form and decodes the reply.
		post.setEntity(new UrlEncodedFormEntity(form, charset));
		return new JSONObject(execute(post, charset));
	}

	/**
	 * Multipart POST: the file under the field fileField, the form's pairs as UTF-8 text parts.
	 */
	public JSONObject postFileJSON(String url, String fileField, File file, List<NameValuePair> form)
			throws IOException, JSONException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Charset.forName("utf-8"));
		ContentType text = ContentType.create("text/plain", "utf-8");
		for (NameValuePair pair : form) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		// The file part is always labelled image/jpeg, whatever the file holds.
		builder.addBinaryBody(fileField, file, ContentType.create("image/jpeg"), file.getName());
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return new JSONObject(execute(post, "utf-8"));
	}

	/**
	 * Aborts every request in flight; their callers get an IOException. The client stays usable.
	 */
	public void close() {
		// Iterating a synchronized set needs its lock. Aborted requests are removed by their own
		// send or finish.
		synchronized (running) {
			for (HttpRequestBase request : running) {
				request.abort();
			}
		}
	}

	private String execute(HttpRequestBase request, String charset) throws IOException {
		HttpResponse response = send(request);
		try {
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				// For example, a 302 gives {"http_status":302}, so callers always get JSON to
				// parse; the reply's body is dropped.
				return "{\"" + HTTP_STATUS + "\":" + status + "}";
			}
			return EntityUtils.toString(response.getEntity(), charset);
		} finally {
			finish(request, response);
		}
	}

	private HttpResponse send(HttpRequestBase request) throws IOException {
		request.setHeader("User-Agent", userAgent);
		// The cookie is read for every request, so a changed or cleared login applies to the next
		// request without a new client.
		String bduss = context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("BDUSS", null);
		if (bduss != null) {
			request.setHeader("Cookie", "BDUSS=" + bduss);
		}
		// Registered before execute so that an abort during the connect reaches the request.
		running.add(request);
		HttpResponse response = null;
		try {
			response = client.execute(request);
			return response;
		} finally {
			// When execute throws, an abort included, the request is removed here. After a reply,
			// finish removes it.
			if (response == null) {
				running.remove(request);
			}
		}
	}

	private void finish(HttpRequestBase request, HttpResponse response) {
		running.remove(request);
		// Draining the entity releases the connection for reuse.
		EntityUtils.consumeQuietly(response.getEntity());
	}
}
