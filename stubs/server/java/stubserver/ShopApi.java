// Part of the stand-in backend (see Server.java): home page, locations, stores, goods, pharmacists and
// doctors, evaluations, search, the geocoder page, images and uploads, the chat welcome message.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopApi {

	private final Store st;
	private final Server server;

	ShopApi(Server s) throws Exception {
		this.st = s.store;
		this.server = s;
		new Images(s);
		s.route("home/page", this::homePage);
		s.route("position/app", this::positions);
		s.route("store/querysMerStore", r -> storeList(r, null));
		s.route("mstore/storelist", r -> storeList(r, r.p("mercode")));
		s.route("store/cfind", this::storeFind);
		s.route("mstore/detail", this::storeDetail);
		s.route("store/detail", this::storeDetail);
		s.route("firstGoods/querysFirstGoods", this::storeGoods);
		s.route("goods/querys", this::storeGoods);
		s.route("goods/detail", this::goodsDetail);
		s.route("goods/getDetailByCode", this::goodsByCode);
		s.route("goods/barcode", this::barcode);
		s.route("firstGoods/query", this::productSearch);
		s.route("home/query", r -> search(r, true, true));
		s.route("home/querygoods", r -> search(r, true, false));
		s.route("home/querystore", r -> search(r, false, true));
		s.route("employee/querysPharmacis", this::pharmacists);
		s.route("employee/querysDoctors", this::doctors);
		s.route("employee/twoStore", this::storeEmployees);
		s.route("employee/store", this::storeEmployees);
		s.route("employee/detail", this::employeeDetail);
		s.route("employee/cparise", this::praise);
		s.route("employee/queryemployeeheadpicture", this::headPicture);
		s.route("evaluation/storequery", this::storeEvaluations);
		s.route("evaluation/gquery", this::goodsEvaluations);
		s.route("evaluation/equery", this::employeeEvaluations);
		s.route("evaluation/eadd", this::addEmployeeEvaluation);
		s.route("geocoder", this::geocoder);
		s.route("ydjchat/message/pharmacistWelcomeMsg", this::welcome);
	}

	// ---- shared JSON builders ----

	static double[] where(Store st, Server.Req r) throws Exception {
		JSONObject c = st.seed.getJSONObject("city");
		double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		if (lat == 0 || lng == 0 || Double.isNaN(lat) || Math.abs(lat) > 90) {
			lat = c.getDouble("latitude");
			lng = c.getDouble("longitude");
		}
		return new double[] { lat, lng };
	}

	static String userId(Store st, Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		return u == null ? null : u.getString("id");
	}

	static double km(JSONObject s, double[] at) {
		return Store.distanceKm(at[0], at[1], s.optDouble("latitude"), s.optDouble("longitude"));
	}

	static JSONObject supportJson(JSONObject sup) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("id", sup.getString("id"));
		jo.put("supportId", sup.getString("id"));
		jo.put("pictures", Store.img("support_" + sup.getString("supportCode")));
		jo.put("displayName", sup.getString("displayName"));
		jo.put("disPlayname", sup.getString("displayName"));
		jo.put("supportCode", sup.getString("supportCode"));
		jo.put("backgroundColor", sup.getString("backgroundColor"));
		jo.put("abbreviation", sup.getString("abbreviation"));
		jo.put("description", sup.getString("description"));
		return jo;
	}

	static String freightStr(JSONObject s) throws Exception {
		return "满" + Store.money(s.getDouble("freeFreightLimit")) + "元免配送费";
	}

	static JSONObject storeJson(Store st, JSONObject s, String userId, double[] at) throws Exception {
		String id = s.getString("id");
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("storeId", id);
		jo.put("storeid", id);
		jo.put("storeName", s.getString("storeName"));
		jo.put("storename", s.getString("storeName"));
		jo.put("storeCode", s.optString("storeCode"));
		jo.put("mercode", s.getString("mercode"));
		jo.put("merchantCode", s.getString("mercode"));
		jo.put("address", s.getString("address"));
		jo.put("phone", s.getString("phone"));
		jo.put("pictures", Store.img(s.getString("picture")));
		jo.put("bigpictures", Store.img(s.getString("picture") + "_big"));
		jo.put("introduce", s.optString("introduce"));
		jo.put("deliverSpeed", s.getString("deliverSpeed"));
		jo.put("businessHours", s.getString("businessHours"));
		jo.put("start_send_time", s.getString("start_send_time"));
		jo.put("end_send_time", s.getString("end_send_time"));
		JSONArray sup = new JSONArray();
		for (String k : Store.strings(s.getJSONArray("supports"))) {
			JSONObject x = st.supports.get(String.valueOf(k));
			if (x != null) {
				sup.put(supportJson(x));
			}
		}
		jo.put("supports", sup);
		jo.put("concernNumber", s.optLong("concernNumber") + st.collectCount("store", id));
		jo.put("storeStatus", open(s) ? 1 : 0);
		jo.put("distance", Store.distanceText(km(s, at)));
		jo.put("healthInsurance", s.optLong("healthInsurance"));
		jo.put("commentScore", String.valueOf(st.storeScore(id)));
		jo.put("commentNumber", st.storeCommentCount(id));
		jo.put("drugNumber", st.goodsOf(id).size());
		jo.put("longitude", s.getDouble("longitude"));
		jo.put("latitude", s.getDouble("latitude"));
		jo.put("hasCollect", st.collected(userId, "store", id));
		jo.put("shopcartotalAmount", String.valueOf(st.cartCount(userId, id)));
		jo.put("freightFee", Store.money(s.getDouble("freightFee")));
		jo.put("freightStr", freightStr(s));
		JSONObject card = st.vipCard(userId, s.getString("mercode"));
		jo.put("cardId", card == null ? "0" : card.getString("id"));
		return jo;
	}

	/** Whether the store is open now by its businessHours "HH:mm-HH:mm". */
	static boolean open(JSONObject s) {
		String[] h = s.optString("businessHours").split("-");
		if (h.length != 2) {
			return s.optInt("storeStatus", 1) == 1;
		}
		java.util.Calendar c = java.util.Calendar.getInstance();
		int now = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
		return s.optInt("storeStatus", 1) == 1 && now >= minutes(h[0]) && now <= minutes(h[1]);
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
	}

	static JSONObject goodsJson(Store st, JSONObject g, String userId, double[] at) throws Exception {
		JSONObject p = st.product(g);
		JSONObject s = st.stores.get(g.getString("storeId"));
		String id = g.getString("id");
		String pic = Store.img("goods_" + p.getString("code"));
		JSONObject jo = new JSONObject();
		jo.put("goodid", id);
		jo.put("goodsid", id);
		jo.put("goodsId", id);
		jo.put("goods_name", p.getString("name"));
		jo.put("commen_name", p.optString("commonName"));
		jo.put("price", Store.money(g.getDouble("price")));
		jo.put("picture", pic);
		jo.put("smallPic", pic);
		jo.put("main_picture", pic);
		JSONArray big = new JSONArray();
		big.put(Store.img("goods_" + p.getString("code") + "_1"));
		big.put(Store.img("goods_" + p.getString("code") + "_2"));
		jo.put("bigPictures", big);
		jo.put("drug_type", p.getString("drugType"));
		jo.put("is_drug", p.getString("isDrug"));
		jo.put("ephedrine_type", "0");
		jo.put("store", g.getInt("stock"));
		jo.put("stock", g.getInt("stock"));
		jo.put("storeId", s.getString("id"));
		jo.put("storeName", s.getString("storeName"));
		jo.put("stostoreName", s.getString("storeName"));
		jo.put("storeDistance", Store.distanceText(km(s, at)));
		jo.put("mercode", s.getString("mercode"));
		jo.put("manufacturingEnterprise", p.optString("maker"));
		jo.put("manufacturing_enterprise", p.optString("maker"));
		jo.put("goods_standard", p.optString("spec"));
		jo.put("specification", p.optString("spec"));
		jo.put("sellPoint", p.optString("sellPoint"));
		jo.put("functional", p.optString("sellPoint"));
		jo.put("platformGoodsCode", p.getString("code"));
		jo.put("platform_goods_code", p.getString("code"));
		jo.put("productId", p.getString("code"));
		jo.put("barcode", p.optString("barcode"));
		jo.put("approval_number", p.optString("approval"));
		jo.put("instructions", p.optString("instructions"));
		jo.put("indications", p.optString("indications"));
		jo.put("introduce", p.optString("sellPoint"));
		jo.put("advertising", p.optString("sellPoint"));
		jo.put("saleMount", String.valueOf(g.optInt("sales")));
		jo.put("chemical_name", p.optString("chemical"));
		jo.put("english_name", p.optString("english"));
		jo.put("brandname", p.optString("brand"));
		jo.put("discountFee", Store.money(g.optDouble("discount", 0)));
		jo.put("hasCollect", st.collected(userId, "goods", id));
		JSONObject cart = new JSONObject();
		int count = st.cartCount(userId, s.getString("id"));
		Integer inCart = userId == null ? null : st.cart(userId, s.getString("id")).get(id);
		cart.put("totalCount", String.valueOf(count));
		cart.put("goodsAmount", String.valueOf(inCart == null ? 0 : inCart));
		cart.put("storeName", s.getString("storeName"));
		jo.put("shopcartotalAmount", cart);
		jo.put("goodsShopCarAmount", String.valueOf(inCart == null ? 0 : inCart));
		jo.put("stocommentScore", String.valueOf(st.storeScore(s.getString("id"))));
		jo.put("stopictures", Store.img(s.getString("picture")));
		jo.put("stodeliverSpeed", s.getString("deliverSpeed"));
		jo.put("start_send_time", s.getString("start_send_time"));
		jo.put("end_send_time", s.getString("end_send_time"));
		jo.put("freightStr", freightStr(s));
		JSONArray ev = new JSONArray();
		for (JSONObject e : evaluationsFor(st, "goods", p.getString("code"))) {
			ev.put(e);
		}
		jo.put("goodsEvaluation", ev);
		return jo;
	}

	/** Evaluations newest first, as rows the comment screens read. kind: store, goods (product code), employee. */
	static List<JSONObject> evaluationsFor(Store st, String kind, String id) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>(st.evaluations.values());
		Collections.sort(all, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : all) {
			String user = st.userName(e.getString("userId"));
			String when = Store.time(e.getLong("time"));
			if (kind.equals("store") && e.getString("storeId").equals(id) && e.optInt("storeScore") > 0) {
				JSONObject jo = new JSONObject();
				jo.put("store_evaluation", String.valueOf(e.getInt("storeScore")));
				jo.put("serviceContent", e.optString("serviceContent"));
				jo.put("content", e.optString("serviceContent"));
				jo.put("score", String.valueOf(e.getInt("storeScore")));
				jo.put("userName", user);
				jo.put("createdon", when);
				rows.add(jo);
			} else if (kind.equals("goods")) {
				JSONArray gs = e.optJSONArray("goods");
				for (int i = 0; gs != null && i < gs.length(); i++) {
					JSONObject ge = gs.getJSONObject(i);
					JSONObject g = st.goods.get(ge.getString("goodsId"));
					String code = ge.optString("productCode", g == null ? "" : g.getString("product"));
					if (code.equals(id)) {
						JSONObject jo = new JSONObject();
						jo.put("content", ge.optString("content"));
						jo.put("score", String.valueOf(ge.optInt("score", 5)));
						jo.put("userName", user);
						jo.put("createdon", when);
						rows.add(jo);
					}
				}
			} else if (kind.equals("employee") && e.optString("employeeId").equals(id) && e.optInt("employeeScore") > 0) {
				JSONObject jo = new JSONObject();
				jo.put("content", e.optString("employeeContent"));
				jo.put("score", String.valueOf(e.getInt("employeeScore")));
				jo.put("userName", user);
				jo.put("createdon", when);
				rows.add(jo);
			}
		}
		return rows;
	}

	static <T> List<T> page(List<T> all, int index, int size) throws Exception {
		int from = Math.max(0, (index - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static boolean nextPage(int total, int index, int size) throws Exception {
		return index * size < total;
	}

	static JSONArray arr(List<JSONObject> list) throws Exception {
		JSONArray ja = new JSONArray();
		for (JSONObject o : list) {
			ja.put(o);
		}
		return ja;
	}

	private static JSONObject kv(String key, String value) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("key", key);
		jo.put("value", value);
		return jo;
	}

	// ---- home and locations ----

	private List<JSONObject> storesNear(double[] at) throws Exception {
		double radius = st.seed.optDouble("serviceRadiusKm", 30);
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject s : st.stores.values()) {
			if (km(s, at) <= radius) {
				near.add(s);
			}
		}
		Collections.sort(near, (a, b) -> Double.compare(km(a, at), km(b, at)));
		return near;
	}

	private Object homePage(Server.Req r) throws Exception {
		double[] at = where(st, r);
		String uid = userId(st, r);
		if (uid != null && r.has("address")) {
			JSONObject pos = new JSONObject();
			pos.put("userId", uid);
			pos.put("address", r.p("address"));
			pos.put("latitude", String.valueOf(at[0]));
			pos.put("longitude", String.valueOf(at[1]));
			pos.put("cityName", r.p("cityname", st.seed.getJSONObject("city").getString("name")));
			for (int i = st.positions.size() - 1; i >= 0; i--) {
				JSONObject old = st.positions.get(i);
				if (old.getString("userId").equals(uid) && old.getString("address").equals(pos.getString("address"))) {
					st.positions.remove(i);
				}
			}
			st.positions.add(0, pos);
		}
		List<JSONObject> near = storesNear(at);
		if (near.isEmpty()) {
			return Server.fail(907, "当前位置暂未开通服务");
		}
		JSONObject obj = new JSONObject();
		obj.put("storeid", Integer.parseInt(near.get(0).getString("id")));
		JSONArray ads = new JSONArray();
		for (JSONObject a : Store.objects(st.seed.getJSONArray("ads"))) {
			JSONObject ad = new JSONObject();
			ad.put("pic", Store.img(a.getString("pic")));
			ad.put("url", a.getString("url"));
			ads.put(ad);
		}
		obj.put("adsMap", ads);
		JSONArray list = new JSONArray();
		for (JSONObject s : near) {
			list.put(storeJson(st, s, uid, at));
		}
		obj.put("storeMapList", list);
		obj.put("appMenu", st.seed.getJSONArray("menus"));
		obj.put("openCityId", st.seed.getJSONObject("city").getString("id"));
		return Server.ok(obj);
	}

	private Object positions(Server.Req r) throws Exception {
		String uid = userId(st, r);
		JSONObject obj = new JSONObject();
		JSONArray addresses = new JSONArray();
		JSONArray history = new JSONArray();
		if (uid != null) {
			for (JSONObject a : st.addresses.values()) {
				if (a.getString("userId").equals(uid)) {
					addresses.put(CartOrderApi.addressJson(a));
				}
			}
			for (JSONObject p : st.positions) {
				if (p.getString("userId").equals(uid) && history.length() < 10) {
					history.put(p);
				}
			}
		}
		JSONArray cities = new JSONArray();
		for (JSONObject c : Store.objects(st.seed.getJSONArray("openCities"))) {
			JSONObject jo = new JSONObject();
			jo.put("id", c.getString("id"));
			jo.put("address", c.getString("address"));
			jo.put("latitude", String.valueOf(c.getDouble("latitude")));
			jo.put("longitude", String.valueOf(c.getDouble("longitude")));
			jo.put("cityName", c.getString("name") + "," + c.getString("district"));
			cities.put(jo);
		}
		obj.put("addressList", addresses);
		obj.put("positionList", history);
		obj.put("openCityList", cities);
		return Server.ok(obj);
	}

	// ---- store lists and detail ----

	private Object storeList(Server.Req r, String mercode) throws Exception {
		double[] at = where(st, r);
		String uid = userId(st, r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		String service = r.p("servicestatus");
		String filter = r.p("filterstatus", "");
		for (JSONObject s : (mercode == null ? storesNear(at) : new ArrayList<JSONObject>(st.stores.values()))) {
			if (mercode != null && !s.getString("mercode").equals(mercode)) {
				continue;
			}
			if (service != null && !service.equals("0") && !Store.strings(s.getJSONArray("supports")).contains(service)) {
				continue;
			}
			if (filter.contains("1") && s.optLong("healthInsurance") <= 0) {
				continue;
			}
			if (filter.contains("2") && !open(s)) {
				continue;
			}
			if (filter.contains("3") && !s.optBoolean("supportOnlinePay")) {
				continue;
			}
			list.add(s);
		}
		String smart = r.p("smartstatus", "1");
		if (smart.equals("2")) {
			list.sort((a, b) -> Double.compare(st.storeScore(b.optString("id")), st.storeScore(a.optString("id"))));
		} else if (smart.equals("3")) {
			list.sort((a, b) -> Integer.compare(Integer.parseInt(a.optString("deliverSpeed")), Integer.parseInt(b.optString("deliverSpeed"))));
		} else if (smart.equals("4")) {
			list.sort((a, b) -> Long.compare(b.optLong("concernNumber") + st.collectCount("store", b.optString("id")),
					a.optLong("concernNumber") + st.collectCount("store", a.optString("id"))));
		} else {
			list.sort((a, b) -> Double.compare(km(a, at), km(b, at)));
		}
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 20));
		JSONArray main = new JSONArray();
		for (JSONObject s : page(list, index, size)) {
			main.put(storeJson(st, s, uid, at));
		}
		JSONArray services = new JSONArray();
		JSONObject all = kv("0", "全部服务");
		all.put("abbreviation", "全");
		all.put("color", "#999999");
		services.put(all);
		for (JSONObject sup : st.supports.values()) {
			JSONObject jo = kv(sup.getString("id"), sup.getString("displayName"));
			jo.put("abbreviation", sup.getString("abbreviation"));
			jo.put("color", sup.getString("backgroundColor"));
			services.put(jo);
		}
		JSONObject obj = new JSONObject();
		obj.put("mainValue", main);
		obj.put("service", services);
		obj.put("filter", st.seed.getJSONArray("storeFilters"));
		obj.put("smart", st.seed.getJSONArray("storeSorts"));
		obj.put("nextPage", nextPage(list.size(), index, size));
		obj.put("pageIndex", index);
		return Server.ok(obj);
	}

	private Object storeFind(Server.Req r) throws Exception {
		double[] at = where(st, r);
		String uid = userId(st, r);
		JSONArray collected = new JSONArray();
		JSONArray near = new JSONArray();
		for (JSONObject s : storesNear(at)) {
			if (st.collected(uid, "store", s.getString("id"))) {
				collected.put(storeJson(st, s, uid, at));
			} else {
				near.put(storeJson(st, s, uid, at));
			}
		}
		JSONObject obj = new JSONObject();
		obj.put("collectStoreMapList", collected);
		obj.put("storeMapList", near);
		return Server.ok(obj);
	}

	private Object storeDetail(Server.Req r) throws Exception {
		JSONObject s = st.stores.get(r.p("storeid", r.p("id", "")));
		if (s == null) {
			return Server.fail("门店不存在");
		}
		double[] at = where(st, r);
		JSONObject obj = storeJson(st, s, userId(st, r), at);
		obj.put("evaluationList", arr(evaluationsFor(st, "store", s.getString("id"))));
		return Server.ok(obj);
	}

	// ---- goods ----

	private Object storeGoods(Server.Req r) throws Exception {
		JSONObject s = st.stores.get(r.p("storeid", ""));
		if (s == null) {
			return Server.fail("门店不存在");
		}
		double[] at = where(st, r);
		String uid = userId(st, r);
		String cls = r.p("classifictionid");
		String types = r.p("drugType", "");
		String key = r.p("goodskey");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.goodsOf(s.getString("id"))) {
			JSONObject p = st.product(g);
			if (cls != null && !cls.equals("0") && !p.getString("classId").equals(cls)) {
				continue;
			}
			if (!types.isEmpty()) {
				String t = p.getString("isDrug").equals("0") ? "4" : (p.getString("drugType").equals("1") ? "1" : "2");
				if (!types.contains(t)) {
					continue;
				}
			}
			if (key != null && !matches(p, key)) {
				continue;
			}
			list.add(g);
		}
		String order = r.p("orderBy", "");
		if (order.equals("1")) {
			list.sort((a, b) -> Integer.compare(b.optInt("sales"), a.optInt("sales")));
		} else if (order.equals("2")) {
			list.sort((a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price")));
		} else if (order.equals("3")) {
			list.sort((a, b) -> Double.compare(b.optDouble("price"), a.optDouble("price")));
		}
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = 10;
		JSONArray goods = new JSONArray();
		for (JSONObject g : page(list, index, size)) {
			goods.put(goodsJson(st, g, uid, at));
		}
		JSONObject obj = new JSONObject();
		JSONObject storeMap = storeJson(st, s, uid, at);
		// The store's goods page shows this distance followed by "千米", so here it is in km.
		storeMap.put("distance", java.math.BigDecimal.valueOf(km(s, at)).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
		obj.put("storeMap", storeMap);
		JSONObject cart = new JSONObject();
		cart.put("totalCount", st.cartCount(uid, s.getString("id")));
		cart.put("goodsAmount", st.cartCount(uid, s.getString("id")));
		cart.put("storeName", s.getString("storeName"));
		obj.put("shopcartotalAmount", cart);
		obj.put("nextPage", nextPage(list.size(), index, size));
		obj.put("goodslist", goods);
		JSONArray choose = new JSONArray();
		choose.put(new JSONObject().put("value", "1").put("label", "处方药"));
		choose.put(new JSONObject().put("value", "2").put("label", "非处方药"));
		choose.put(new JSONObject().put("value", "4").put("label", "保健品及其他"));
		obj.put("chooseList", choose);
		JSONArray classes = new JSONArray();
		classes.put(new JSONObject().put("classifictionCode", "0").put("classificationName", "全部分类").put("classifictionid", "0"));
		for (JSONObject c : st.classes.values()) {
			classes.put(new JSONObject().put("classifictionCode", c.getString("code")).put("classificationName", c.getString("name"))
					.put("classifictionid", c.getString("id")));
		}
		obj.put("productclass", classes);
		JSONArray sort = new JSONArray();
		sort.put(new JSONObject().put("value", "1").put("label", "销量最高"));
		sort.put(new JSONObject().put("value", "2").put("label", "价格从低到高"));
		sort.put(new JSONObject().put("value", "3").put("label", "价格从高到低"));
		obj.put("sortList", sort);
		JSONArray ads = new JSONArray();
		JSONObject ad = new JSONObject();
		ad.put("pic", Store.img("ad_store_" + s.getString("id")));
		ad.put("url", "http://shop.example/wx/wstore/home?storeid=" + s.getString("id"));
		ads.put(ad);
		obj.put("adsMap", ads);
		return Server.ok(obj);
	}

	static boolean matches(JSONObject p, String key) throws Exception {
		String k = key.trim().toLowerCase();
		return p.getString("name").toLowerCase().contains(k) || p.optString("commonName").toLowerCase().contains(k)
				|| p.optString("brand").toLowerCase().contains(k) || p.optString("barcode").equals(k)
				|| p.optString("sellPoint").toLowerCase().contains(k);
	}

	private Object goodsDetail(Server.Req r) throws Exception {
		JSONObject g = st.goods.get(r.p("goodid", r.p("goodsid", "")));
		if (g == null) {
			return Server.fail("商品不存在或已下架");
		}
		return Server.ok(detailJson(st, g, userId(st, r), where(st, r)));
	}

	/** A goods as its detail page reads it: "picture" is the array of pictures its pager shows. */
	static JSONObject detailJson(Store st, JSONObject g, String userId, double[] at) throws Exception {
		JSONObject jo = goodsJson(st, g, userId, at);
		jo.put("picture", jo.getJSONArray("bigPictures"));
		return jo;
	}

	/** The product at the nearest store of the merchant that sells it. */
	private Object goodsByCode(Server.Req r) throws Exception {
		String code = r.p("productCode");
		String mercode = r.p("mercode");
		double[] at = where(st, r);
		JSONObject best = null;
		for (JSONObject g : st.goods.values()) {
			JSONObject s = st.stores.get(g.getString("storeId"));
			if (g.getString("product").equals(code) && (mercode == null || s.getString("mercode").equals(mercode))
					&& (best == null || km(s, at) < km(st.stores.get(best.getString("storeId")), at))) {
				best = g;
			}
		}
		if (best == null) {
			return Server.fail("附近门店暂无此商品");
		}
		return Server.ok(detailJson(st, best, userId(st, r), at));
	}

	private Object barcode(Server.Req r) throws Exception {
		String code = r.p("barcode");
		String storeId = r.p("storeid");
		JSONObject obj = new JSONObject();
		obj.put("goodsid", "0");
		for (JSONObject g : st.goods.values()) {
			if ((storeId == null || g.getString("storeId").equals(storeId)) && st.product(g).optString("barcode").equals(code)) {
				obj.put("goodsid", g.getString("id"));
				obj.put("storeid", g.getString("storeId"));
				break;
			}
		}
		return Server.ok(obj, obj.getString("goodsid").equals("0") ? "没有查询到此商品" : "操作成功");
	}

	/** Products a pharmacist can recommend in chat: the goods of the pharmacist's store. */
	private Object productSearch(Server.Req r) throws Exception {
		JSONObject e = st.employees.get(r.p("euserid", ""));
		String key = r.p("goodskey");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.goods.values()) {
			if (e != null && !g.getString("storeId").equals(e.getString("storeId"))) {
				continue;
			}
			if (key != null && !matches(st.product(g), key)) {
				continue;
			}
			list.add(g);
		}
		int index = Math.max(1, r.i("pageIndex", 1));
		JSONArray ja = new JSONArray();
		for (JSONObject g : page(list, index, 10)) {
			ja.put(goodsJson(st, g, userId(st, r), where(st, r)));
		}
		JSONObject obj = new JSONObject();
		obj.put("productMapList", ja);
		obj.put("nextPage", nextPage(list.size(), index, 10));
		return Server.ok(obj);
	}

	/** Search goods and stores in the city by key. */
	private Object search(Server.Req r, boolean goods, boolean stores) throws Exception {
		String key = r.p("goodskey");
		if (key == null) {
			return Server.fail("请输入搜索内容");
		}
		double[] at = where(st, r);
		String uid = userId(st, r);
		List<JSONObject> near = storesNear(at);
		List<JSONObject> gl = new ArrayList<JSONObject>();
		List<JSONObject> sl = new ArrayList<JSONObject>();
		for (JSONObject s : near) {
			if (s.getString("storeName").contains(key) || s.getString("address").contains(key)) {
				sl.add(s);
			}
			for (JSONObject g : st.goodsOf(s.getString("id"))) {
				if (matches(st.product(g), key)) {
					gl.add(g);
				}
			}
		}
		int index = Math.max(1, r.i("pageindex", r.i("pageIndex", 1)));
		int size = Math.max(1, r.i("querysize", 20));
		JSONObject obj = new JSONObject();
		JSONArray ga = new JSONArray();
		JSONArray sa = new JSONArray();
		if (goods) {
			for (JSONObject g : (stores ? page(gl, 1, 5) : page(gl, index, size))) {
				ga.put(goodsJson(st, g, uid, at));
			}
		}
		if (stores) {
			for (JSONObject s : (goods ? page(sl, 1, 5) : page(sl, index, size))) {
				sa.put(storeJson(st, s, uid, at));
			}
		}
		obj.put("goodslist", ga);
		obj.put("storeMapList", sa);
		obj.put("nextGoodsPage", goods && !stores ? nextPage(gl.size(), index, size) : gl.size() > 5);
		obj.put("nextStorePage", stores && !goods ? nextPage(sl.size(), index, size) : sl.size() > 5);
		obj.put("nextPage", obj.getBoolean(goods ? "nextGoodsPage" : "nextStorePage"));
		return Server.ok(obj);
	}

	// ---- pharmacists and doctors ----

	static String typeCode(JSONObject e) throws Exception {
		String t = e.getString("type");
		return t.equals("doctor") ? "2" : t.equals("pharmacist") ? "4" : "1";
	}

	static String typeName(JSONObject e) throws Exception {
		String t = e.getString("type");
		return t.equals("doctor") ? "医生" : t.equals("pharmacist") ? "药师" : "店员";
	}

	static boolean online(JSONObject e) {
		return e.optString("online").equals("1") || e.optString("online").equals("true");
	}

	static String sexName(JSONObject e) throws Exception {
		return e.optString("sex").equals("0") ? "女" : "男";
	}

	private int praiseCount(JSONObject e) {
		return e.optInt("praiseNumber") + (e.optJSONArray("praisedBy") == null ? 0 : e.optJSONArray("praisedBy").length());
	}

	private int fans(JSONObject e) {
		return e.optInt("fansNumber") + st.collectCount("employee", e.optString("id"));
	}

	private List<JSONObject> employeesNear(Server.Req r, String type, String mercode) throws Exception {
		double[] at = where(st, r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : st.employees.values()) {
			if (!e.has("praisedBy")) {
				e.put("praisedBy", new JSONArray());
			}
			JSONObject s = st.stores.get(e.getString("storeId"));
			if (!e.getString("type").equals(type) || (mercode != null && !s.getString("mercode").equals(mercode))) {
				continue;
			}
			if (mercode == null && km(s, at) > st.seed.optDouble("serviceRadiusKm", 30)) {
				continue;
			}
			String filter = r.p("filterstatus", "");
			if (filter.contains("1") && !online(e)) {
				continue;
			}
			list.add(e);
		}
		String smart = r.p("smartstatus", "1");
		if (smart.equals("2")) {
			list.sort((a, b) -> Integer.compare(praiseCount(b), praiseCount(a)));
		} else if (smart.equals("3")) {
			list.sort((a, b) -> Integer.compare(b.optInt("consultationNumber"), a.optInt("consultationNumber")));
		} else {
			list.sort((a, b) -> Double.compare(km(st.stores.get(a.optString("storeId")), at), km(st.stores.get(b.optString("storeId")), at)));
		}
		return list;
	}

	private JSONObject listRow(JSONObject e, double[] at) throws Exception {
		JSONObject s = st.stores.get(e.getString("storeId"));
		JSONObject jo = new JSONObject();
		jo.put("empoyeeid", Integer.parseInt(e.getString("id")));
		jo.put("empoyeeName", e.getString("name"));
		jo.put("praiseNumber", String.valueOf(praiseCount(e)));
		jo.put("distance", Store.distanceText(km(s, at)));
		jo.put("headPicture", Store.img(e.getString("photo")));
		jo.put("storeName", s.getString("storeName"));
		jo.put("practiceQualification", e.optString("qualification"));
		jo.put("fansNumber", String.valueOf(fans(e)));
		jo.put("consultation_number", String.valueOf(e.optInt("consultationNumber")));
		jo.put("professionalType", e.getString("type").equals("doctor") ? "西医" : "西药");
		jo.put("online", String.valueOf(online(e)));
		jo.put("sex", sexName(e));
		jo.put("adeptAt", e.optString("adeptAt"));
		jo.put("department", e.optString("department"));
		jo.put("departmentName", e.optString("department"));
		jo.put("doctorType", e.optString("doctorTypeValue"));
		jo.put("doctorTypeValue", e.optString("doctorType"));
		return jo;
	}

	private Object pharmacists(Server.Req r) throws Exception {
		List<JSONObject> list = employeesNear(r, "pharmacist", r.p("mercode"));
		double[] at = where(st, r);
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 20));
		JSONArray main = new JSONArray();
		for (JSONObject e : page(list, index, size)) {
			main.put(listRow(e, at));
		}
		JSONArray filter = new JSONArray();
		filter.put(kv("1", "在线"));
		JSONArray smart = new JSONArray();
		smart.put(kv("1", "离我最近"));
		smart.put(kv("2", "好评最多"));
		smart.put(kv("3", "咨询最多"));
		JSONObject obj = new JSONObject();
		obj.put("mainValue", main);
		obj.put("filter", filter);
		obj.put("smart", smart);
		obj.put("nextPage", nextPage(list.size(), index, size));
		obj.put("pageIndex", index);
		// one screen reads these at the top level, the other inside obj
		JSONObject answer = Server.ok(obj);
		for (String k : Store.keys(obj)) {
			answer.put(k, obj.get(k));
		}
		return answer;
	}

	private Object doctors(Server.Req r) throws Exception {
		List<JSONObject> list = employeesNear(r, "doctor", r.p("mercode"));
		String office = r.p("officestatus");
		if (office != null && !office.equals("0")) {
			List<JSONObject> keep = new ArrayList<JSONObject>();
			for (JSONObject e : list) {
				if (String.valueOf(Math.abs(e.optString("department").hashCode()) % 1000).equals(office)) {
					keep.add(e);
				}
			}
			list = keep;
		}
		double[] at = where(st, r);
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 10));
		JSONArray main = new JSONArray();
		for (JSONObject e : page(list, index, size)) {
			main.put(listRow(e, at));
		}
		JSONArray offices = new JSONArray();
		offices.put(kv("0", "全部科室"));
		List<String> seen = new ArrayList<String>();
		for (JSONObject e : st.employees.values()) {
			String d = e.optString("department");
			if (e.getString("type").equals("doctor") && !d.isEmpty() && !seen.contains(d)) {
				seen.add(d);
				offices.put(kv(String.valueOf(Math.abs(d.hashCode()) % 1000), d));
			}
		}
		JSONArray filter = new JSONArray();
		filter.put(kv("1", "在线"));
		JSONArray smart = new JSONArray();
		smart.put(kv("1", "离我最近"));
		smart.put(kv("2", "好评最多"));
		smart.put(kv("3", "咨询最多"));
		JSONObject obj = new JSONObject();
		obj.put("mainValue", main);
		obj.put("office", offices);
		obj.put("filter", filter);
		obj.put("smart", smart);
		obj.put("nextPage", nextPage(list.size(), index, size));
		obj.put("pageIndex", index);
		return Server.ok(obj);
	}

	private Object storeEmployees(Server.Req r) throws Exception {
		String storeId = r.p("storeid");
		if (storeId == null || !st.stores.containsKey(storeId)) {
			return Server.fail("门店不存在");
		}
		JSONArray ja = new JSONArray();
		for (JSONObject e : st.employees.values()) {
			if (!e.getString("storeId").equals(storeId)) {
				continue;
			}
			if (!e.has("praisedBy")) {
				e.put("praisedBy", new JSONArray());
			}
			JSONObject jo = new JSONObject();
			jo.put("employeeType", Integer.parseInt(typeCode(e)));
			jo.put("employeeTypeName", typeName(e));
			jo.put("sex", sexName(e));
			jo.put("praiseNumber", praiseCount(e));
			jo.put("headPictures", Store.img(e.getString("photo")));
			jo.put("userid", Integer.parseInt(e.getString("id")));
			jo.put("employeeCode", "E" + e.getString("id"));
			jo.put("online", online(e));
			jo.put("employeeName", e.getString("name"));
			jo.put("phoneNumber", e.optString("phone"));
			jo.put("consultationNumber", e.optInt("consultationNumber"));
			jo.put("merchantCode", st.stores.get(storeId).getString("mercode"));
			jo.put("professionalType", 1);
			jo.put("practiceQualification", e.optString("qualification"));
			ja.put(jo);
		}
		JSONObject obj = new JSONObject();
		obj.put("salesman", ja);
		return Server.ok(obj);
	}

	private Object employeeDetail(Server.Req r) throws Exception {
		JSONObject e = st.employees.get(r.p("userid", r.p("employeeid", "")));
		if (e == null) {
			return Server.fail("该药师不存在");
		}
		if (!e.has("praisedBy")) {
			e.put("praisedBy", new JSONArray());
		}
		String uid = userId(st, r);
		JSONObject s = st.stores.get(e.getString("storeId"));
		String photo = Store.img(e.getString("photo"));
		JSONObject jo = new JSONObject();
		jo.put("userid", Integer.parseInt(e.getString("id")));
		jo.put("merchantCode", s.getString("mercode"));
		jo.put("mercode", s.getString("mercode"));
		List<JSONObject> ev = evaluationsFor(st, "employee", e.getString("id"));
		jo.put("employeeEvaluation", arr(ev));
		jo.put("storeId", s.getString("id"));
		jo.put("storeName", s.getString("storeName"));
		JSONArray stores = new JSONArray();
		stores.put(new JSONObject().put("storeName", s.getString("storeName")).put("storeId", s.getString("id")));
		jo.put("storelist", stores);
		jo.put("sex", sexName(e));
		jo.put("collectType", Integer.parseInt(typeCode(e)));
		jo.put("hasCollect", st.collected(uid, "employee", e.getString("id")));
		jo.put("hasPrice", uid != null && Store.strings(e.getJSONArray("praisedBy")).contains(uid));
		jo.put("employeeType", typeCode(e));
		jo.put("employeeTypeName", typeName(e));
		jo.put("headPictures", photo);
		jo.put("bigheadPictures", Store.img(e.getString("photo") + "_big"));
		jo.put("employeeName", e.getString("name"));
		int score = 5;
		if (!ev.isEmpty()) {
			double sum = 0;
			for (JSONObject x : ev) {
				sum += Double.parseDouble(x.getString("score"));
			}
			score = (int) Math.round(sum / ev.size());
		}
		jo.put("comprehensiveScore", score);
		jo.put("consultationNumber", String.valueOf(e.optInt("consultationNumber")));
		jo.put("fansNumber", String.valueOf(fans(e)));
		jo.put("praiseNumber", String.valueOf(praiseCount(e)));
		jo.put("phaprofessionalType", "西药");
		jo.put("phapracticeQualificationName", e.optString("qualification"));
		jo.put("phaintroduction", e.optString("introduction"));
		jo.put("docProfessionalType", e.optString("title"));
		jo.put("docqualificationCertificateNo", e.optString("certificateNo"));
		jo.put("docintroduction", e.optString("introduction"));
		jo.put("docadeptAt", e.optString("adeptAt"));
		jo.put("phoneNumber", e.optString("phone"));
		JSONArray quals = new JSONArray();
		if (!e.optString("qualification").isEmpty()) {
			JSONArray pics = new JSONArray();
			pics.put(Store.img("cert_" + e.getString("id")));
			quals.put(new JSONObject().put("picid", e.getString("qualification")).put("picList", pics));
		}
		jo.put("phaqualification", quals);
		return Server.ok(jo);
	}

	/** A like for a pharmacist or doctor, once per user. */
	private Object praise(Server.Req r) throws Exception {
		String uid = userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONObject e = st.employees.get(r.p("euserid", ""));
		if (e == null) {
			return Server.fail("该药师不存在");
		}
		if (!e.has("praisedBy")) {
			e.put("praisedBy", new JSONArray());
		}
		if (Store.strings(e.getJSONArray("praisedBy")).contains(uid)) {
			return Server.fail("您已经点过赞了");
		}
		e.getJSONArray("praisedBy").put(uid);
		return Server.ok(null, "点赞成功");
	}

	private Object headPicture(Server.Req r) throws Exception {
		String id = r.p("emptouserid", "");
		JSONObject obj = new JSONObject();
		JSONObject e = st.employees.get(id);
		if (e != null) {
			obj.put("headpicture", Store.img(e.getString("photo")));
		} else if (st.users.containsKey(id)) {
			obj.put("headpicture", st.users.get(id).optString("headPicture", ""));
		} else {
			return Server.fail("用户不存在");
		}
		return Server.ok(obj);
	}

	// ---- evaluations ----

	private Object evaluationPage(Server.Req r, List<JSONObject> rows) throws Exception {
		int index = Math.max(1, r.i("pageindex", r.i("pageIndex", 1)));
		int size = Math.max(1, r.i("pagesize", 20));
		JSONObject obj = new JSONObject();
		obj.put("evaluations", arr(page(rows, index, size)));
		obj.put("nextPage", nextPage(rows.size(), index, size));
		return Server.ok(obj);
	}

	private Object storeEvaluations(Server.Req r) throws Exception {
		return evaluationPage(r, evaluationsFor(st, "store", r.p("storeid", "")));
	}

	private Object goodsEvaluations(Server.Req r) throws Exception {
		return evaluationPage(r, evaluationsFor(st, "goods", r.p("platformGoodsCode", "")));
	}

	private Object employeeEvaluations(Server.Req r) throws Exception {
		return evaluationPage(r, evaluationsFor(st, "employee", r.p("employeeid", "")));
	}

	private Object addEmployeeEvaluation(Server.Req r) throws Exception {
		String uid = userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONObject e = st.employees.get(r.p("employeeid", ""));
		if (e == null) {
			return Server.fail("该药师不存在");
		}
		String content = r.p("content");
		double score = r.d("score", 0);
		if (content == null) {
			return Server.fail("请填写评价内容");
		}
		if (score < 1) {
			return Server.fail("请评分");
		}
		JSONObject ev = new JSONObject();
		String id = st.newId();
		ev.put("id", id);
		ev.put("userId", uid);
		ev.put("storeId", e.getString("storeId"));
		ev.put("orderId", "0");
		ev.put("storeScore", 0);
		ev.put("employeeId", e.getString("id"));
		ev.put("employeeScore", (int) Math.round(score));
		ev.put("employeeContent", content);
		ev.put("time", System.currentTimeMillis());
		st.evaluations.put(id, ev);
		return Server.ok(null, "评价成功");
	}

	// ---- geocoder page (api.map.baidu.com/geocoder) from the POI data file ----

	private Object geocoder(Server.Req r) throws Exception {
		String address = r.p("address", "");
		JSONObject hit = null;
		// The address is looked up only in the local POI file named by the stub.poi property or
		// found as stubs/poi.txt. The first line whose name or address equals the address,
		// contains it or is contained in it is taken. The public map geocoder this page imitates
		// resolves addresses from its own map data instead, so any address missing from that file
		// gives the not-found answer here.
		File f = Store.findFile(System.getProperty("stub.poi"), "stubs/poi.txt");
		if (f != null && !address.isEmpty()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				JSONObject poi = parsePoi(line);
				if (poi == null) {
					continue;
				}
				String n = poi.optString("name"), a = poi.optString("address");
				if (address.equals(n) || address.equals(a) || (!n.isEmpty() && address.contains(n)) || (!a.isEmpty() && address.contains(a))
						|| (!n.isEmpty() && n.contains(address)) || (!a.isEmpty() && a.contains(address))) {
					hit = poi;
					break;
				}
			}
		}
		if ("json".equals(r.p("output"))) {
			JSONObject jo = new JSONObject();
			if (hit == null) {
				jo.put("status", 1);
				jo.put("msg", "没有找到该地址");
				return jo;
			}
			jo.put("status", 0);
			JSONObject loc = new JSONObject().put("lat", hit.getDouble("latitude")).put("lng", hit.getDouble("longitude"));
			jo.put("result", new JSONObject().put("location", loc).put("name", hit.optString("name")).put("address", hit.optString("address")));
			return jo;
		}
		if (hit == null) {
			return AccountApi.page("地址解析", "<p>没有找到“" + AccountApi.esc(address) + "”</p>");
		}
		return AccountApi.page("地址解析", "<p>" + AccountApi.esc(hit.optString("name")) + "</p><p>" + AccountApi.esc(hit.optString("address"))
				+ "</p><p>经度 " + hit.getDouble("longitude") + "，纬度 " + hit.getDouble("latitude") + "</p>");
	}

	/** One POI line: fields split by tab, '|' or ','; the name, the address and latitude/longitude. */
	static JSONObject parsePoi(String line) throws Exception {
		String t = line.trim();
		if (t.isEmpty() || t.startsWith("#")) {
			return null;
		}
		String[] parts = t.split(t.contains("\t") ? "\t" : (t.contains("|") ? "\\|" : ","));
		List<String> text = new ArrayList<String>();
		List<Double> nums = new ArrayList<Double>();
		for (String p : parts) {
			String x = p.trim();
			try {
				nums.add(Double.parseDouble(x));
			} catch (NumberFormatException e) {
				if (!x.isEmpty()) {
					text.add(x);
				}
			}
		}
		if (nums.size() < 2 || text.isEmpty()) {
			return null;
		}
		double a = nums.get(0), b = nums.get(1);
		double lat = Math.abs(a) <= 90 && Math.abs(b) > 90 ? a : (Math.abs(b) <= 90 && Math.abs(a) > 90 ? b : a);
		double lng = lat == a ? b : a;
		JSONObject jo = new JSONObject();
		jo.put("name", text.get(0));
		jo.put("address", text.size() > 1 ? text.get(1) : text.get(0));
		jo.put("latitude", lat);
		jo.put("longitude", lng);
		return jo;
	}

	// ---- chat ----

	private Object welcome(Server.Req r) throws Exception {
		JSONObject e = st.employees.get(r.p("sendUser", ""));
		String name = e != null ? e.getString("name") : r.p("sendUserName", "药师");
		JSONObject obj = new JSONObject();
		obj.put("content", "您好，我是" + name + "，请问有什么可以帮您？");
		obj.put("sendUser", r.p("sendUser", ""));
		obj.put("toUser", r.p("toUser", ""));
		// the pharmacist greets the user through the chat server when it runs
		obj.putOpt("mid", server.chatText(r.p("sendUser", ""), name, r.p("toUser", ""), obj.getString("content")));
		return Server.ok(obj);
	}
}
