// Part of the stand-in backend (see Server.java): coupons (claiming, lists, use in orders), member cards
// (vipcard/*, vipDocumentController/*) and collections (collect/*).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CouponVipApi {

	private final Store st;

	CouponVipApi(Server s) throws Exception {
		this.st = s.store;
		s.route("coupon/list", this::couponList);
		s.route("coupon/receivesingle", this::claim);
		s.route("coupon/home", this::myUsableCoupons);
		s.route("coupon/get_usable_count_by_user", this::usableCount);
		s.route("coupon/get_all_by_user", this::myCoupons);
		s.route("coupon/get_all_VipCoupon_by_user", this::myVipCoupons);
		s.route("coupon/info", this::couponInfo);
		s.route("coupon/get_coupon_detail", this::couponDetail);
		s.route("coupon/goods", this::couponGoods);
		s.route("vipcard/create_relation", this::createRelation);
		s.route("vipcard/replace_card_realtion", this::replaceCard);
		s.route("vipcard/vip_setinfo", this::cardSettings);
		s.route("vipcard/member_list", this::memberList);
		s.route("vipcard/find_mer_by_user", this::merchantsOfUser);
		s.route("vipcard/detail", this::cardDetail);
		s.route("vipcard/find_integral_by_mer_user", this::integral);
		s.route("vipDocumentController/queryVipDocument", this::vipDocument);
		s.route("collect/add", this::collect);
		s.route("collect/userEmp", this::collect);
		s.route("collect/cancel", this::uncollect);
		s.route("collect/query_store", r -> collections(r, "store", null));
		s.route("collect/query_goods", r -> collections(r, "goods", null));
		s.route("collect/query_pharmacist", r -> collections(r, "employee", "pharmacist"));
		s.route("collect/query_doctor", r -> collections(r, "employee", "doctor"));
		s.route("collect/query_salesperson", r -> collections(r, "employee", "salesperson"));
	}

	// ---- coupons ----

	/** A coupon template as the claim screens read it, with how many this user has claimed. */
	private JSONObject couponJson(JSONObject c, String uid) throws Exception {
		JSONObject m = st.merchants.get(c.getString("mercode"));
		long now = System.currentTimeMillis();
		int mine = 0;
		for (JSONObject uc : st.userCoupons.values()) {
			if (uc.getString("couponId").equals(c.getString("id")) && uc.getString("userId").equals(uid)) {
				mine++;
			}
		}
		JSONObject jo = new JSONObject();
		jo.put("id", c.getString("id"));
		jo.put("couponId", c.getString("id"));
		jo.put("title", c.getString("title"));
		jo.put("money", Store.money(c.getDouble("money")));
		jo.put("moneyLimit", c.getDouble("moneyLimit"));
		jo.put("limitMoney", (int) c.getDouble("moneyLimit"));
		jo.put("type", c.getString("type"));
		jo.put("useType", c.getString("useType"));
		jo.put("color", m.getJSONObject("vipCard").getString("color"));
		jo.put("description", c.optString("useNotice"));
		jo.put("useNotice", c.optString("useNotice"));
		jo.put("effectiveDays", String.valueOf(c.getInt("effectiveDays")));
		jo.put("invalidDays", "0");
		jo.put("becomeEffectiveTime", Store.day(now));
		jo.put("loseEffectiveTime", Store.day(now + c.getLong("effectiveDays") * Store.DAY));
		jo.put("limitCount", c.optInt("limitCount", 1));
		jo.put("receiveAmount", mine);
		// the coupon's own link where its data names one; without it the app lists its goods or the merchant's stores
		jo.putOpt("imduseUrl", c.opt("imduseUrl"));
		jo.put("islimitGoods", c.getJSONArray("goods").length() > 0);
		jo.put("isLimitGoods", c.getJSONArray("goods").length() > 0);
		jo.put("merCode", m.getString("mercode"));
		jo.put("merName", m.getString("name"));
		jo.put("merLogo", Store.img(m.getString("logo")));
		jo.put("serviceTel", m.optString("phone"));
		jo.put("limitGoodsNames", limitNames(c));
		jo.put("remain", c.getInt("total") - c.optInt("received"));
		return jo;
	}

	private String firstStore(String mercode) throws Exception {
		for (JSONObject s : st.stores.values()) {
			if (s.getString("mercode").equals(mercode)) {
				return s.getString("id");
			}
		}
		return "";
	}

	private String limitNames(JSONObject c) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String code : Store.strings(c.getJSONArray("goods"))) {
			JSONObject p = st.products.get(code);
			if (p != null) {
				sb.append(sb.length() > 0 ? "、" : "").append(p.getString("name"));
			}
		}
		return sb.length() == 0 ? "全部商品" : sb.toString();
	}

	private boolean canSee(JSONObject c, String uid) throws Exception {
		return !c.optBoolean("vipOnly") || st.vipCard(uid, c.getString("mercode")) != null;
	}

	/** Coupons to claim, grouped by merchant. */
	private Object couponList(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> groups = new ArrayList<JSONObject>();
		for (JSONObject m : st.merchants.values()) {
			JSONArray list = new JSONArray();
			for (JSONObject c : st.coupons.values()) {
				if (c.getString("mercode").equals(m.getString("mercode")) && canSee(c, uid) && c.getInt("total") > c.optInt("received")) {
					list.put(couponJson(c, uid));
				}
			}
			if (list.length() > 0) {
				JSONObject g = new JSONObject();
				g.put("merchant", new JSONObject().put("merchantName", m.getString("name")).put("merchantCode", m.getString("mercode"))
						.put("merchantLogo", Store.img(m.getString("logo"))));
				g.put("coupons", list);
				groups.add(g);
			}
		}
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 8));
		JSONObject answer = Server.ok(null);
		answer.put("dataList", ShopApi.arr(ShopApi.page(groups, index, size)));
		answer.put("nextPage", ShopApi.nextPage(groups.size(), index, size));
		return answer;
	}

	private Object claim(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONObject c = st.coupons.get(r.p("couponId", ""));
		if (c == null || !canSee(c, uid)) {
			return Server.fail("优惠券不存在");
		}
		if (c.optInt("received") >= c.getInt("total")) {
			return Server.fail("优惠券已被领完");
		}
		if (couponJson(c, uid).getInt("receiveAmount") >= c.optInt("limitCount", 1)) {
			return Server.fail("您已领取过该优惠券");
		}
		JSONObject uc = new JSONObject();
		long now = System.currentTimeMillis();
		uc.put("id", st.newId());
		uc.put("userId", uid);
		uc.put("couponId", c.getString("id"));
		uc.put("receivedAt", now);
		uc.put("expiresAt", now + c.getLong("effectiveDays") * Store.DAY);
		uc.put("used", false);
		st.userCoupons.put(uc.getString("id"), uc);
		c.put("received", c.optInt("received") + 1);
		JSONObject answer = Server.ok(userCouponJson(st, uc), "领取成功");
		return answer;
	}

	private List<JSONObject> mine(String uid, String status) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		long now = System.currentTimeMillis();
		for (JSONObject uc : st.userCoupons.values()) {
			if (!uc.getString("userId").equals(uid)) {
				continue;
			}
			boolean used = uc.optBoolean("used"), expired = uc.getLong("expiresAt") < now;
			if (status.equals("1") && !used && !expired || status.equals("2") && used || status.equals("3") && !used && expired) {
				list.add(uc);
			}
		}
		return list;
	}

	private Object myUsableCoupons(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> list = mine(uid, "1");
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 8));
		JSONArray ja = new JSONArray();
		for (JSONObject uc : ShopApi.page(list, index, size)) {
			JSONObject jo = userCouponJson(st, uc);
			jo.put("couponId", uc.getString("id"));
			JSONObject card = st.vipCard(uid, jo.getString("merCode"));
			if (card != null) {
				jo.put("cardNumber", card.getString("cardNumber"));
			}
			jo.putOpt("imduseUrl", st.coupons.get(uc.getString("couponId")).opt("imduseUrl"));
			ja.put(jo);
		}
		JSONObject answer = Server.ok(null);
		answer.put("dataList", ja);
		answer.put("nextPage", ShopApi.nextPage(list.size(), index, size));
		return answer;
	}

	private Object usableCount(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONObject answer = Server.ok(null);
		answer.put("result", String.valueOf(mine(uid, "1").size()));
		return answer;
	}

	/** The user's coupons by status ("1" unused, "2" used, "3" expired), ten a page. */
	private Object myCoupons(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> list = mine(uid, r.p("status", "1"));
		int index = Math.max(1, r.i("pageIndex", 1));
		JSONArray ja = new JSONArray();
		for (JSONObject uc : ShopApi.page(list, index, 10)) {
			ja.put(userCouponJson(st, uc));
		}
		JSONObject answer = Server.ok(null);
		answer.put("result", ja);
		answer.put("totalCount", String.valueOf(list.size()));
		answer.put("nextPageIndex", ShopApi.nextPage(list.size(), index, 10) ? index + 1 : index);
		return answer;
	}

	private Object myVipCoupons(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONArray ja = new JSONArray();
		for (JSONObject uc : mine(uid, "1")) {
			if (st.coupons.get(uc.getString("couponId")).optBoolean("vipOnly")) {
				ja.put(userCouponJson(st, uc));
			}
		}
		JSONObject answer = Server.ok(ja);
		answer.put("result", ja);
		return answer;
	}

	/** A coupon by the user's coupon id or by the template id. */
	private JSONObject[] resolve(String id) throws Exception {
		JSONObject uc = st.userCoupons.get(id);
		JSONObject c = uc != null ? st.coupons.get(uc.getString("couponId")) : st.coupons.get(id);
		return new JSONObject[] { uc, c };
	}

	private Object couponInfo(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		JSONObject[] x = resolve(r.p("couponId", ""));
		if (x[1] == null || x[0] != null && !x[0].getString("userId").equals(uid)) {
			return Server.fail("优惠券不存在");
		}
		JSONObject d = couponJson(x[1], uid);
		if (x[0] != null) {
			JSONObject u = userCouponJson(st, x[0]);
			d.put("becomeEffectiveTime", u.getString("becomeEffectiveTime"));
			d.put("loseEffectiveTime", u.getString("loseEffectiveTime"));
		}
		d.put("moneyLimit", Store.money(x[1].getDouble("moneyLimit")));
		d.put("limitCount", String.valueOf(x[1].optInt("limitCount", 1)));
		JSONArray goods = new JSONArray();
		for (String code : Store.strings(x[1].getJSONArray("goods"))) {
			JSONObject p = st.products.get(code);
			if (p != null) {
				goods.put(new JSONObject().put("productName", p.getString("name")));
			}
		}
		d.put("limitGoodsList", goods);
		d.put("giftGoodsList", new JSONArray());
		return CartOrderApi.okData(d, "操作成功");
	}

	private Object couponDetail(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		JSONObject uc = st.userCoupons.get(r.p("couponId", ""));
		if (uc == null || !uc.getString("userId").equals(uid)) {
			return Server.fail("优惠券不存在");
		}
		JSONObject jo = userCouponJson(st, uc);
		JSONObject c = st.coupons.get(uc.getString("couponId"));
		JSONObject m = st.merchants.get(c.getString("mercode"));
		jo.put("assistantTitle", Store.money(c.getDouble("moneyLimit")).equals("0") ? "无门槛" : "满" + Store.money(c.getDouble("moneyLimit")) + "元可用");
		jo.put("serviceTel", m.optString("phone"));
		JSONObject card = st.vipCard(uid, c.getString("mercode"));
		jo.put("cardNumber", card == null ? uc.getString("id") : card.getString("cardNumber"));
		JSONObject answer = Server.ok(jo);
		answer.put("result", jo);
		return answer;
	}

	private Object couponGoods(Server.Req r) throws Exception {
		JSONObject[] x = resolve(r.p("couponId", ""));
		if (x[1] == null) {
			return Server.fail("优惠券不存在");
		}
		JSONObject coupon = couponJson(x[1], ShopApi.userId(st, r));
		coupon.put("invalidDays", 0);
		coupon.put("effectiveDays", x[1].getInt("effectiveDays"));
		JSONArray list = new JSONArray();
		for (String code : Store.strings(x[1].getJSONArray("goods"))) {
			JSONObject p = st.products.get(code);
			if (p == null) {
				continue;
			}
			list.put(new JSONObject().put("productcode", code).put("platformgoodscode", code).put("goodsname", p.getString("name"))
					.put("goods_standard", p.optString("spec")).put("manufacturing_enterprise", p.optString("maker"))
					.put("functional", p.optString("sellPoint")).put("mainPicture", Store.img("goods_" + code)));
		}
		JSONObject map = new JSONObject();
		map.put("coupon", coupon);
		map.put("productInfoList", list);
		JSONObject answer = Server.ok(map);
		answer.put("resultMap", map);
		return answer;
	}

	// ---- member cards ----

	private JSONObject newCard(String uid, String mercode, String number, int integral) throws Exception {
		JSONObject card = new JSONObject();
		card.put("id", st.newId());
		card.put("userId", uid);
		card.put("mercode", mercode);
		card.put("cardNumber", number != null ? number : "VIP" + mercode.substring(1) + card.getString("id"));
		card.put("integral", integral);
		card.put("createdAt", System.currentTimeMillis());
		st.vipCards.put(card.getString("id"), card);
		return card;
	}

	private JSONObject cardInfo(JSONObject card) throws Exception {
		JSONObject m = st.merchants.get(card.getString("mercode"));
		return new JSONObject().put("cardNumber", card.getString("cardNumber")).put("mName", m.getString("name"))
				.put("mLogo", Store.img(m.getString("logo"))).put("cardId", card.getString("id"));
	}

	/**
	 * Joins the user to a merchant's members from a store (getStore/storeid), a pharmacist (empUserId) or
	 * a merchant (mercode): binds an offline card (cardNumber), offers one found by phone ("card"), issues
	 * a new card ("cardInfo"), or, for a member already, follows the store or pharmacist ("collect").
	 */
	private Object createRelation(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		String uid = u.getString("id");
		JSONObject store = st.stores.get(r.p("getStore", r.p("storeid", "")));
		JSONObject emp = st.employees.get(r.p("empUserId", ""));
		if (store == null && emp != null) {
			store = st.stores.get(emp.getString("storeId"));
		}
		String mercode = store != null ? store.getString("mercode") : r.p("mercode");
		if (mercode == null || !st.merchants.containsKey(mercode)) {
			return Server.fail("商家不存在");
		}
		String storeId = store != null ? store.getString("id") : firstStore(mercode);
		JSONObject card = st.vipCard(uid, mercode);
		JSONObject answer;
		if (card != null) {
			String key = emp != null ? uid + "|employee|" + emp.getString("id") : uid + "|store|" + storeId;
			boolean had = st.collections.contains(key);
			st.collections.add(key);
			if (!had) {
				st.collectTimes.put(key, System.currentTimeMillis());
			}
			answer = Server.ok(null, emp != null ? "关注成功" : "您已是会员，已关注门店");
			answer.put("collect", true);
			answer.put("cardId", card.getString("id"));
		} else if (r.has("cardNumber")) {
			JSONObject rec = null;
			for (JSONObject x : st.memberRecords) {
				if (x.getString("mercode").equals(mercode) && x.getString("memcardno").equals(r.p("cardNumber"))) {
					rec = x;
				}
			}
			if (rec == null) {
				return Server.fail("会员卡号不存在");
			}
			card = newCard(uid, mercode, rec.getString("memcardno"), rec.optInt("integral"));
			answer = Server.ok(null, "绑定会员卡成功");
			answer.put("cardInfo", cardInfo(card));
		} else {
			JSONObject rec = null;
			for (JSONObject x : st.memberRecords) {
				if (x.getString("mercode").equals(mercode) && x.getString("handset").equals(u.optString("phoneNumber"))) {
					rec = x;
				}
			}
			if (rec != null && !"create".equals(r.p("type"))) {
				answer = Server.ok(null, "您在该商家已有会员卡，请绑定");
				answer.put("card", new JSONObject().put("cardholder", rec.getString("cardholder")).put("memcardno", rec.getString("memcardno"))
						.put("handset", rec.getString("handset")));
			} else {
				card = newCard(uid, mercode, null, 0);
				for (String k : new String[] { "username", "phone", "sex", "birthday", "idcard", "address" }) {
					if (r.has(k)) {
						card.put(k, r.p(k));
					}
				}
				answer = Server.ok(null, "领取会员卡成功");
				answer.put("cardInfo", cardInfo(card));
			}
		}
		answer.put("storeId", storeId);
		return answer;
	}

	private Object replaceCard(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		String mercode = r.p("mercode", "");
		JSONObject card = st.vipCard(u.getString("id"), mercode);
		if (card == null) {
			return Server.fail("您还不是该商家会员");
		}
		for (JSONObject x : st.memberRecords) {
			if (x.getString("mercode").equals(mercode) && x.getString("memcardno").equals(r.p("cardNumber", ""))
					&& x.getString("handset").equals(r.p("phoneNumber", ""))) {
				if (!card.getString("cardNumber").equals(x.getString("memcardno"))) {
					// the offline card's points join the card it replaces, once
					card.put("cardNumber", x.getString("memcardno"));
					card.put("integral", card.optInt("integral") + x.optInt("integral"));
				}
				return Server.ok(cardInfo(card), "绑定会员卡成功");
			}
		}
		return Server.fail("会员卡号与手机号不匹配");
	}

	/** Which member details the merchant asks for when issuing a card. */
	private Object cardSettings(Server.Req r) throws Exception {
		String mercode = r.p("mercode");
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (mercode == null && store != null) {
			mercode = store.getString("mercode");
		}
		JSONObject m = mercode == null ? null : st.merchants.get(mercode);
		if (m == null) {
			return Server.fail("商家未设置会员卡");
		}
		// the merchant's form: each field it asks for, true where the merchant requires it
		JSONObject v = m.getJSONObject("vipCard");
		JSONObject set = new JSONObject();
		for (String k : Store.strings(v.optJSONArray("form"))) {
			set.put(k, v.optBoolean("required"));
		}
		JSONObject answer = Server.ok(set);
		answer.put("merchantLogo", Store.img(m.getString("logo")));
		answer.put("cardsetinfo", set);
		return answer;
	}

	private List<JSONObject> cardsOf(String uid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : st.vipCards.values()) {
			if (c.getString("userId").equals(uid)) {
				list.add(c);
			}
		}
		return list;
	}

	private Object memberList(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> cards = cardsOf(uid);
		int index = Math.max(1, r.i("pageIndex", 1));
		int size = Math.max(1, r.i("pageSize", 8));
		JSONArray ja = new JSONArray();
		for (JSONObject c : ShopApi.page(cards, index, size)) {
			JSONObject m = st.merchants.get(c.getString("mercode"));
			JSONObject v = m.getJSONObject("vipCard");
			ja.put(new JSONObject().put("cardId", c.getString("id")).put("merCode", m.getString("mercode")).put("mName", m.getString("name"))
					.put("mLogo", Store.img(m.getString("logo"))).put("card_name", v.getString("cardName"))
					.put("card_background_color", v.getString("color")).put("card_background_image", Store.img(v.getString("background")))
					.put("discountStr", v.getString("discount") + "折").put("cardNumber", c.getString("cardNumber"))
					.put("integral", String.valueOf(c.optInt("integral"))));
		}
		JSONObject answer = Server.ok(null);
		answer.put("dataList", ja);
		answer.put("nextPage", ShopApi.nextPage(cards.size(), index, size));
		return answer;
	}

	private Object merchantsOfUser(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> cards = cardsOf(uid);
		int index = Math.max(1, r.i("pageIndex", 1));
		JSONArray ja = new JSONArray();
		for (JSONObject c : ShopApi.page(cards, index, 10)) {
			JSONObject m = st.merchants.get(c.getString("mercode"));
			ja.put(new JSONObject().put("cardId", c.getString("id")).put("merCode", m.getString("mercode")).put("mName", m.getString("name"))
					.put("mLogo", Store.img(m.getString("logo"))).put("integral", String.valueOf(c.optInt("integral"))));
		}
		JSONObject answer = Server.ok(null);
		answer.put("result", ja);
		answer.put("nextPageIndex", ShopApi.nextPage(cards.size(), index, 10) ? index + 1 : index);
		return answer;
	}

	private JSONObject ownCard(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		JSONObject c = st.vipCards.get(r.p("cardid", ""));
		if (c == null && r.has("merCode")) {
			c = st.vipCard(uid, r.p("merCode"));
		}
		return c != null && c.getString("userId").equals(uid) ? c : null;
	}

	private Object cardDetail(Server.Req r) throws Exception {
		if (ShopApi.userId(st, r) == null) {
			return Server.needLogin();
		}
		JSONObject c = ownCard(r);
		if (c == null) {
			return Server.fail("会员卡不存在");
		}
		JSONObject m = st.merchants.get(c.getString("mercode"));
		JSONObject v = m.getJSONObject("vipCard");
		double[] at = ShopApi.where(st, r);
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (JSONObject s : st.stores.values()) {
			if (s.getString("mercode").equals(m.getString("mercode")) && ShopApi.km(s, at) < best) {
				best = ShopApi.km(s, at);
				nearest = s.getString("id");
			}
		}
		JSONObject res = new JSONObject();
		res.put("cardNumber", c.getString("cardNumber"));
		res.put("cardName", v.getString("cardName"));
		res.put("cardBackgroundImg", Store.img(v.getString("background")));
		res.put("cardBackgroundColor", v.getString("color"));
		res.put("merCode", m.getString("mercode"));
		res.put("mName", m.getString("name"));
		res.put("mLogo", Store.img(m.getString("logo")));
		res.put("integral", String.valueOf(c.optInt("integral")));
		res.put("useNotice", v.getString("instruction"));
		res.put("prerogative", v.getString("prerogative"));
		res.put("servicePhone", m.optString("phone"));
		res.put("verification", v.optString("verification", "1")); // how the till reads the card: 1 number, 2 QR code, 3 barcode
		JSONObject answer = Server.ok(res);
		answer.put("result", res);
		if (nearest != null) {
			answer.put("storeId", nearest);
		}
		return answer;
	}

	private Object integral(Server.Req r) throws Exception {
		if (ShopApi.userId(st, r) == null) {
			return Server.needLogin();
		}
		JSONObject c = ownCard(r);
		if (c == null) {
			return Server.fail("会员卡不存在");
		}
		JSONObject answer = Server.ok(null);
		answer.put("integral", String.valueOf(c.optInt("integral")));
		return answer;
	}

	private Object vipDocument(Server.Req r) throws Exception {
		JSONObject m = st.merchants.get(r.p("mercode", ""));
		if (m == null) {
			return Server.fail("商家不存在");
		}
		JSONObject v = m.getJSONObject("vipCard");
		JSONObject obj = new JSONObject();
		obj.put("vipCardInstruction", v.getString("instruction"));
		obj.put("vipActivityInstruction", v.getString("activity"));
		return Server.ok(obj);
	}

	// ---- collections ----

	/** The collected thing named by the request: {type, id}. */
	private String[] target(Server.Req r) throws Exception {
		if (r.has("storeid")) {
			return st.stores.containsKey(r.p("storeid")) ? new String[] { "store", r.p("storeid") } : null;
		}
		if (r.has("goodsid")) {
			return st.goods.containsKey(r.p("goodsid")) ? new String[] { "goods", r.p("goodsid") } : null;
		}
		String e = r.any("collectId", "doctorid", "pharmacistid", "saleid", "employeeid");
		return e != null && st.employees.containsKey(e) ? new String[] { "employee", e } : null;
	}

	private Object collect(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		String[] t = target(r);
		if (t == null) {
			return Server.fail("收藏对象不存在");
		}
		String key = uid + "|" + t[0] + "|" + t[1];
		if (st.collections.contains(key)) {
			return Server.fail(t[0].equals("employee") ? "您已关注" : "您已收藏");
		}
		st.collections.add(key);
		st.collectTimes.put(key, System.currentTimeMillis());
		return Server.ok(null, t[0].equals("employee") ? "关注成功" : "收藏成功");
	}

	private Object uncollect(Server.Req r) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		String[] t = target(r);
		if (t == null || !st.collections.remove(uid + "|" + t[0] + "|" + t[1])) {
			return Server.fail("没有收藏");
		}
		return Server.ok(null, t[0].equals("employee") ? "取消关注成功" : "取消收藏成功");
	}

	private Object collections(Server.Req r, String type, String empType) throws Exception {
		String uid = ShopApi.userId(st, r);
		if (uid == null) {
			return Server.needLogin();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> keys = new ArrayList<String>(st.collections);
		for (int i = keys.size() - 1; i >= 0; i--) {
			String[] k = keys.get(i).split("\\|");
			if (!k[0].equals(uid) || !k[1].equals(type)) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("collectId", k[2]);
			row.put("collectTime", Store.time(st.collectTimes.containsKey(keys.get(i)) ? st.collectTimes.get(keys.get(i)) : 0));
			if (type.equals("store")) {
				JSONObject s = st.stores.get(k[2]);
				row.put("title", s.getString("storeName")).put("content", s.getString("address")).put("pic", Store.img(s.getString("picture")))
						.put("storeId", s.getString("id"));
			} else if (type.equals("goods")) {
				JSONObject g = st.goods.get(k[2]);
				JSONObject p = st.product(g);
				row.put("title", p.getString("name")).put("content", "￥" + Store.money(g.getDouble("price")) + "  " + p.optString("spec"))
						.put("pic", Store.img("goods_" + p.getString("code"))).put("storeId", g.getString("storeId"));
			} else {
				JSONObject e = st.employees.get(k[2]);
				if (!e.getString("type").equals(empType)) {
					continue;
				}
				JSONObject s = st.stores.get(e.getString("storeId"));
				row.put("title", e.getString("name")).put("content", e.optString("title") + "  " + s.getString("storeName"))
						.put("pic", Store.img(e.getString("photo"))).put("storeId", s.getString("id"));
			}
			rows.add(row);
		}
		int index = Math.max(1, r.i("pageindex", r.i("pageIndex", 1)));
		int size = Math.max(1, r.i("pageSize", 20));
		JSONObject answer = Server.ok(null);
		answer.put("result", ShopApi.arr(ShopApi.page(rows, index, size)));
		answer.put("nextPage", ShopApi.nextPage(rows.size(), index, size));
		return answer;
	}

	/** A user's coupon as the coupon screens read it. */
	static JSONObject userCouponJson(Store st, JSONObject uc) throws Exception {
		JSONObject c = st.coupons.get(uc.getString("couponId"));
		JSONObject m = st.merchants.get(c.getString("mercode"));
		JSONObject jo = new JSONObject();
		jo.put("id", uc.getString("id"));
		jo.put("userCouponId", uc.getString("id"));
		jo.put("couponId", c.getString("id"));
		jo.put("title", c.getString("title"));
		jo.put("money", Store.money(c.getDouble("money")));
		jo.put("moneyLimit", c.getDouble("moneyLimit"));
		jo.put("limitMoney", (int) c.getDouble("moneyLimit"));
		jo.put("type", c.getString("type"));
		jo.put("useType", c.getString("useType"));
		jo.put("color", m.getJSONObject("vipCard").getString("color"));
		jo.put("isLimitGoods", c.getJSONArray("goods").length() > 0);
		jo.put("islimitGoods", c.getJSONArray("goods").length() > 0);
		jo.put("becomeEffectiveTime", Store.day(uc.getLong("receivedAt")));
		jo.put("loseEffectiveTime", Store.day(uc.getLong("expiresAt")));
		jo.put("merCode", m.getString("mercode"));
		jo.put("merName", m.getString("name"));
		jo.put("merLogo", Store.img(m.getString("logo")));
		jo.put("description", c.optString("useNotice"));
		jo.put("useNotice", c.optString("useNotice"));
		jo.put("status", uc.optBoolean("used") ? "2" : (uc.getLong("expiresAt") < System.currentTimeMillis() ? "3" : "1"));
		return jo;
	}

	/** Why the user's coupon can't pay for these goods at this store, or null when it can. */
	static String unusable(Store st, JSONObject uc, String userId, JSONObject store, Map<String, Integer> items) throws Exception {
		JSONObject c = st.coupons.get(uc.getString("couponId"));
		if (!uc.getString("userId").equals(userId)) {
			return "优惠券不存在";
		}
		if (uc.optBoolean("used")) {
			return "优惠券已使用";
		}
		if (uc.getLong("expiresAt") < System.currentTimeMillis()) {
			return "优惠券已过期";
		}
		if (!c.getString("mercode").equals(store.getString("mercode"))) {
			return "该优惠券不能在本店使用";
		}
		double sum = 0;
		List<String> limited = Store.strings(c.getJSONArray("goods"));
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			if (g != null && (limited.isEmpty() || limited.contains(g.getString("product")))) {
				sum += (g.getDouble("price") - g.optDouble("discount", 0)) * e.getValue();
			}
		}
		if (!limited.isEmpty() && sum == 0) {
			return "订单中没有该优惠券指定的商品";
		}
		if (sum < c.getDouble("moneyLimit")) {
			return "未满" + Store.money(c.getDouble("moneyLimit")) + "元，不能使用该优惠券";
		}
		return null;
	}

	/** The user's coupons of a type ("1" coupons, "2" cash coupons) that these goods can use. */
	static List<JSONObject> usableFor(Store st, String userId, JSONObject store, Map<String, Integer> items, String type) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject uc : st.userCoupons.values()) {
			if (st.coupons.get(uc.getString("couponId")).getString("type").equals(type) && unusable(st, uc, userId, store, items) == null) {
				list.add(uc);
			}
		}
		return list;
	}
}
