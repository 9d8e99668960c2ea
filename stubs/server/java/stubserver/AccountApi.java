// Part of the stand-in backend (see Server.java): accounts with SMS codes (mall/*), app version, feedback,
// help and the in-app web pages.
package stubserver;

import org.json.JSONObject;

class AccountApi {

	private final Store st;

	AccountApi(Server s) throws Exception {
		this.st = s.store;
		s.route("mall/fvalidate", this::loginCode);
		s.route("mall/validate", this::registerCode);
		s.route("mall/find", this::resetCode);
		s.route("mall/dovalidate", this::checkCode);
		s.route("mall/fregister", this::login);
		s.route("mall/register", this::register);
		s.route("mall/reset", this::reset);
		s.route("mall/tlogin", this::tokenLogin);
		s.route("mall/modify", this::modify);
		s.route("appinfo/app", r -> Server.ok(st.seed.getJSONObject("app")));
		s.route(java.net.URI.create(st.seed.getJSONObject("app").getString("appDownAddress")).getPath(), r -> st.appPackage == null
				? new Server.Raw(404, "text/plain", new byte[0]) : new Server.Raw(200, "application/vnd.android.package-archive", st.appPackage));
		s.route("feedback/add", this::feedback);
		s.route("help/index", r -> page("常见问题", "<h3>如何下单？</h3><p>选择附近门店，加入购物车后提交订单。</p>"
				+ "<h3>如何领取会员卡？</h3><p>在门店页面点击“领取会员卡”，或扫描门店二维码。</p>"
				+ "<h3>验证码收不到？</h3><p>请确认手机号正确，60秒后可重新获取。</p>"));
		s.route("wxspread/wx/introduce", r -> page("邀请好友", "<p>邀请好友注册即可获得优惠券。</p>"));
		s.route("wxpublicity/pages/zyqianggou.html", r -> page("限时抢购", "<p>精选药品限时特价。</p>"));
		s.route("wx/consumption", r -> page("消费记录", "<p>暂无消费记录。</p>"));
		s.route("wx/wgoods/cdetail", this::goodsPage);
		s.route("wx/wgoods/detail", this::goodsPage);
		s.route("wx/wstore/home", this::storePage);
		s.route("wx/wemployee/doctordetail", this::employeePage);
	}

	private static boolean isPhone(String p) throws Exception {
		return p != null && p.matches("\\d{11}");
	}

	/** Code for logging in (any number; a new number is registered on first login). */
	private Object loginCode(Server.Req r) throws Exception {
		String phone = r.p("phone");
		if (!isPhone(phone)) {
			return Server.fail("手机号码格式不正确");
		}
		st.sendSms(phone);
		return Server.ok(null, "验证码已发送");
	}

	/** Code for registering: the number must be new. */
	private Object registerCode(Server.Req r) throws Exception {
		String phone = r.p("phone");
		if (!isPhone(phone)) {
			return Server.fail("手机号码格式不正确");
		}
		if (st.userByPhone(phone) != null) {
			return Server.fail("该手机号已注册，请直接登录");
		}
		st.sendSms(phone);
		return Server.ok(null, "验证码已发送");
	}

	/** Code for a forgotten password: the number must be registered. */
	private Object resetCode(Server.Req r) throws Exception {
		String phone = r.p("phone");
		if (!isPhone(phone)) {
			return Server.fail("手机号码格式不正确");
		}
		if (st.userByPhone(phone) == null) {
			return Server.fail("该手机号未注册");
		}
		st.sendSms(phone);
		return Server.ok(null, "验证码已发送");
	}

	private Object checkCode(Server.Req r) throws Exception {
		String phone = r.p("phone");
		String code = r.p("validate");
		if (code == null) {
			return Server.fail("请输入验证码");
		}
		if (!st.codeMatches(phone, code)) {
			return Server.fail("验证码错误");
		}
		st.validatedPhones.add(phone);
		return Server.ok(null, "验证成功");
	}

	/** Log in with an SMS code or a password ("validate" carries either). */
	private Object login(Server.Req r) throws Exception {
		String phone = r.p("phone");
		String validate = r.p("validate");
		if (!isPhone(phone)) {
			return Server.fail("手机号码格式不正确");
		}
		if (validate == null) {
			return Server.fail("请输入验证码或密码");
		}
		JSONObject u = st.userByPhone(phone);
		if (st.codeMatches(phone, validate)) {
			st.smsCodes.remove(phone);
			if (u == null) {
				u = newUser(phone, "");
			}
		} else if (u != null && !u.optString("password").isEmpty() && u.optString("password").equals(validate)) {
			// password login
		} else if (st.smsCodes.containsKey(phone) || u == null) {
			return Server.fail("验证码错误");
		} else {
			return Server.fail("密码错误");
		}
		st.login(u);
		return Server.ok(st.userJson(u), "登录成功");
	}

	private JSONObject newUser(String phone, String password) throws Exception {
		JSONObject u = new JSONObject();
		String id = st.newId();
		u.put("id", id);
		u.put("phoneNumber", phone);
		u.put("password", password);
		u.put("nickName", "");
		u.put("trueName", "");
		u.put("sex", "1");
		u.put("birthday", "");
		u.put("registeredTime", Store.now());
		u.put("integral", 0);
		st.users.put(id, u);
		return u;
	}

	private Object register(Server.Req r) throws Exception {
		String phone = r.p("phone");
		String password = r.p("password");
		if (!isPhone(phone)) {
			return Server.fail("手机号码格式不正确");
		}
		if (!st.validatedPhones.contains(phone)) {
			return Server.fail("请先验证手机号");
		}
		if (password == null || password.length() < 4 || password.length() > 16) {
			return Server.fail("请输入4~16位长度的密码");
		}
		if (st.userByPhone(phone) != null) {
			return Server.fail("该手机号已注册，请直接登录");
		}
		JSONObject u = newUser(phone, password);
		st.validatedPhones.remove(phone);
		st.smsCodes.remove(phone);
		st.login(u);
		return Server.ok(st.userJson(u), "注册成功");
	}

	/** New password, either with phone + SMS code or with token + old password. */
	private Object reset(Server.Req r) throws Exception {
		String password = r.p("password");
		if (password == null || password.length() < 4 || password.length() > 16) {
			return Server.fail("请输入4~16位长度的密码");
		}
		JSONObject u;
		if (r.has("token")) {
			u = st.user(r.p("token"));
			if (u == null) {
				return Server.needLogin();
			}
			if (!u.optString("password").equals(r.p("opassword", ""))) {
				return Server.fail("当前密码错误");
			}
		} else {
			String phone = r.p("phone");
			u = st.userByPhone(phone);
			if (u == null) {
				return Server.fail("该手机号未注册");
			}
			if (!st.codeMatches(phone, r.p("validate"))) {
				return Server.fail("验证码错误");
			}
			st.smsCodes.remove(phone);
			st.validatedPhones.remove(phone);
		}
		u.put("password", password);
		st.login(u);
		return Server.ok(st.userJson(u), "密码修改成功");
	}

	/** Token check; answers the user with a fresh token, or logs in with phone + password. */
	private Object tokenLogin(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null && r.has("phone") && r.has("password")) {
			JSONObject byPhone = st.userByPhone(r.p("phone"));
			if (byPhone != null && byPhone.optString("password").equals(r.p("password"))) {
				u = byPhone;
			}
		}
		if (u == null) {
			return Server.needLogin();
		}
		if (!r.has("token") || !u.optString("token").equals(r.p("token"))) {
			st.login(u);
		}
		return Server.ok(st.userJson(u), "登录成功");
	}

	private Object modify(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		if (r.has("nickname")) {
			u.put("nickName", r.p("nickname"));
		}
		if (r.has("truename")) {
			u.put("trueName", r.p("truename"));
		}
		if (r.has("sex")) {
			String sex = r.p("sex");
			if (!sex.equals("0") && !sex.equals("1")) {
				return Server.fail("性别不正确");
			}
			u.put("sex", sex);
		}
		if (r.has("birthday")) {
			if (!r.p("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				return Server.fail("生日格式不正确");
			}
			u.put("birthday", r.p("birthday"));
		}
		if (r.has("headpicture")) {
			u.put("headPicture", r.p("headpicture"));
		}
		return Server.ok(st.userJson(u), "修改信息成功");
	}

	private Object feedback(Server.Req r) throws Exception {
		JSONObject u = st.user(r.p("token"));
		if (u == null) {
			return Server.needLogin();
		}
		String content = r.p("content");
		if (content == null) {
			return Server.fail("请填写反馈内容");
		}
		JSONObject f = new JSONObject();
		f.put("userId", u.getString("id"));
		f.put("content", content);
		f.put("time", Store.now());
		st.feedback.add(f);
		return Server.ok(null, "提交成功");
	}

	// ---- web pages ----

	static String page(String title, String body) throws Exception {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	static String esc(String s) throws Exception {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Object goodsPage(Server.Req r) throws Exception {
		JSONObject g = st.goods.get(r.p("goodid", r.p("productid", "")));
		if (g == null && r.has("productid")) {
			for (JSONObject x : st.goods.values()) {
				if (x.getString("product").equals(r.p("productid"))) {
					g = x;
					break;
				}
			}
		}
		if (g == null) {
			return page("商品详情", "<p>商品不存在</p>");
		}
		JSONObject p = st.product(g);
		JSONObject s = st.stores.get(g.getString("storeId"));
		return page(p.getString("name"), "<img src=\"" + Store.img("goods_" + p.getString("code")) + "\" width=\"200\">"
				+ "<p>￥" + Store.money(g.getDouble("price")) + "　" + esc(p.optString("spec")) + "</p><p>" + esc(p.optString("sellPoint"))
				+ "</p><p>" + esc(s.getString("storeName")) + "</p>");
	}

	private Object storePage(Server.Req r) throws Exception {
		JSONObject s = st.stores.get(r.p("storeid", ""));
		if (s == null) {
			return page("门店", "<p>门店不存在</p>");
		}
		return page(s.getString("storeName"), "<p>" + esc(s.getString("address")) + "</p><p>电话：" + esc(s.getString("phone"))
				+ "</p><p>营业时间：" + esc(s.getString("businessHours")) + "</p>");
	}

	private Object employeePage(Server.Req r) throws Exception {
		JSONObject e = st.employees.get(r.p("userid", r.p("id", "")));
		if (e == null && r.has("mercode")) {
			for (JSONObject x : st.employees.values()) {
				JSONObject s = st.stores.get(x.getString("storeId"));
				if (s.getString("mercode").equals(r.p("mercode"))) {
					e = x;
					break;
				}
			}
		}
		if (e == null) {
			return page("药师", "<p>药师不存在</p>");
		}
		return page(e.getString("name"), "<p>" + esc(e.optString("title")) + "</p><p>擅长：" + esc(e.optString("adeptAt")) + "</p><p>"
				+ esc(e.optString("introduction")) + "</p>");
	}
}
