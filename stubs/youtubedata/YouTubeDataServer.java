// Stand-in for the YouTube Data API v3 server, which can't be reached here: a small working
// replacement of its playlistItems call on 127.0.0.1, answering from the playlists it is given.
package youtubedata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeDataServer implements HttpHandler {
	private final Map<String, List<JSONObject>> playlists = new HashMap<String, List<JSONObject>>();
	private final HttpServer server;

	/** Starts the server on a free port of 127.0.0.1. */
	public YouTubeDataServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/youtube/v3/playlistItems", this);
		server.start();
	}

	/** The base address to put in the app's youtube_api_url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/";
	}

	public synchronized void addVideo(String playlistId, String videoId, String title, String publishedAt, String thumbnailUrl) {
		try {
			JSONObject snippet = new JSONObject()
					.put("title", title)
					.put("publishedAt", publishedAt)
					.put("playlistId", playlistId)
					.put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", videoId))
					.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", thumbnailUrl)));
			if (!playlists.containsKey(playlistId)) {
				playlists.put(playlistId, new ArrayList<JSONObject>());
			}
			playlists.get(playlistId).add(snippet);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		List<JSONObject> playlist = playlists.get(query.get("playlistId"));
		try {
			// Any key is accepted, and part must be exactly snippet, whereas the real API checks
			// the key and allows other parts.
			if (query.get("key") == null || !"snippet".equals(query.get("part"))) {
				answer(exchange, 400, error(400, "Required parameter: " + (query.get("key") == null ? "key" : "part")));
			} else if (playlist == null) {
				answer(exchange, 404, error(404, "The playlist identified with the request's playlistId parameter cannot be found."));
			} else {
				// Unlike the real API, there is no upper bound of 50 and no page token is read or
				// returned, so only the first page exists.
				int maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
				JSONArray items = new JSONArray();
				for (int i = 0; i < playlist.size() && i < maxResults; i++) {
					items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", playlist.get(i)));
				}
				answer(exchange, 200, new JSONObject().put("kind", "youtube#playlistItemListResponse")
						.put("pageInfo", new JSONObject().put("totalResults", playlist.size()).put("resultsPerPage", maxResults))
						.put("items", items));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
	}

	private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
