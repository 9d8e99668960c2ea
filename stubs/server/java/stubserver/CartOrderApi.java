// Part of the stand-in backend (see Server.java): cart, price totals, orders and their state changes,
// returns, order evaluations, delivery addresses and the payment stand-in (ydvippay: a trade is created,
// the order stays unpaid; only Server.markPaid, used by tests, pays it).
package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CartOrderApi {

	/** Order states: list filter "1" unpaid, "4" under way, "5" to evaluate, "0" all. */
	static final List<String> UNPAID = Arrays.asList("1", "28");
	static final List<String> UNDER_WAY = Arrays.asList("2", "21", "3", "15", "20", "22", "35", "36");
	static final List<String> DONE = Arrays.asList("4", "19");

	private final Store st;

	CartOrderApi(Server s) throws Exception {
		this.st = s.store;
		s.route("shopcar/add", this::cartAdd);
		s.route("shopcar/modify", this::cartModify);
		s.route("shopcar/del", this::cartDelete);
		s.route("shopcar/view", this::cartView);
		s.route("shopcar/amount", this::cartView);
		s.route("shopcar/afreshOrder", this::reorder);
		s.route("order/view", this::orderView);
		s.route("morder/view", this::orderView);
		s.route("order/price", this::orderPrice);
		s.route("order/coupon", this::orderCoupons);
		s.route("order/cashCoupon", this::orderCashCoupons);
		s.route("order/checkReturnAddress", this::checkAddress);
		s.route("order/add", this::orderAdd);
		s.route("morder/add", this::orderAdd);
		s.route("order/list", this::orderList);
		s.route("morder/list", this::orderList);
		s.route("order/detail", this::orderDetail);
		s.route("morder/details", this::orderDetail);
		s.route("order/accept", this::orderAccept);
		s.route("order/cancel", this::orderCancel);
		s.route("order/cancelreason", this::cancelReason);
		s.route("order/checkpay", this::checkPay);
		s.route("order/orderTrack", this::orderTrack);
		s.route("return/add", this::returnGoods);
		s.route("goods/order", this::orderGoods);
		s.route("evaluation/oadd", this::evaluateOrder);
		s.route("evaluation/gadd", this::evaluateGoods);
		s.route("address/view", this::addressView);
		s.route("address/update", this::addressUpdate);
		s.route("address/del", this::addressDelete);
		s.route("ydvippay/wx/create_trade", this::createTrade);
		s.route("ydvippay/zfb/webpage_pay", this::alipayPage);
	}

	// ---- cart ----

	private JSONObject cartObj(String uid, JSONObject store, String changed) throws Exception {
		String sid = store.getString("id");
		LinkedHashMap<String, Integer> cart = st.cart(uid, sid);
		JSONArray items = new JSONArray();
		double cost = 0, discount = 0;
		int total = 0;
		for (Map.Entry<String, Integer> e : cart.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			JSONObject p = st.product(g);
			int amount = e.getValue();
			JSONObject it = new JSONObject();
			it.put("amount", amount);
			it.put("goodsId", g.getString("id"));
			it.put("discountFee", Store.money(g.optDouble("discount", 0)));
			it.put("goodsPic", Store.img("goods_" + p.getString("code")));
			it.put("goodsTitle", p.getString("name"));
			it.put("delUrl", "shopcar/del?storeid=" + sid + "&goodsid=" + g.getString("id"));
			it.put("fixPirce", Store.money(g.getDouble("price")));
			it.put("price", Store.money(g.getDouble("price")));
			it.put("quantity", g.getInt("stock"));
			it.put("goodsStandard", p.optString("spec"));
			it.put("storeID", sid);
			items.put(it);
			cost += g.getDouble("price") * amount;
			discount += g.optDouble("discount", 0) * amount;
			total += amount;
		}
		JSONObject obj = new JSONObject();
		obj.put("items", items);
		obj.put("delAllUrl", "shopcar/del?storeid=" + sid);
		obj.put("storeName", store.getString("storeName"));
		obj.put("storeID", sid);
		obj.put("goodsCost", Store.money(cost));
		obj.put("goodsDiscountMoney", Store.money(discount));
		obj.put("goodsPayMoney", Store.money(Math.max(0, cost - discount)));
		obj.put("totalAmount", total);
		obj.put("totalCount", total);
		JSONObject count = new JSONObject();
		count.put("totalCount", total);
		count.put("goodsAmount", changed != null && cart.containsKey(changed) ? cart.get(changed) : 0);
		count.put("storeName", store.getString("storeName"));
		obj.put("shopcartotalAmount", count);
		if (changed != null) {
			JSONObject g = st.goods.get(changed);
			JSONObject gm = new JSONObject();
			gm.put("goodsId", changed);
			gm.put("amount", cart.containsKey(changed) ? cart.get(changed) : 0);
			gm.put("quantity", g == null ? 0 : g.getInt("stock"));
			obj.put("goodsMap", gm);
		}
		return obj;
	}

	private Object cartAdd(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		JSONObject g = st.goods.get(r.p("goodsid", ""));
		if (store == null || g == null || !g.getString("storeId").equals(store.getString("id"))) {
			return Server.fail("商品不存在");
		}
		if (st.product(g).getString("drugType").equals("1")) {
			return Server.fail("本品是处方药，不能加入购物车");
		}
		int add = Math.max(1, r.i("amount", 1));
		LinkedHashMap<String, Integer> cart = st.cart(u.getString("id"), store.getString("id"));
		int have = cart.containsKey(g.getString("id")) ? cart.get(g.getString("id")) : 0;
		int stock = g.getInt("stock");
		if (have + add > stock) {
			return Server.fail(stock == 0 || have >= stock ? "库存不足" : "已达到最大库存！");
		}
		cart.put(g.getString("id"), have + add);
		return Server.ok(cartObj(u.getString("id"), store, g.getString("id")), "加入购物车成功");
	}

	private Object cartModify(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		JSONObject g = st.goods.get(r.p("goodsid", ""));
		if (store == null || g == null) {
			return Server.fail("商品不存在");
		}
		LinkedHashMap<String, Integer> cart = st.cart(u.getString("id"), store.getString("id"));
		if (!cart.containsKey(g.getString("id"))) {
			return Server.fail("购物车中没有该商品");
		}
		int amount = r.i("amount", 1);
		if (amount <= 0) {
			cart.remove(g.getString("id"));
		} else {
			// more than the stock is clamped to the stock; the screens tell the user
			cart.put(g.getString("id"), Math.min(amount, g.getInt("stock")));
		}
		return Server.ok(cartObj(u.getString("id"), store, g.getString("id")));
	}

	private Object cartDelete(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		LinkedHashMap<String, Integer> cart = st.cart(u.getString("id"), store.getString("id"));
		if (r.has("goodsid")) {
			if (cart.remove(r.p("goodsid")) == null) {
				return Server.fail("购物车中没有该商品");
			}
		} else {
			cart.clear();
		}
		if (cart.isEmpty()) {
			return Server.ok(null, "删除成功");
		}
		return Server.ok(cartObj(u.getString("id"), store, null), "删除成功");
	}

	private Object cartView(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		return Server.ok(cartObj(u.getString("id"), store, null));
	}

	/** Puts the goods of an earlier order back into the cart (as far as the stock allows). */
	private Object reorder(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = st.orders.get(r.p("orderid", ""));
		if (o == null || !o.getString("userId").equals(u.getString("id"))) {
			return Server.fail("订单不存在");
		}
		LinkedHashMap<String, Integer> cart = st.cart(u.getString("id"), o.getString("storeId"));
		int added = 0;
		for (JSONObject it : Store.objects(o.getJSONArray("items"))) {
			JSONObject g = st.goods.get(it.getString("goodsId"));
			if (g == null || g.getInt("stock") == 0) {
				continue;
			}
			int have = cart.containsKey(g.getString("id")) ? cart.get(g.getString("id")) : 0;
			cart.put(g.getString("id"), Math.min(g.getInt("stock"), have + it.getInt("amount")));
			added++;
		}
		if (added == 0) {
			return Server.fail("商品已售罄");
		}
		return Server.ok(cartObj(u.getString("id"), st.stores.get(o.getString("storeId")), null), "已加入购物车");
	}

	// ---- pricing ----

	/** The goods being ordered: the "buy now" goods (goodsid + goodsamount) or the cart of the store. */
	private LinkedHashMap<String, Integer> itemsOf(Server.Req r, String uid, String storeId) throws Exception {
		LinkedHashMap<String, Integer> items = new LinkedHashMap<String, Integer>();
		if (r.has("goodsid")) {
			items.put(r.p("goodsid"), Math.max(1, r.i("goodsamount", 1)));
		} else {
			items.putAll(st.cart(uid, storeId));
		}
		return items;
	}

	/** Everything the order screens show for a cart: totals, coupon, points, freight. */
	private final class Price {
		JSONObject store, user, address, coupon;
		LinkedHashMap<String, Integer> items;
		String freighttype;
		double cost, discount, freight, couponMoney, creditsMoney, cashMoney, pay;
		int credits, totalIntegral, usableIntegral;
		List<JSONObject> cash = new ArrayList<JSONObject>();
		String error;

		Price(Server.Req r, JSONObject u, JSONObject store) throws Exception {
			this.user = u;
			this.store = store;
			this.items = itemsOf(r, u.getString("id"), store.getString("id"));
			this.freighttype = r.p("freighttype", store.optBoolean("supportFreightToDoor") ? "1" : "2");
			for (Map.Entry<String, Integer> e : items.entrySet()) {
				JSONObject g = st.goods.get(e.getKey());
				if (g == null || !g.getString("storeId").equals(store.getString("id"))) {
					error = "商品不存在";
					return;
				}
				cost += g.getDouble("price") * e.getValue();
				discount += g.optDouble("discount", 0) * e.getValue();
			}
			double goods = cost - discount;
			freight = freighttype.equals("1") && goods < store.getDouble("freeFreightLimit") ? store.getDouble("freightFee") : 0;
			if (r.has("couponid") && !r.p("couponid").equals("0")) {
				coupon = st.userCoupons.get(r.p("couponid"));
				String why = coupon == null || !st.coupons.get(coupon.getString("couponId")).getString("type").equals("2") ? "优惠券不存在"
						: CouponVipApi.unusable(st, coupon, u.getString("id"), store, this.items);
				if (why != null) {
					error = why;
					return;
				}
				couponMoney = Math.min(goods, st.coupons.get(coupon.getString("couponId")).getDouble("money"));
			}
			JSONObject card = st.vipCard(u.getString("id"), store.getString("mercode"));
			totalIntegral = card == null ? 0 : card.optInt("integral");
			// at most half of what is left may be paid with points, 100 points a yuan
			usableIntegral = (int) Math.min(totalIntegral, Math.floor(Math.max(0, goods - couponMoney) / 2 * 100));
			credits = Math.max(0, Math.min(r.i("costcredits", 0), usableIntegral));
			creditsMoney = credits / 100.0;
			for (String id : r.p("cashCouponIds", "").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				JSONObject uc = st.userCoupons.get(id.trim());
				String why = uc == null || !st.coupons.get(uc.getString("couponId")).getString("type").equals("4") ? "现金券不存在"
						: CouponVipApi.unusable(st, uc, u.getString("id"), store, this.items);
				if (why != null) {
					error = why;
					return;
				}
				cash.add(uc);
				cashMoney += st.coupons.get(uc.getString("couponId")).getDouble("money");
			}
			pay = Store.round2(Math.max(0, goods - couponMoney - creditsMoney - cashMoney) + freight);
		}

		JSONObject json() throws Exception {
			JSONObject d = new JSONObject();
			d.put("goodsCost", Store.money(cost));
			d.put("goodsDiscountMoney", Store.money(discount));
			d.put("freightFee", Store.money(freight));
			d.put("couponTotalMoney", Store.money(couponMoney));
			d.put("paycouponMoney", Store.money(couponMoney));
			d.put("costcredits", String.valueOf(credits));
			d.put("costCreditsMoney", Store.money(creditsMoney));
			d.put("costcreditsMoney", Store.money(creditsMoney));
			d.put("cashCouponMoney", Store.money(cashMoney));
			d.put("payTotalMoney", Store.money(pay));
			d.put("paymoney", Store.money(pay));
			d.put("totalIntegral", String.valueOf(totalIntegral));
			d.put("usableIntegral", String.valueOf(usableIntegral));
			d.put("usableIntegralMoney", Store.money(usableIntegral / 100.0));
			d.put("couponAmount", String.valueOf(CouponVipApi.usableFor(st, user.getString("id"), store, items, "2").size()));
			d.put("cashCouponAmount", String.valueOf(CouponVipApi.usableFor(st, user.getString("id"), store, items, "4").size()));
			return d;
		}
	}

	/** An answer whose body the screens read under "data" (new screens) or "obj" (older ones). */
	static JSONObject okData(JSONObject data, String message) throws Exception {
		JSONObject jo = Server.ok(data, message);
		jo.put("data", data);
		return jo;
	}

	private Object orderView(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		Price p = new Price(r, u, store);
		if (p.error != null) {
			return Server.fail(p.error);
		}
		if (p.items.isEmpty()) {
			return Server.fail("购物车为空");
		}
		for (Map.Entry<String, Integer> e : p.items.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			if (g.getInt("stock") < e.getValue()) {
				return Server.fail(st.product(g).getString("name") + "库存不足");
			}
			if (st.product(g).getString("drugType").equals("1")) {
				return Server.fail(st.product(g).getString("name") + "是处方药，不能在线购买");
			}
		}
		JSONObject d = p.json();
		JSONArray services = new JSONArray();
		for (String k : Store.strings(store.getJSONArray("supports"))) {
			JSONObject sup = st.supports.get(String.valueOf(k));
			String code = sup.getString("supportCode");
			if (code.equals("008") || code.equals("009") || code.equals("010")) {
				services.put(new JSONObject().put("supportCode", code).put("supportId", sup.getString("id"))
						.put("disPlayname", sup.getString("displayName")));
			}
		}
		d.put("supportServiceType", services);
		JSONObject address = null;
		if (r.has("addressid")) {
			address = st.addresses.get(r.p("addressid"));
		}
		if (address == null || !address.getString("userId").equals(u.getString("id"))) {
			address = null;
			for (JSONObject a : st.addresses.values()) {
				if (a.getString("userId").equals(u.getString("id")) && (address == null || a.optString("isdefault").equals("1"))) {
					address = a;
				}
			}
		}
		if (address != null) {
			d.put("userAddress", addressJson(address));
			d.put("UserAddress", addressJson(address));
			d.put("addressStatus", addressStatus(store, address));
		}
		long now = System.currentTimeMillis();
		java.util.Calendar c = java.util.Calendar.getInstance();
		int minute = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
		d.put("overstepSendTime", minute < ShopApi.minutes(store.getString("start_send_time"))
				|| minute > ShopApi.minutes(store.getString("end_send_time")));
		d.put("overstepBusinessTime", !ShopApi.open(store));
		d.put("freightStr", ShopApi.freightStr(store));
		d.put("supportOnlinePay", store.optBoolean("supportOnlinePay"));
		d.put("supportArrivePay", store.optBoolean("supportArrivePay"));
		d.put("supportFreightToDoor", store.optBoolean("supportFreightToDoor"));
		d.put("supportFreightToStore", store.optBoolean("supportFreightToStore"));
		JSONObject info = new JSONObject();
		info.put("storeName", store.getString("storeName"));
		info.put("storeCity", st.seed.getJSONObject("city").getString("name"));
		info.put("goodsCost", Store.money(p.cost));
		info.put("goodsDiscountMoney", Store.money(p.discount));
		info.put("freightFee", Store.money(p.freight));
		info.put("payTotalMoney", Store.money(p.pay));
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Integer> e : p.items.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			JSONObject pr = st.product(g);
			items.put(new JSONObject().put("amount", e.getValue()).put("goodsId", g.getString("id"))
					.put("discountFee", Store.money(g.optDouble("discount", 0))).put("goodsPic", Store.img("goods_" + pr.getString("code")))
					.put("goodsTitle", pr.getString("name")).put("fixPirce", Store.money(g.getDouble("price")))
					.put("storeID", store.getString("id")).put("delUrl", "shopcar/del?storeid=" + store.getString("id") + "&goodsid=" + g.getString("id")));
		}
		info.put("items", items);
		d.put("userShopCarInfo", info);
		d.put("UserShopCarInfo", info);
		JSONObject vip = new JSONObject();
		vip.put("success", p.totalIntegral > 0);
		vip.put("integral", String.valueOf(p.usableIntegral));
		vip.put("msg", p.totalIntegral > 0 ? "可用" + p.usableIntegral + "积分,抵扣" + Store.money(p.usableIntegral / 100.0) + "元" : "您没有可用积分");
		d.put("vipCardMap", vip);
		d.put("time", now);
		return okData(d, "操作成功");
	}

	private Object orderPrice(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		String ft = r.p("freighttype", "1");
		if (ft.equals("1") && !store.optBoolean("supportFreightToDoor")) {
			return Server.fail("该门店不支持送货上门");
		}
		if (ft.equals("2") && !store.optBoolean("supportFreightToStore")) {
			return Server.fail("该门店不支持到店自提");
		}
		Price p = new Price(r, u, store);
		if (p.error != null) {
			return Server.fail(p.error);
		}
		if (r.i("costcredits", 0) > p.usableIntegral) {
			return Server.fail("最多可用" + p.usableIntegral + "积分");
		}
		return okData(p.json(), "操作成功");
	}

	private Object orderCoupons(Server.Req r) throws Exception {
		return couponChoice(r, "2");
	}

	private Object orderCashCoupons(Server.Req r) throws Exception {
		return couponChoice(r, "4");
	}

	private Object couponChoice(Server.Req r, String type) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		LinkedHashMap<String, Integer> items = itemsOf(r, u.getString("id"), store.getString("id"));
		JSONArray usable = new JSONArray(), unusable = new JSONArray(), old = new JSONArray();
		for (JSONObject uc : st.userCoupons.values()) {
			JSONObject c = st.coupons.get(uc.getString("couponId"));
			if (!uc.getString("userId").equals(u.getString("id")) || !c.getString("type").equals(type) || uc.optBoolean("used")) {
				continue;
			}
			JSONObject jo = CouponVipApi.userCouponJson(st, uc);
			if (CouponVipApi.unusable(st, uc, u.getString("id"), store, items) == null) {
				usable.put(jo);
				old.put(new JSONObject().put("cId", uc.getString("id")).put("cMoney", Store.money(c.getDouble("money")))
						.put("cTitle", c.getString("title")).put("color", jo.getString("color")).put("type", c.getString("type"))
						.put("loseEffectiveTime", jo.getString("loseEffectiveTime")));
			} else {
				unusable.put(jo);
			}
		}
		JSONObject d = new JSONObject();
		d.put(type.equals("2") ? "usableUserCoupons" : "usableUserCashCoupons", usable);
		d.put(type.equals("2") ? "unusableUserCoupons" : "unusableUserCashCoupons", unusable);
		d.put("coupons", old);
		JSONObject m = st.merchant(store);
		d.put("mer", new JSONObject().put("mName", m.getString("name")).put("mLogo", Store.img(m.getString("logo"))));
		return okData(d, "操作成功");
	}

	/** "1": the address has no map position, "2": it can be served, "3": out of the store's range. */
	static String addressStatus(JSONObject store, JSONObject a) throws Exception {
		double lat = a.optDouble("latitude", 0), lng = a.optDouble("longitude", 0);
		if (lat == 0 || lng == 0 || Double.isNaN(lat)) {
			return "1";
		}
		double km = Store.distanceKm(lat, lng, store.getDouble("latitude"), store.getDouble("longitude"));
		return km <= store.optDouble("deliveryRadiusKm", 5) ? "2" : "3";
	}

	private Object checkAddress(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		JSONObject a = st.addresses.get(r.p("addressid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		if (a == null || !a.getString("userId").equals(u.getString("id"))) {
			return Server.fail("收货地址不存在");
		}
		JSONObject d = new JSONObject();
		d.put("addressStatus", addressStatus(store, a));
		return okData(d, "操作成功");
	}

	// ---- orders ----

	private Object orderAdd(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject store = st.stores.get(r.p("storeid", ""));
		if (store == null) {
			return Server.fail("门店不存在");
		}
		String ft = r.p("freighttype", "");
		if (!ft.equals("1") && !ft.equals("2")) {
			return Server.fail("请选择配送方式");
		}
		if (ft.equals("1") && !store.optBoolean("supportFreightToDoor") || ft.equals("2") && !store.optBoolean("supportFreightToStore")) {
			return Server.fail("该门店不支持此配送方式");
		}
		String pay = r.p("paytype", r.p("payment", ""));
		if (!pay.equals("1") && !pay.equals("2")) {
			return Server.fail("支付方式有问题，请重新选择。");
		}
		if (pay.equals("1") && !store.optBoolean("supportOnlinePay") || pay.equals("2") && !store.optBoolean("supportArrivePay")) {
			return Server.fail("该门店不支持此支付方式");
		}
		JSONObject address = null;
		if (ft.equals("1")) {
			address = st.addresses.get(r.p("addressid", ""));
			if (address == null || !address.getString("userId").equals(u.getString("id"))) {
				return Server.fail("请填写地址");
			}
			String status = addressStatus(store, address);
			if (!status.equals("2")) {
				return Server.fail(status.equals("1") ? "请升级地址" : "超出配送范围");
			}
		}
		Price p = new Price(r, u, store);
		if (p.error != null) {
			return Server.fail(p.error);
		}
		if (p.items.isEmpty()) {
			return Server.fail("购物车为空");
		}
		for (Map.Entry<String, Integer> e : p.items.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			if (g.getInt("stock") < e.getValue()) {
				return Server.fail(st.product(g).getString("name") + "库存不足");
			}
			if (st.product(g).getString("drugType").equals("1")) {
				return Server.fail(st.product(g).getString("name") + "是处方药，不能在线购买");
			}
		}
		// all checks passed: take the stock, coupons and points
		JSONObject o = new JSONObject();
		String id = st.newId();
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Integer> e : p.items.entrySet()) {
			JSONObject g = st.goods.get(e.getKey());
			g.put("stock", g.getInt("stock") - e.getValue());
			g.put("sales", g.optInt("sales") + e.getValue());
			items.put(new JSONObject().put("goodsId", g.getString("id")).put("amount", e.getValue()).put("price", g.getDouble("price"))
					.put("discount", g.optDouble("discount", 0)).put("evaluated", false));
		}
		if (p.coupon != null) {
			p.coupon.put("used", true);
			o.put("userCouponId", p.coupon.getString("id"));
		}
		JSONArray cashIds = new JSONArray();
		for (JSONObject uc : p.cash) {
			uc.put("used", true);
			cashIds.put(uc.getString("id"));
		}
		JSONObject card = st.vipCard(u.getString("id"), store.getString("mercode"));
		if (card != null && p.credits > 0) {
			card.put("integral", card.optInt("integral") - p.credits);
		}
		if (!r.has("goodsid")) {
			st.cart(u.getString("id"), store.getString("id")).clear();
		}
		o.put("id", id);
		o.put("orderCode", "D" + Store.day(System.currentTimeMillis()).replace("-", "") + id);
		o.put("userId", u.getString("id"));
		o.put("storeId", store.getString("id"));
		o.put("items", items);
		o.put("cashCouponIds", cashIds);
		o.put("freighttype", ft);
		o.put("payment", pay);
		o.put("goodsCost", p.cost);
		o.put("discount", p.discount);
		o.put("freight", p.freight);
		o.put("couponMoney", p.couponMoney);
		o.put("credits", p.credits);
		o.put("creditsMoney", p.creditsMoney);
		o.put("cashMoney", p.cashMoney);
		o.put("paymoney", p.pay);
		o.put("ordertime", Store.now());
		o.put("buyermemo", r.p("buyermemo", ""));
		o.put("invoicehead", r.p("invoicehead", ""));
		o.put("supports", r.p("supports", ""));
		if (address != null) {
			o.put("addressId", address.getString("id"));
			o.put("consigneeName", address.optString("receivingPreson"));
			o.put("consigneeTel", address.optString("receivingPresonTel"));
			o.put("consigneeAddress", address.optString("address"));
			o.put("houseNumber", address.optString("houseNumber"));
			o.put("latitude", address.optDouble("latitude"));
			o.put("longitude", address.optDouble("longitude"));
		}
		boolean online = pay.equals("1") && p.pay > 0;
		o.put("tradeStatus", online ? "1" : (pay.equals("1") ? "2" : "21"));
		if (!online && pay.equals("1")) {
			o.put("paytime", Store.now());
		}
		o.put("track", new JSONArray().put(new JSONObject().put("description", "订单已提交").put("time", Store.now())));
		st.orders.put(id, o);
		JSONObject d = new JSONObject();
		d.put("id", id);
		d.put("paymoney", Store.money(p.pay));
		d.put("ordertime", o.getString("ordertime"));
		JSONObject answer = okData(d, "下单成功");
		answer.put("entityId", id);
		return answer;
	}

	/** The courier's state as the screens read it: 1 waiting for a courier, 3 delivering, 4 done, 5 cancelled. */
	static int freightStatus(String t) {
		return t.equals("3") ? 3 : DONE.contains(t) || t.equals("9") ? 4 : t.equals("5") ? 5 : 1;
	}

	static String statusName(String s) throws Exception {
		switch (s) {
		case "1":
			return "待付款";
		case "2":
			return "待接单";
		case "21":
			return "待接单(货到付款)";
		case "3":
			return "配送中";
		case "15":
			return "待自提";
		case "4":
			return "待评价";
		case "5":
			return "已取消";
		case "9":
			return "已完成";
		case "10":
			return "退货中";
		default:
			return "处理中";
		}
	}

	JSONObject orderJson(JSONObject o) throws Exception {
		JSONObject s = st.stores.get(o.getString("storeId"));
		String status = o.getString("tradeStatus");
		JSONObject jo = new JSONObject();
		jo.put("id", o.getString("id"));
		jo.put("orderId", o.getString("id"));
		jo.put("orderCode", o.getString("orderCode"));
		jo.put("orderType", "1");
		jo.put("tradeStatus", status);
		jo.put("tradeStatusName", statusName(status));
		jo.put("userId", o.getString("userId"));
		jo.put("storeId", s.getString("id"));
		jo.put("storeName", s.getString("storeName"));
		jo.put("storeAddress", s.getString("address"));
		jo.put("storeCode", s.optString("storeCode"));
		jo.put("storeLog", Store.img(s.getString("picture")));
		jo.put("storeLatitude", String.valueOf(s.getDouble("latitude")));
		jo.put("storeLongitude", String.valueOf(s.getDouble("longitude")));
		jo.put("paymoney", Store.money(o.getDouble("paymoney")));
		jo.put("goodscost", Store.money(o.getDouble("goodsCost")));
		jo.put("expresscost", Store.money(o.getDouble("freight")));
		jo.put("discountfee", Store.money(o.getDouble("discount")));
		jo.put("couponMoney", Store.money(o.getDouble("couponMoney")));
		jo.put("costcredits", String.valueOf(o.optInt("credits")));
		jo.put("costcreditsMoney", Store.money(o.getDouble("creditsMoney")));
		jo.put("ccmoney", Store.money(o.getDouble("cashMoney")));
		if (o.has("userCouponId")) {
			JSONObject uc = st.userCoupons.get(o.getString("userCouponId"));
			jo.put("coupon", st.coupons.get(uc.getString("couponId")).getString("title"));
		}
		jo.put("ordertime", o.getString("ordertime"));
		jo.put("paytime", o.optString("paytime", ""));
		jo.put("confirmtime", o.optString("confirmtime", ""));
		String pay = o.getString("payment");
		jo.put("payment", pay);
		jo.put("paymentName", pay.equals("1") ? "在线支付" : "货到付款");
		jo.put("paytype", pay);
		jo.put("paytypeName", pay.equals("1") ? "微信支付" : "货到付款");
		String ft = o.getString("freighttype");
		jo.put("freighttypeValue", ft);
		jo.put("freighttype", ft.equals("1") ? "送货上门" : "到店自提");
		// home delivery goes through the courier service ("2"), whose track DadaLogisticsActivity shows
		jo.put("freightParty", ft.equals("1") ? "2" : "1");
		jo.put("freightStatus", freightStatus(status));
		if (o.has("delivererName")) {
			jo.put("delivererName", o.getString("delivererName"));
			jo.put("delivererPhone", o.getString("delivererPhone"));
			jo.put("sendUserName", o.getString("delivererName"));
			jo.put("sendUserPhone", o.getString("delivererPhone"));
			jo.put("sendUserID", o.optString("delivererId"));
			jo.put("sendUserCode", o.optString("delivererId"));
			jo.put("deliveryEmpCode", o.optString("delivererId"));
			jo.put("sendUserPic", Store.img("deliverer"));
		}
		if (o.has("addressId")) {
			jo.put("harvestAddressId", o.getString("addressId"));
			jo.put("consigneeName", o.getString("consigneeName"));
			jo.put("consigneeTel", o.getString("consigneeTel"));
			jo.put("consigneeDetailedAddress", o.getString("consigneeAddress"));
			jo.put("houseNumber", o.optString("houseNumber"));
			jo.put("latitude", String.valueOf(o.optDouble("latitude")));
			jo.put("longitude", String.valueOf(o.optDouble("longitude")));
		}
		jo.put("buyermemo", o.optString("buyermemo"));
		jo.put("invoicehead", o.optString("invoicehead"));
		if (o.has("closeReason")) {
			jo.put("closeReason", o.getString("closeReason"));
		}
		jo.put("operating", status.equals("1") ? "pay" : "");
		for (JSONObject e : st.employees.values()) {
			if (e.getString("storeId").equals(s.getString("id")) && e.getString("type").equals("pharmacist")) {
				jo.put("employeeUserId", e.getString("id"));
				jo.put("employeeName", e.getString("name"));
				jo.put("employeeheadPictures", Store.img(e.getString("photo")));
				break;
			}
		}
		JSONArray details = new JSONArray();
		for (JSONObject it : Store.objects(o.getJSONArray("items"))) {
			JSONObject g = st.goods.get(it.getString("goodsId"));
			JSONObject p = st.product(g);
			details.put(new JSONObject().put("goodsId", g.getString("id")).put("goodsPic", Store.img("goods_" + p.getString("code")))
					.put("goodsAmount", it.getInt("amount")).put("goodsName", p.getString("name"))
					.put("price", Store.money(it.getDouble("price"))).put("platformGoodsCode", p.getString("code")));
		}
		jo.put("detailMapList", details);
		JSONArray sup = new JSONArray();
		for (String k : o.optString("supports").split(",")) {
			JSONObject x = st.supports.get(k.trim());
			if (x != null) {
				sup.put(new JSONObject().put("disPlayname", x.getString("displayName")).put("supportId", x.getString("id")));
			}
		}
		jo.put("orderSupportList", sup);
		jo.put("hasEvaluation", o.optBoolean("evaluated"));
		return jo;
	}

	private JSONObject ownOrder(Server.Req r, JSONObject u) throws Exception {
		JSONObject o = st.orders.get(r.any("orderId", "orderid", "id", "tradeid", "tradeId"));
		return o != null && o.getString("userId").equals(u.getString("id")) ? o : null;
	}

	private Object orderList(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		String status = r.p("status", "0");
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> all = new ArrayList<JSONObject>(st.orders.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject o = all.get(i);
			if (!o.getString("userId").equals(u.getString("id"))) {
				continue;
			}
			String t = o.getString("tradeStatus");
			if (status.equals("1") && !UNPAID.contains(t) || status.equals("4") && !UNDER_WAY.contains(t)
					|| status.equals("5") && !DONE.contains(t)) {
				continue;
			}
			list.add(o);
		}
		int index = Math.max(1, r.i("pageIndex", r.i("pageindex", 1)));
		int size = Math.max(1, r.i("pageSize", 20));
		JSONArray ja = new JSONArray();
		for (JSONObject o : ShopApi.page(list, index, size)) {
			ja.put(orderJson(o));
		}
		boolean next = ShopApi.nextPage(list.size(), index, size);
		JSONObject obj = new JSONObject();
		obj.put("orderMapList", ja);
		obj.put("dataList", ja);
		obj.put("nextPage", next);
		JSONObject answer = Server.ok(obj);
		answer.put("dataList", ja);
		answer.put("nextPage", next);
		return answer;
	}

	private Object orderDetail(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		JSONObject jo = orderJson(o);
		JSONObject answer = okData(jo, "操作成功");
		if (Server.norm(r.path).startsWith("morder/")) {
			answer.put("obj", new JSONArray().put(jo));
		}
		return answer;
	}

	private Object orderAccept(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		if (!UNDER_WAY.contains(o.getString("tradeStatus"))) {
			return Server.fail("当前订单状态不能确认收货");
		}
		o.put("tradeStatus", "4");
		o.put("confirmtime", Store.now());
		if (o.getString("payment").equals("2")) {
			o.put("paytime", Store.now());
		}
		track(o, "已确认收货");
		return Server.ok(null, "确认收货成功");
	}

	private Object orderCancel(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		String t = o.getString("tradeStatus");
		if (!UNPAID.contains(t) && !UNDER_WAY.contains(t) || t.equals("3")) {
			return Server.fail(t.equals("3") ? "订单配送中，不能取消" : "当前订单状态不能取消");
		}
		o.put("tradeStatus", "5");
		o.put("closeReason", r.p("reason", "用户取消"));
		giveBack(o);
		track(o, "订单已取消");
		return Server.ok(null, "取消订单成功");
	}

	/** The reason the user gives after cancelling (OrderCancle); an order not yet cancelled is cancelled with it. */
	private Object cancelReason(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		if (!r.has("reason")) {
			return Server.fail("请选择原因");
		}
		if (!o.getString("tradeStatus").equals("5")) {
			return orderCancel(r);
		}
		o.put("closeReason", r.p("reason"));
		return Server.ok(null, "提交成功");
	}

	/** Stock, coupons and points of a cancelled or returned order go back. */
	private void giveBack(JSONObject o) throws Exception {
		for (JSONObject it : Store.objects(o.getJSONArray("items"))) {
			JSONObject g = st.goods.get(it.getString("goodsId"));
			g.put("stock", g.getInt("stock") + it.getInt("amount"));
		}
		if (o.has("userCouponId")) {
			st.userCoupons.get(o.getString("userCouponId")).put("used", false);
		}
		for (String id : Store.strings(o.getJSONArray("cashCouponIds"))) {
			st.userCoupons.get(String.valueOf(id)).put("used", false);
		}
		JSONObject card = st.vipCard(o.getString("userId"), st.stores.get(o.getString("storeId")).getString("mercode"));
		if (card != null) {
			card.put("integral", card.optInt("integral") + o.optInt("credits"));
		}
	}

	private static void track(JSONObject o, String what) throws Exception {
		o.getJSONArray("track").put(new JSONObject().put("description", what).put("time", Store.now()));
	}

	private Object returnGoods(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		if (!r.has("content")) {
			return Server.fail("请填写退货原因");
		}
		String t = o.getString("tradeStatus");
		if (!DONE.contains(t) && !t.equals("9")) {
			return Server.fail("订单未完成，不能申请退货");
		}
		o.put("tradeStatus", "10");
		o.put("closeReason", r.p("content"));
		track(o, "已申请退货：" + r.p("content"));
		return Server.ok(null, "退货申请已提交");
	}

	private Object checkPay(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		JSONObject d = new JSONObject();
		d.put("id", Long.parseLong(o.getString("id")));
		d.put("userid", Long.parseLong(o.getString("userId")));
		d.put("tradeStatus", o.getString("tradeStatus"));
		d.put("ordertime", o.getString("ordertime"));
		if (o.has("paytime")) {
			d.put("paytime", o.getString("paytime"));
		}
		d.put("paymoney", Store.money(o.getDouble("paymoney")));
		return okData(d, "操作成功");
	}

	private Object orderTrack(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		JSONObject s = st.stores.get(o.getString("storeId"));
		String t = o.getString("tradeStatus");
		JSONObject d = new JSONObject();
		d.put("freightStatus", freightStatus(t));
		d.put("waitTime", Integer.parseInt(s.getString("deliverSpeed")));
		JSONArray tl = new JSONArray();
		JSONArray track = o.getJSONArray("track");
		for (int i = track.length() - 1; i >= 0; i--) {
			tl.put(track.getJSONObject(i));
		}
		d.put("trackList", tl);
		d.put("storeLat", String.valueOf(s.getDouble("latitude")));
		d.put("storeLon", String.valueOf(s.getDouble("longitude")));
		d.put("storePhone", s.getString("phone"));
		d.put("storeImg", Store.img(s.getString("picture")));
		double ulat = o.optDouble("latitude", s.getDouble("latitude")), ulng = o.optDouble("longitude", s.getDouble("longitude"));
		d.put("userLat", String.valueOf(ulat));
		d.put("userLon", String.valueOf(ulng));
		d.put("userImg", Store.img("user_" + u.getString("id")));
		// the courier is half way while delivering, at the store before
		boolean moving = t.equals("3");
		double clat = moving ? (ulat + s.getDouble("latitude")) / 2 : s.getDouble("latitude");
		double clng = moving ? (ulng + s.getDouble("longitude")) / 2 : s.getDouble("longitude");
		d.put("couLat", String.valueOf(clat));
		d.put("couLon", String.valueOf(clng));
		d.put("couPhone", o.optString("delivererPhone", s.getString("phone")));
		d.put("distanceDesc", "距您" + Store.distanceText(Store.distanceKm(clat, clng, ulat, ulng)));
		return okData(d, "操作成功");
	}

	/** Moves a placed order to delivery (the store's side, which has no screen here); used by tests. */
	static boolean ship(Store st, String orderId) throws Exception {
		JSONObject o = st.orders.get(orderId);
		if (o == null || !(o.getString("tradeStatus").equals("2") || o.getString("tradeStatus").equals("21"))) {
			return false;
		}
		o.put("tradeStatus", o.getString("freighttype").equals("2") ? "15" : "3");
		o.put("delivererName", "配送员小王");
		o.put("delivererPhone", "13700000001");
		o.put("delivererId", "9001");
		track(o, o.getString("freighttype").equals("2") ? "商家已备货，请到店自提" : "配送员已取货，正在配送");
		return true;
	}

	/** Marks an unpaid order paid (the payment provider's notice). */
	static boolean markPaid(Store st, String orderId) throws Exception {
		JSONObject o = st.orders.get(orderId);
		if (o == null || !UNPAID.contains(o.getString("tradeStatus"))) {
			return false;
		}
		o.put("tradeStatus", "2");
		o.put("paytime", Store.now());
		track(o, "订单已支付");
		return true;
	}

	// ---- evaluations of an order ----

	private Object orderGoods(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		JSONArray ja = new JSONArray();
		for (JSONObject it : Store.objects(o.getJSONArray("items"))) {
			JSONObject g = st.goods.get(it.getString("goodsId"));
			JSONObject p = st.product(g);
			ja.put(new JSONObject().put("goodsId", g.getString("id")).put("goods_name", p.getString("name"))
					.put("picture", Store.img("goods_" + p.getString("code"))).put("platformGoodsCode", p.getString("code"))
					.put("hasEvaluation", it.optBoolean("evaluated")));
		}
		JSONObject obj = new JSONObject();
		obj.put("detailMapList", ja);
		obj.put("hasEvaluation", o.optBoolean("evaluated"));
		return Server.ok(obj);
	}

	private Object evaluateOrder(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		if (!DONE.contains(o.getString("tradeStatus"))) {
			return Server.fail(o.optBoolean("evaluated") ? "该订单已评价" : "订单完成后才能评价");
		}
		int score = (int) Math.round(r.d("storeEvaluation", 0));
		if (score < 1) {
			return Server.fail("请为门店评分");
		}
		JSONObject ev = new JSONObject();
		String id = st.newId();
		ev.put("id", id);
		ev.put("userId", u.getString("id"));
		ev.put("storeId", o.getString("storeId"));
		ev.put("orderId", o.getString("id"));
		ev.put("storeScore", score);
		ev.put("freightScore", (int) Math.round(r.d("freightEvaluation", score)));
		ev.put("freighterScore", (int) Math.round(r.d("freighterEvaluation", score)));
		ev.put("serviceContent", r.p("servicecontent", ""));
		ev.put("goods", new JSONArray());
		ev.put("time", System.currentTimeMillis());
		st.evaluations.put(id, ev);
		o.put("evaluated", true);
		o.put("evaluationId", id);
		o.put("tradeStatus", "9");
		track(o, "已评价");
		return Server.ok(null, "评价成功");
	}

	private Object evaluateGoods(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject o = ownOrder(r, u);
		if (o == null) {
			return Server.fail("订单不存在");
		}
		String code = r.p("platformGoodsCode", "");
		JSONObject item = null;
		for (JSONObject it : Store.objects(o.getJSONArray("items"))) {
			if (st.goods.get(it.getString("goodsId")).getString("product").equals(code)) {
				item = it;
			}
		}
		if (item == null) {
			return Server.fail("订单中没有该商品");
		}
		String t = o.getString("tradeStatus");
		if (!DONE.contains(t) && !t.equals("9")) {
			return Server.fail("订单完成后才能评价");
		}
		if (item.optBoolean("evaluated")) {
			return Server.fail("该商品已评价");
		}
		if (!r.has("content")) {
			return Server.fail("请填写评价内容");
		}
		JSONObject ev = new JSONObject();
		String id = st.newId();
		ev.put("id", id);
		ev.put("userId", u.getString("id"));
		ev.put("storeId", o.getString("storeId"));
		ev.put("orderId", o.getString("id"));
		ev.put("storeScore", 0);
		ev.put("goods", new JSONArray().put(new JSONObject().put("goodsId", item.getString("goodsId")).put("productCode", code)
				.put("score", (int) Math.max(1, Math.round(r.d("score", 5)))).put("content", r.p("content"))));
		ev.put("time", System.currentTimeMillis());
		st.evaluations.put(id, ev);
		item.put("evaluated", true);
		return Server.ok(null, "评价成功");
	}

	// ---- addresses ----

	static JSONObject addressJson(JSONObject a) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("id", a.getString("id"));
		jo.put("userId", a.getString("userId"));
		jo.put("cityId", a.optString("cityId", "330100"));
		jo.put("cityName", a.optString("cityName"));
		jo.put("address", a.optString("address"));
		jo.put("receivingPreson", a.optString("receivingPreson"));
		jo.put("receivingPresonTel", a.optString("receivingPresonTel"));
		jo.put("houseNumber", a.optString("houseNumber"));
		jo.put("isdefault", a.optString("isdefault", "0"));
		jo.put("latitude", a.has("latitude") ? String.valueOf(a.getDouble("latitude")) : "");
		jo.put("longitude", a.has("longitude") ? String.valueOf(a.getDouble("longitude")) : "");
		return jo;
	}

	private Object addressView(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONArray ja = new JSONArray();
		for (JSONObject a : st.addresses.values()) {
			if (a.getString("userId").equals(u.getString("id"))) {
				ja.put(addressJson(a));
			}
		}
		return Server.ok(ja);
	}

	private Object addressUpdate(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		if (!r.has("receive")) {
			return Server.fail("请填写收货人");
		}
		if (!r.p("phone", "").matches("\\d{7,12}")) {
			return Server.fail("请填写正确的联系电话");
		}
		if (!r.has("address")) {
			return Server.fail("请选择收货地址");
		}
		JSONObject a;
		if (r.has("id")) {
			a = st.addresses.get(r.p("id"));
			if (a == null || !a.getString("userId").equals(u.getString("id"))) {
				return Server.fail("收货地址不存在");
			}
		} else {
			a = new JSONObject();
			a.put("id", st.newId());
			a.put("userId", u.getString("id"));
			boolean first = true;
			for (JSONObject x : st.addresses.values()) {
				if (x.getString("userId").equals(u.getString("id"))) {
					first = false;
				}
			}
			a.put("isdefault", first ? "1" : "0");
			st.addresses.put(a.getString("id"), a);
		}
		a.put("receivingPreson", r.p("receive"));
		a.put("receivingPresonTel", r.p("phone"));
		a.put("address", r.p("address"));
		a.put("houseNumber", r.p("house_number", ""));
		a.put("cityName", r.p("cityname", ""));
		double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		if (lat != 0 && lng != 0) {
			a.put("latitude", lat);
			a.put("longitude", lng);
		} else {
			a.remove("latitude");
			a.remove("longitude");
		}
		if (r.p("isdefault", "").equals("1")) {
			for (JSONObject x : st.addresses.values()) {
				if (x.getString("userId").equals(u.getString("id"))) {
					x.put("isdefault", "0");
				}
			}
			a.put("isdefault", "1");
		}
		return Server.ok(addressJson(a), "保存成功");
	}

	private Object addressDelete(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		JSONObject a = st.addresses.get(r.p("id", ""));
		if (a == null || !a.getString("userId").equals(u.getString("id"))) {
			return Server.fail("收货地址不存在");
		}
		st.addresses.remove(a.getString("id"));
		if (a.optString("isdefault").equals("1")) {
			for (JSONObject x : st.addresses.values()) {
				if (x.getString("userId").equals(u.getString("id"))) {
					x.put("isdefault", "1");
					break;
				}
			}
		}
		return Server.ok(null, "删除成功");
	}

	// ---- payment stand-in ----

	static String md5(String s) throws Exception {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A WeChat trade for an unpaid order: the prepay data the app hands to the (stand-in) WeChat app. */
	private Object createTrade(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		if (r.has("verifyStr") && !r.p("verifyStr").equalsIgnoreCase(md5(r.p("token") + r.p("time", "")))) {
			return Server.fail("签名错误");
		}
		JSONObject o = st.orders.get(r.p("tradeId", ""));
		if (o == null || !o.getString("userId").equals(u.getString("id"))) {
			return Server.fail("订单不存在");
		}
		if (!UNPAID.contains(o.getString("tradeStatus"))) {
			return Server.fail("订单无需支付");
		}
		// The prepay id is built here from a new store id and a random number. With WeChat Pay, it
		// is returned by the merchant's unified order request to WeChat's servers.
		String prepay = "wx" + st.newId() + Long.toHexString(st.random.nextLong());
		JSONObject trade = new JSONObject();
		trade.put("orderId", o.getString("id"));
		trade.put("prepayid", prepay);
		trade.put("money", o.getDouble("paymoney"));
		st.trades.put(prepay, trade);
		JSONObject d = new JSONObject();
		// The app id and partner id are fixed strings here. WeChat Pay expects the ids registered
		// for the merchant, and the WeChat SDK rejects a payment request whose app id does not
		// match the app's registration.
		d.put("appid", "wx0000000000000000");
		d.put("partnerid", "1900000000");
		d.put("prepayid", prepay);
		d.put("package", "Sign=WXPay");
		d.put("noncestr", Long.toHexString(st.random.nextLong()));
		d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The sign is the uppercased MD5 of the prepay id, nonce and timestamp joined without
		// separators. WeChat Pay instead signs all six request fields (appid, noncestr, package,
		// partnerid, prepayid, timestamp): they are sorted as key=value pairs joined with "&", and
		// the merchant's API key is appended before hashing. A sign made this way would not pass
		// WeChat's check.
		d.put("sign", md5(prepay + d.getString("noncestr") + d.getString("timestamp")).toUpperCase());
		d.put("orderId", o.getString("id"));
		d.put("paymoney", Store.money(o.getDouble("paymoney")));
		return okData(d, "操作成功");
	}

	/** The Alipay web page: a page showing the amount; paying there is not possible (billing stand-in). */
	private Object alipayPage(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		JSONObject o = st.orders.get(r.p("tradeId", ""));
		if (u == null || o == null || !o.getString("userId").equals(u.getString("id"))) {
			return AccountApi.page("支付", "<p>订单不存在</p>");
		}
		return AccountApi.page("支付宝支付", "<p>订单号：" + o.getString("id") + "</p><p>应付金额：￥" + Store.money(o.getDouble("paymoney"))
				+ "</p><p>订单状态：" + statusName(o.getString("tradeStatus")) + "</p><p>支付服务暂不可用</p>");
	}
}
