// Stand-in for the two servers the app calls, which can't be had here: the game backend
// (cloud.emojiapp.example) and the banner server (www.banners.example). It listens on 127.0.0.1:80,
// where stubs/hosts points both names, and keeps every form posted to it so that a test can read
// what the app sent. Purchases are recorded only by a Java call, never over HTTP.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {

	private static final String BANNER_HOST = "http://www.banners.example";

	private static HttpServer sServer = null;
	private static final List<Post> sPosts = new ArrayList<Post>();
	private static final Map<String, Integer> sPurchases = new HashMap<String, Integer>();

	public static class Post {
		public final String path;
		public final Map<String, String> form;

		Post(String path, Map<String, String> form) {
			this.path = path;
			this.form = form;
		}
	}

	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		sPosts.clear();
		sPurchases.clear();
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		sServer.createContext("/", new StandInServer());
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	// The next payment check for this email reports the purchase, once.
	public static synchronized void recordPurchase(String email, int count) {
		sPurchases.put(email, count);
	}

	public static synchronized List<Post> posts(String path) {
		List<Post> found = new ArrayList<Post>();
		for (Post post : sPosts) {
			if (post.path.equals(path))
				found.add(post);
		}
		return found;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String[] parts = path.split("/");
		String type = "text/xml";
		byte[] body;

		synchronized (StandInServer.class) {
			sPosts.add(new Post(path, form));
			if (path.equals("/emoji/backend/accounts/login.xml")) {
				body = xml("<login><coin>" + form.get("coin") + "</coin></login>");
			} else if (path.equals("/emoji/backend/accounts/check_payment.xml")) {
				Integer count = sPurchases.remove(form.get("email"));
				body = xml("<payment><status>" + (count == null ? 0 : 1) + "</status><count>"
						+ (count == null ? 0 : count) + "</count></payment>");
			} else if (path.startsWith("/banners/api_getbanner/") && parts.length == 5) {
				String appID = parts[3];
				body = xml("<banners><banner><url>" + BANNER_HOST + "/apps/" + appID + "</url><image>" + BANNER_HOST
						+ "/banners/image/" + appID + ".png</image><stat>" + BANNER_HOST + "/banners/stat/" + appID
						+ "</stat></banner></banners>");
			} else if (path.startsWith("/banners/image/")) {
				// octet-stream: the JVM's URL.getContent() hands back a stream for it, as Android does
				type = "application/octet-stream";
				body = Files.readAllBytes(Paths.get("stubs/banner.png"));
			} else if (path.startsWith("/banners/stat/")) {
				body = xml("<stat>ok</stat>");
			} else {
				body = null;
			}
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] xml(String text) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text).getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
