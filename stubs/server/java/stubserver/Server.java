// Stand-in for the app's backend (HttpInterface.path and the other bases, the literal URLs in a few screens,
// the image server and the Baidu geocoder page). The app's JVM sends every HTTP request here as a proxy
// request (http.proxyHost/http.proxyPort), so requests arrive with absolute URIs and are routed by path.
//
// Route classes (each registers its own paths in its constructor):
//   AccountApi   mall/*, appinfo/app, feedback/add, help/index, web pages
//   ShopApi      home/*, position/app, store/*, mstore/*, goods/*, firstGoods/*, employee/*, evaluation/*,
//                geocoder, image upload and download, chat welcome message
//   CartOrderApi shopcar/*, order/*, morder/*, return/add, address/*, ydvippay/*
//   CouponVipApi coupon/*, vipcard/*, vipDocumentController/*, collect/*
//   HealthApi    ydj-examined/*
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {

	/** One route: takes the parsed request, returns a JSONObject/JSONArray, a String (HTML) or a Raw answer. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A raw answer (images, plain bytes). */
	public static final class Raw {
		final int status;
		final String type;
		final byte[] bytes;

		public Raw(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A file part of a multipart request. */
	public static final class Part {
		public final String name, fileName, type;
		public final byte[] bytes;

		Part(String name, String fileName, String type, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A parsed request: query and form parameters together, file parts apart. */
	public static final class Req {
		public final String method, host, path, query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Part> files = new LinkedHashMap<String, Part>();
		public final Headers headers;
		public final byte[] body;

		Req(String method, String host, String path, String query, Headers headers, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public boolean has(String k) {
			String v = params.get(k);
			return v != null && !v.isEmpty() && !v.equals("null");
		}

		public String p(String k) {
			return has(k) ? params.get(k).trim() : null;
		}

		public String p(String k, String def) {
			return has(k) ? params.get(k).trim() : def;
		}

		public int i(String k, int def) {
			try {
				return has(k) ? (int) Double.parseDouble(params.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long l(String k, long def) {
			try {
				return has(k) ? (long) Double.parseDouble(params.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public double d(String k, double def) {
			try {
				return has(k) ? Double.parseDouble(params.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The first of the given keys that is present. */
		public String any(String... keys) {
			for (String k : keys) {
				if (has(k)) {
					return params.get(k).trim();
				}
			}
			return null;
		}
	}

	final Store store;
	final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private HttpServer http;
	private ExecutorService pool;
	private ChatServer chat;
	private int port;

	public Server(Store store) throws Exception {
		this.store = store;
		new AccountApi(this);
		new ShopApi(this);
		new CartOrderApi(this);
		new CouponVipApi(this);
		new HealthApi(this);
	}

	/** Registers a route by path without the "/clients" prefix, e.g. "mall/fvalidate". */
	public void route(String path, Route r) {
		routes.put(norm(path), r);
	}

	static String norm(String path) {
		String p = path;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		if (p.startsWith("clients/")) {
			p = p.substring("clients/".length());
		}
		return p;
	}

	/** Starts a server on the port (0 picks a free one) with state seeded from data.json. */
	public static Server start(int port) throws Exception {
		Server s = new Server(Store.load());
		s.listen(port);
		return s;
	}

	void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::exchange);
		pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		http.start();
		this.port = http.getAddress().getPort();
		startChat();
	}

	/** The port the server listens on. */
	public int port() {
		return port;
	}

	/** The seeded and running state, for tests. */
	public Store store() {
		return store;
	}

	public void stop() {
		stopChat();
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	// ---- test hooks (called only by tests, never by the app) ----

	/** The last SMS code sent to this phone, or null. */
	public String smsCode(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/** Marks an order paid, as the payment provider's notice would. Returns false for an unknown order. */
	public boolean markPaid(String orderId) {
		synchronized (store) {
			try {
				return CartOrderApi.markPaid(store, orderId);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Publishes a new app version with its package (served at appDownAddress), as a release would. Only tests call it. */
	public void releaseApp(String edition, String description, byte[] apk) {
		synchronized (store) {
			try {
				store.seed.getJSONObject("app").put("appEdition", edition).put("appUpdateDescription", description);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			store.appPackage = apk;
		}
	}

	/** Moves a placed order on to delivery (or ready for pickup), as the store would. Only tests call it. */
	public boolean shipOrder(String orderId) {
		synchronized (store) {
			try {
				return CartOrderApi.ship(store, orderId);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- chat server beside it (ChatServer) ----

	private void startChat() {
		chat = new ChatServer();
		try {
			chat.start(Integer.getInteger("stub.chatPort", 8001));
		} catch (IOException e) {
			System.out.println("stub server: chat server not started: " + e);
			chat = null;
		}
	}

	/** Sends a pharmacist's text to a customer through the chat server; null when it does not run. */
	String chatText(String fromStaffId, String fromName, String toUserId, String text) {
		return chat == null ? null : chat.sendText(fromStaffId, fromName, toUserId, text);
	}

	private void stopChat() {
		if (chat != null) {
			chat.stop();
			chat = null;
		}
	}

	// ---- request handling ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
			}
			String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
			String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
			byte[] body = readAll(ex.getRequestBody());
			Req r = new Req(ex.getRequestMethod(), host, path, uri.getRawQuery(), ex.getRequestHeaders(), body);
			parseQuery(uri.getRawQuery(), r.params);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				Multipart.parse(ct, body, r);
			} else if (body.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded"))) {
				String b = new String(body, StandardCharsets.UTF_8);
				if (!b.trim().startsWith("{") && !b.trim().startsWith("[")) {
					parseQuery(b, r.params);
				}
			} else if (body.length > 0 && ct.toLowerCase().contains("json")) {
				String b = new String(body, StandardCharsets.UTF_8).trim();
				if (b.startsWith("{")) {
					JSONObject jo = new JSONObject(b);
					for (String k : Store.keys(jo)) {
						r.params.put(k, String.valueOf(jo.get(k)));
					}
				}
			}
			Object answer = dispatch(r);
			send(ex, answer);
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, new Raw(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8)));
		} finally {
			ex.close();
		}
	}

	Object dispatch(Req r) throws Exception {
		String p = norm(r.path);
		Route route = routes.get(p);
		if (route == null) {
			// longest registered prefix ("img/", "hwimg/files/", ...)
			String best = null;
			for (String k : routes.keySet()) {
				if (k.endsWith("/*") && p.startsWith(k.substring(0, k.length() - 1))
						&& (best == null || k.length() > best.length())) {
					best = k;
				}
			}
			if (best != null) {
				route = routes.get(best);
			}
		}
		if (route == null) {
			System.out.println("stub server: no route for " + r.method + " " + r.host + r.path);
			return new Raw(404, "text/plain; charset=utf-8", ("no route: " + r.path).getBytes(StandardCharsets.UTF_8));
		}
		synchronized (store) {
			return route.handle(r);
		}
	}

	private static void send(HttpExchange ex, Object answer) throws IOException {
		int status = 200;
		String type;
		byte[] bytes;
		if (answer instanceof Raw) {
			Raw raw = (Raw) answer;
			status = raw.status;
			type = raw.type;
			bytes = raw.bytes;
		} else if (answer instanceof JSONObject || answer instanceof JSONArray) {
			type = "application/json; charset=utf-8";
			bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			type = "text/html; charset=utf-8";
			bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	// ---- answer helpers ----

	/** {"success":true,"code":200,"message":...,"msg":...,"obj":obj} */
	public static JSONObject ok(Object obj) {
		return ok(obj, "操作成功");
	}

	public static JSONObject ok(Object obj, String message) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("success", true);
			jo.put("code", 200);
			jo.put("message", message);
			jo.put("msg", message);
			if (obj != null) {
				jo.put("obj", obj);
			}
			return jo;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"success":false,"code":400,"message":...,"msg":...} */
	public static JSONObject fail(String message) {
		return fail(400, message);
	}

	public static JSONObject fail(int code, String message) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("success", false);
			jo.put("code", code);
			jo.put("message", message);
			jo.put("msg", message);
			return jo;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer for a missing or unknown token. */
	public static JSONObject needLogin() {
		return fail(901, "请先登录");
	}

	/** The base URL of this server as the app sees it (an example host reached through the proxy). */
	public static final String BASE = "http://app.example:8080/clients/";
	public static final String IMG = "http://app.example:8090/";

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("stub.port", 8089);
		Server s = start(port);
		System.out.println("stub server ready on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
	}
}
