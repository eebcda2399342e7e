package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in servers' front door: one HTTP server on a free loopback port, reached through the
 * JVM's proxy setting (http.proxyHost / http.proxyPort) as the app's clients use it. A request
 * through a proxy names its host in the absolute URI; the stand-in registered for that host
 * answers it. The URLs in the app's code stay as they are.
 */
public final class StandIns {

	private static HttpServer server;
	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();

	private StandIns() {
	}

	/** Makes {@code handler} answer every request for {@code host}. */
	public static void register(String host, HttpHandler handler) {
		HOSTS.put(host, handler);
	}

	/** Starts the server once and points the proxy properties at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			server.createContext("/", StandIns::dispatch);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			HttpHandler handler = HOSTS.get(String.valueOf(exchange.getRequestURI().getHost()));
			if (handler == null) {
				send(exchange, 502, "text/plain", "no stand-in for " + exchange.getRequestURI());
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException | IOException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** Writes a whole reply. */
	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + "; charset=utf-8", body.getBytes("UTF-8"));
	}
}
