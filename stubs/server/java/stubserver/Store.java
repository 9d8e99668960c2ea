// Part of the stand-in backend (see Server.java): the in-memory state, seeded from stubs/server/data.json
// (system property stub.data, else found from the working directory upwards), and shared helpers.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	static final long DAY = 24L * 3600 * 1000;

	final JSONObject seed;
	final SecureRandom random = new SecureRandom();
	private long nextId = 100000;

	// accounts
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> last code sent
	final Set<String> validatedPhones = new LinkedHashSet<String>(); // phones whose code was checked
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	byte[] appPackage; // the released app's package, served at its appDownAddress
	final List<JSONObject> positions = new ArrayList<JSONObject>(); // located addresses, newest first

	// shop
	final Map<String, JSONObject> merchants = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> supports = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> employees = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> evaluations = new LinkedHashMap<String, JSONObject>();
	final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	final Map<String, String> uploadTypes = new HashMap<String, String>();

	// cart and orders
	final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
	final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> addresses = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> trades = new LinkedHashMap<String, JSONObject>(); // payment trades

	// coupons, member cards, collections
	final Map<String, JSONObject> coupons = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> userCoupons = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> vipCards = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> memberRecords = new ArrayList<JSONObject>();
	final Set<String> collections = new LinkedHashSet<String>(); // userId|type|targetId
	final Map<String, Long> collectTimes = new HashMap<String, Long>();

	// health readings
	final Map<String, JSONObject> health = new LinkedHashMap<String, JSONObject>();

	Store(JSONObject seed) throws Exception {
		this.seed = seed;
		long now = System.currentTimeMillis();
		for (JSONObject m : objects(seed.optJSONArray("merchants"))) {
			merchants.put(m.getString("mercode"), m);
		}
		for (JSONObject s : objects(seed.optJSONArray("supports"))) {
			supports.put(s.getString("id"), s);
		}
		for (JSONObject s : objects(seed.optJSONArray("stores"))) {
			stores.put(s.getString("id"), s);
		}
		for (JSONObject c : objects(seed.optJSONArray("classes"))) {
			classes.put(c.getString("id"), c);
		}
		for (JSONObject p : objects(seed.optJSONArray("products"))) {
			products.put(p.getString("code"), p);
		}
		for (JSONObject g : objects(seed.optJSONArray("goods"))) {
			goods.put(g.getString("id"), g);
		}
		for (JSONObject e : objects(seed.optJSONArray("employees"))) {
			employees.put(e.getString("id"), e);
		}
		for (JSONObject u : objects(seed.optJSONArray("users"))) {
			u.put("id", u.getString("id"));
			u.put("lastLoginTime", "");
			users.put(u.getString("id"), u);
		}
		for (JSONObject a : objects(seed.optJSONArray("addresses"))) {
			a.put("id", a.getString("id"));
			a.put("userId", a.getString("userId"));
			addresses.put(a.getString("id"), a);
		}
		for (JSONObject c : objects(seed.optJSONArray("coupons"))) {
			c.put("received", 0);
			coupons.put(c.getString("id"), c);
		}
		for (JSONObject uc : objects(seed.optJSONArray("userCoupons"))) {
			JSONObject c = coupons.get(uc.getString("couponId"));
			long got = now - uc.optLong("receivedDaysAgo", 0) * DAY;
			uc.put("id", uc.getString("id"));
			uc.put("userId", uc.getString("userId"));
			uc.put("couponId", uc.getString("couponId"));
			uc.put("receivedAt", got);
			uc.put("expiresAt", got + c.optLong("effectiveDays", 30) * DAY);
			uc.put("used", false);
			c.put("received", c.optInt("received") + 1);
			userCoupons.put(uc.getString("id"), uc);
		}
		for (JSONObject c : objects(seed.optJSONArray("vipCards"))) {
			String id = newId();
			c.put("id", id);
			c.put("userId", c.getString("userId"));
			c.put("createdAt", now - c.optLong("daysAgo", 0) * DAY);
			vipCards.put(id, c);
		}
		for (JSONObject r : objects(seed.optJSONArray("memberRecords"))) {
			memberRecords.add(r);
		}
		for (JSONObject c : objects(seed.optJSONArray("collections"))) {
			String key = c.getString("userId") + "|" + c.getString("type") + "|" + c.getString("targetId");
			collections.add(key);
			collectTimes.put(key, now - DAY);
		}
		for (JSONObject e : objects(seed.optJSONArray("evaluations"))) {
			e.put("id", e.getString("id"));
			e.put("time", now - e.optLong("daysAgo", 0) * DAY);
			evaluations.put(e.getString("id"), e);
		}
		for (JSONObject h : objects(seed.optJSONArray("health"))) {
			String id = newId();
			h.put("id", id);
			h.put("userId", h.getString("userId"));
			h.put("metime", now - h.optLong("daysAgo", 0) * DAY - 2 * 3600 * 1000L);
			health.put(id, h);
		}
	}

	/** Loads data.json (system property stub.data, else stubs/server/data.json above the working directory). */
	public static Store load() throws Exception {
		File f = findFile(System.getProperty("stub.data"), "stubs/server/data.json");
		if (f == null) {
			throw new IOException("stubs/server/data.json not found (set -Dstub.data)");
		}
		return new Store(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
	}

	static File findFile(String property, String relative) throws Exception {
		if (property != null && new File(property).isFile()) {
			return new File(property);
		}
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File f = new File(dir, relative);
			if (f.isFile()) {
				return f;
			}
			dir = dir.getParentFile();
		}
		return null;
	}

	static List<JSONObject> objects(JSONArray ja) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.getJSONObject(i));
			}
		}
		return list;
	}

	/** The elements of a JSON array as strings. */
	static List<String> strings(JSONArray ja) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			list.add(ja.optString(i));
		}
		return list;
	}

	/** The keys of a JSON object. */
	static List<String> keys(JSONObject jo) {
		List<String> list = new ArrayList<String>();
		java.util.Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	// ---- users ----

	/** The user for a token, or null. */
	JSONObject user(String token) {
		if (token == null) {
			return null;
		}
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.optString("phoneNumber").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Gives the user a fresh token and returns it. */
	String login(JSONObject u) throws Exception {
		String old = u.optString("token", null);
		if (old != null) {
			tokens.remove(old);
		}
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		String token = sb.toString();
		u.put("token", token);
		u.put("lastLoginTime", now());
		tokens.put(token, u.getString("id"));
		return token;
	}

	/** A new random six-digit code for the phone (the SMS gateway is this console). */
	String sendSms(String phone) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		validatedPhones.remove(phone);
		System.out.println("stub server: SMS code for " + phone + " is " + code);
		return code;
	}

	boolean codeMatches(String phone, String code) {
		return phone != null && code != null && code.equals(smsCodes.get(phone));
	}

	/** The user as the app's UserBean.JsonResolve reads it. */
	JSONObject userJson(JSONObject u) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("id", u.getString("id"));
		jo.put("phoneNumber", u.optString("phoneNumber"));
		jo.put("password", u.optString("password"));
		jo.put("nickName", u.optString("nickName"));
		jo.put("trueName", u.optString("trueName"));
		jo.put("sex", u.optString("sex", "1"));
		jo.put("birthday", u.optString("birthday"));
		jo.put("registeredTime", u.optString("registeredTime"));
		jo.put("lastLoginTime", u.optString("lastLoginTime"));
		jo.put("token", u.optString("token"));
		if (u.has("headPicture")) {
			jo.put("headPicture", u.getString("headPicture"));
		}
		return jo;
	}

	String userName(String userId) {
		JSONObject u = users.get(userId);
		if (u == null) {
			return "匿名用户";
		}
		String n = u.optString("nickName");
		if (n.isEmpty()) {
			String p = u.optString("phoneNumber");
			n = p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p;
		}
		return n;
	}

	// ---- shop helpers ----

	JSONObject product(JSONObject g) {
		return products.get(g.optString("product"));
	}

	JSONObject merchant(JSONObject store) {
		return merchants.get(store.optString("mercode"));
	}

	/** Goods of a store in seed order. */
	List<JSONObject> goodsOf(String storeId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			if (g.optString("storeId").equals(storeId)) {
				list.add(g);
			}
		}
		return list;
	}

	/** Average store score over its evaluations (5 when none). */
	double storeScore(String storeId) {
		double sum = 0;
		int n = 0;
		for (JSONObject e : evaluations.values()) {
			if (e.optString("storeId").equals(storeId) && e.optInt("storeScore") > 0) {
				sum += e.optInt("storeScore");
				n++;
			}
		}
		return n == 0 ? 5.0 : Math.round(sum / n * 10) / 10.0;
	}

	int storeCommentCount(String storeId) {
		int n = 0;
		for (JSONObject e : evaluations.values()) {
			if (e.optString("storeId").equals(storeId) && e.optInt("storeScore") > 0) {
				n++;
			}
		}
		return n;
	}

	boolean collected(String userId, String type, String targetId) {
		return userId != null && collections.contains(userId + "|" + type + "|" + targetId);
	}

	int collectCount(String type, String targetId) {
		int n = 0;
		for (String k : collections) {
			if (k.endsWith("|" + type + "|" + targetId)) {
				n++;
			}
		}
		return n;
	}

	/** The user's card at this merchant, or null. */
	JSONObject vipCard(String userId, String mercode) {
		if (userId == null) {
			return null;
		}
		for (JSONObject c : vipCards.values()) {
			if (c.optString("userId").equals(userId) && c.optString("mercode").equals(mercode)) {
				return c;
			}
		}
		return null;
	}

	// ---- cart ----

	LinkedHashMap<String, Integer> cart(String userId, String storeId) {
		String key = userId + ":" + storeId;
		LinkedHashMap<String, Integer> c = carts.get(key);
		if (c == null) {
			c = new LinkedHashMap<String, Integer>();
			carts.put(key, c);
		}
		return c;
	}

	int cartCount(String userId, String storeId) {
		if (userId == null) {
			return 0;
		}
		LinkedHashMap<String, Integer> c = carts.get(userId + ":" + storeId);
		int n = 0;
		if (c != null) {
			for (int v : c.values()) {
				n += v;
			}
		}
		return n;
	}

	// ---- formatting ----

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** Money as the screens show it: "15.8", "24", "0". */
	static String money(double v) {
		BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		if (b.compareTo(BigDecimal.ZERO) == 0) {
			return "0";
		}
		return b.toPlainString();
	}

	static double round2(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static String distanceText(double km) {
		if (km < 1) {
			return Math.round(km * 1000) + "m";
		}
		return BigDecimal.valueOf(km).setScale(1, RoundingMode.HALF_UP).toPlainString() + "km";
	}

	/** URL of a generated image served by this server. */
	static String img(String key) {
		return Server.IMG + "img/" + key + ".png";
	}
}
