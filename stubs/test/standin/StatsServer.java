package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the usage statistics host stats.example: it takes the log requests that the music
 * layer sends to /v.gif, answers each with 204 (no content) and keeps their parameters in the
 * order they came, so that a test can read what arrived.
 */
public final class StatsServer {

	public static final String HOST = "stats.example";
	private static final List<Map<String, String>> LOGS = new CopyOnWriteArrayList<>();

	private StatsServer() {
	}

	/** Registers the host on the stand-ins' front door and starts it. */
	public static void start() throws IOException {
		StandIns.register(HOST, StatsServer::log);
		StandIns.start();
	}

	/** The parameters of each log that came in with {@code action}, oldest first. */
	public static List<Map<String, String>> logs(String action) {
		List<Map<String, String>> logs = new ArrayList<>();
		for (Map<String, String> log : LOGS) {
			if (action.equals(log.get("action"))) {
				logs.add(log);
			}
		}
		return logs;
	}

	private static void log(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/v.gif")) {
			StandIns.send(exchange, 404, "text/plain", "no page " + exchange.getRequestURI().getPath());
			return;
		}
		LOGS.add(MusicApiServer.params(exchange.getRequestURI().getRawQuery()));
		StandIns.send(exchange, 204, "image/gif", new byte[0]);
	}
}
