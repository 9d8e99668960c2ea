// Part of the stand-in backend (see Server.java): health readings (blood pressure, blood sugar, blood
// oxygen) stored per person and queried by date range (ydj-examined/*).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HealthApi {

	private final Store st;

	HealthApi(Server s) throws Exception {
		this.st = s.store;
		s.route("ydj-examined/exaequipment/getsomepe", this::all);
		s.route("ydj-examined/bloodpressure/getsomedaybp", r -> pressure(r));
		s.route("ydj-examined/bloodpressure/getbloodpressure", r -> pressure(r));
		s.route("ydj-examined/bloodpressure/addbloodpressure", this::addPressure);
		s.route("ydj-examined/bloodpressure/addlist", this::addPressureList);
		s.route("ydj-examined/bloodsugar/getbloodsugar", this::sugar);
		s.route("ydj-examined/bloodsugar/addbloodsugar", this::addSugar);
		s.route("ydj-examined/oxygen/getoxygenall", this::oxygen);
		s.route("ydj-examined/oxygen/addoxygen", this::addOxygen);
	}

	/** Readings of one kind for the person between opentime and endtime (ms), oldest first. */
	private List<JSONObject> readings(Server.Req r, String kind) throws Exception {
		String person = r.p("personid", "");
		long from = r.l("opentime", 0), to = r.l("endtime", Long.MAX_VALUE);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject h : st.health.values()) {
			long t = h.getLong("metime");
			if (h.getString("userId").equals(person) && h.getString("kind").equals(kind) && t >= from && t <= to) {
				list.add(h);
			}
		}
		list.sort((a, b) -> Long.compare(a.optLong("metime"), b.optLong("metime")));
		return list;
	}

	private static String pressureType(int sys, int dia) {
		if (sys >= 180 || dia >= 110) {
			return "4";
		}
		if (sys >= 140 || dia >= 90) {
			return "3";
		}
		if (sys < 90 || dia < 60) {
			return "1";
		}
		return "2";
	}

	private static String sugarType(double v) {
		return v < 3.9 ? "1" : v <= 6.1 ? "2" : v <= 7.8 ? "3" : "4";
	}

	private static String oxygenType(int v) {
		return v < 90 ? "1" : v < 95 ? "3" : "2";
	}

	/** The class of a reading as the lists show it beside the value. */
	private static final String[] PRESSURE_LABELS = { "偏低", "正常", "偏高", "严重" };
	private static final String[] SUGAR_LABELS = { "偏低", "正常", "偏高", "异常" };
	private static final String[] OXYGEN_LABELS = { "偏低", "正常", "异常" };

	/** The meal slots of BloodSugarNote, vagueTimePoint 1 to 7. */
	private static final String[] SUGAR_SLOTS = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡觉前" };

	private static String label(String[] labels, String type) {
		return labels[Integer.parseInt(type) - 1];
	}

	private JSONObject row(JSONObject h) throws Exception {
		JSONObject jo = new JSONObject();
		String kind = h.getString("kind");
		jo.put("id", h.getString("id"));
		jo.put("personid", h.getString("userId"));
		jo.put("meTime", h.getLong("metime"));
		jo.put("equipment", h.optString("equipment"));
		jo.put("remarks", h.optString("remarks"));
		if (kind.equals("bloodpressure")) {
			int sys = h.getInt("sys"), dia = h.getInt("dia");
			jo.put("sys", String.valueOf(sys));
			jo.put("dia", String.valueOf(dia));
			jo.put("mean", Math.round((sys + 2f * dia) / 3));
			jo.put("type", label(PRESSURE_LABELS, pressureType(sys, dia)));
		} else if (kind.equals("bloodsugar")) {
			double v = h.getDouble("bloodsugar");
			int point = h.optInt("vagueTimePoint", 0);
			jo.put("bloodsugar", v);
			jo.put("vagueTimePoint", String.valueOf(point));
			jo.put("vagueTime", point >= 1 && point <= SUGAR_SLOTS.length ? SUGAR_SLOTS[point - 1] : "随机");
			jo.put("type", label(SUGAR_LABELS, sugarType(v)));
		} else {
			int v = h.getInt("apo2");
			jo.put("apo2", String.valueOf(v));
			jo.put("value", String.valueOf(v));
			jo.put("type", label(OXYGEN_LABELS, oxygenType(v)));
		}
		return jo;
	}

	private JSONArray rows(List<JSONObject> list) throws Exception {
		JSONArray ja = new JSONArray();
		for (JSONObject h : list) {
			ja.put(row(h));
		}
		return ja;
	}

	private void pressureSummary(JSONObject obj, List<JSONObject> bp) throws Exception {
		int n = bp.size(), sumS = 0, sumD = 0, maxS = 0, minS = 0, maxD = 0, minD = 0;
		int sysNormal = 0, sysLow = 0, sysHigh = 0, sysSerious = 0, diaNormal = 0, diaLow = 0, diaHigh = 0, diaSerious = 0;
		for (int i = 0; i < n; i++) {
			int s = bp.get(i).getInt("sys"), d = bp.get(i).getInt("dia");
			sumS += s;
			sumD += d;
			maxS = i == 0 ? s : Math.max(maxS, s);
			minS = i == 0 ? s : Math.min(minS, s);
			maxD = i == 0 ? d : Math.max(maxD, d);
			minD = i == 0 ? d : Math.min(minD, d);
			if (s >= 180) {
				sysSerious++;
			} else if (s >= 140) {
				sysHigh++;
			} else if (s < 90) {
				sysLow++;
			} else {
				sysNormal++;
			}
			if (d >= 110) {
				diaSerious++;
			} else if (d >= 90) {
				diaHigh++;
			} else if (d < 60) {
				diaLow++;
			} else {
				diaNormal++;
			}
		}
		obj.put("avgSys", String.valueOf(n == 0 ? 0 : Math.round((float) sumS / n)));
		obj.put("avgDia", String.valueOf(n == 0 ? 0 : Math.round((float) sumD / n)));
		obj.put("maxSys", String.valueOf(maxS));
		obj.put("minSys", String.valueOf(minS));
		obj.put("maxDia", String.valueOf(maxD));
		obj.put("minDia", String.valueOf(minD));
		obj.put("sysNormalCount", String.valueOf(sysNormal));
		obj.put("SysLawCount", String.valueOf(sysLow));
		obj.put("SysMaxCount", String.valueOf(sysHigh));
		obj.put("SysSeriousCount", String.valueOf(sysSerious));
		obj.put("diaNormalCount", String.valueOf(diaNormal));
		obj.put("DiaLawCount", String.valueOf(diaLow));
		obj.put("DiaMaxCount", String.valueOf(diaHigh));
		obj.put("DiaSeriousCount", String.valueOf(diaSerious));
	}

	private void sugarSummary(JSONObject obj, List<JSONObject> bs) throws Exception {
		double sum = 0, max = 0, min = 0;
		int low = 0, best = 0, good = 0, wrong = 0;
		for (int i = 0; i < bs.size(); i++) {
			double v = bs.get(i).getDouble("bloodsugar");
			sum += v;
			max = i == 0 ? v : Math.max(max, v);
			min = i == 0 ? v : Math.min(min, v);
			String t = sugarType(v);
			if (t.equals("1")) {
				low++;
			} else if (t.equals("2")) {
				best++;
			} else if (t.equals("3")) {
				good++;
			} else {
				wrong++;
			}
		}
		obj.put("avgbloodsugar", Store.money(bs.isEmpty() ? 0 : Store.round2(sum / bs.size())));
		obj.put("maxbloodsugar", Store.money(max));
		obj.put("minbloodsugar", Store.money(min));
		obj.put("lowbloodsugarCount", String.valueOf(low));
		obj.put("bestbloodsugarCount", String.valueOf(best));
		obj.put("goodbloodsugarCount", String.valueOf(good));
		obj.put("wrongbloodsugarCount", String.valueOf(wrong));
	}

	private void oxygenSummary(JSONObject obj, List<JSONObject> ox) throws Exception {
		int low = 0, good = 0, wrong = 0, max = 0, min = 0, sum = 0;
		for (JSONObject h : ox) {
			int v = h.getInt("apo2");
			max = sum == 0 ? v : Math.max(max, v);
			min = sum == 0 ? v : Math.min(min, v);
			sum += v;
			String t = oxygenType(v);
			if (t.equals("1")) {
				low++;
			} else if (t.equals("2")) {
				good++;
			} else {
				wrong++;
			}
		}
		obj.put("lowApo2Count", String.valueOf(low));
		obj.put("goodApo2Count", String.valueOf(good));
		obj.put("wrongApo2Count", String.valueOf(wrong));
		obj.put("maxApo2", max);
		obj.put("avgApo2", ox.isEmpty() ? 0 : Store.round2((double) sum / ox.size()));
		obj.put("minApo2", min);
	}

	private Object all(Server.Req r) throws Exception {
		List<JSONObject> bp = readings(r, "bloodpressure"), bs = readings(r, "bloodsugar"), ox = readings(r, "oxygen");
		JSONObject obj = new JSONObject();
		obj.put("bloodpressuresList", rows(bp));
		obj.put("bloodsugarList", rows(bs));
		obj.put("oxygenList", rows(ox));
		pressureSummary(obj, bp);
		sugarSummary(obj, bs);
		oxygenSummary(obj, ox);
		return Server.ok(obj);
	}

	private Object pressure(Server.Req r) throws Exception {
		List<JSONObject> bp = readings(r, "bloodpressure");
		JSONObject obj = new JSONObject();
		obj.put("bloodpressureList", rows(bp));
		obj.put("bloodpressuresList", obj.getJSONArray("bloodpressureList"));
		pressureSummary(obj, bp);
		return Server.ok(obj);
	}

	private Object sugar(Server.Req r) throws Exception {
		List<JSONObject> bs = readings(r, "bloodsugar");
		JSONObject obj = new JSONObject();
		obj.put("bloodsugarList", rows(bs));
		sugarSummary(obj, bs);
		return Server.ok(obj);
	}

	private Object oxygen(Server.Req r) throws Exception {
		List<JSONObject> ox = readings(r, "oxygen");
		JSONObject obj = new JSONObject();
		obj.put("oxygenList", rows(ox));
		oxygenSummary(obj, ox);
		return Server.ok(obj);
	}

	// ---- adding readings ----

	private JSONObject reading(String person, String kind, long metime, String equipment, String remarks) throws Exception {
		JSONObject h = new JSONObject();
		h.put("id", st.newId());
		h.put("userId", person);
		h.put("kind", kind);
		h.put("metime", metime > 0 ? metime : System.currentTimeMillis());
		h.put("equipment", equipment == null ? "" : equipment);
		h.put("remarks", remarks == null ? "" : remarks);
		return h;
	}

	private static Integer parseInt(String v) {
		try {
			return v == null ? null : (int) Math.round(Double.parseDouble(v));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Null when the pressure is plausible, else the message. */
	private static String checkPressure(Integer sys, Integer dia) {
		if (sys == null || dia == null) {
			return "请输入血压值";
		}
		if (sys < 40 || sys > 300 || dia < 20 || dia > 200 || sys <= dia) {
			return "血压值不正确";
		}
		return null;
	}

	private Object addPressure(Server.Req r) throws Exception {
		String person = r.p("personid");
		if (person == null || !st.users.containsKey(person)) {
			return Server.needLogin();
		}
		Integer sys = parseInt(r.p("sys")), dia = parseInt(r.p("dia"));
		String why = checkPressure(sys, dia);
		if (why != null) {
			return Server.fail(why);
		}
		JSONObject h = reading(person, "bloodpressure", r.l("metime", 0), r.p("equipment"), r.p("remarks"));
		h.put("sys", sys);
		h.put("dia", dia);
		st.health.put(h.getString("id"), h);
		return Server.ok(row(h), "保存成功");
	}

	/** Readings from a meter: a JSON array of {sys, dia, metime, remarks, personid, equipment}. */
	private Object addPressureList(Server.Req r) throws Exception {
		String text = r.p("bloodpressureList");
		if (text == null) {
			return Server.fail("没有数据");
		}
		JSONArray ja = new JSONArray(text);
		List<JSONObject> add = new ArrayList<JSONObject>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject x = ja.getJSONObject(i);
			String person = x.optString("personid");
			if (!st.users.containsKey(person)) {
				return Server.needLogin();
			}
			Integer sys = parseInt(x.optString("sys", null)), dia = parseInt(x.optString("dia", null));
			String why = checkPressure(sys, dia);
			if (why != null) {
				return Server.fail(why);
			}
			JSONObject h = reading(person, "bloodpressure", x.optLong("metime", 0), x.optString("equipment"), x.optString("remarks"));
			h.put("sys", sys);
			h.put("dia", dia);
			add.add(h);
		}
		for (JSONObject h : add) {
			st.health.put(h.getString("id"), h);
		}
		return Server.ok(rows(add), "上传成功");
	}

	private Object addSugar(Server.Req r) throws Exception {
		String person = r.p("personid");
		if (person == null || !st.users.containsKey(person)) {
			return Server.needLogin();
		}
		double v = r.d("bloodsugar", -1);
		if (v < 0.5 || v > 35) {
			return Server.fail("血糖值不正确");
		}
		JSONObject h = reading(person, "bloodsugar", r.l("metime", 0), r.p("equipment"), r.p("remarks"));
		h.put("bloodsugar", Store.round2(v));
		h.put("vagueTimePoint", r.i("vagueTimePoint", 0));
		st.health.put(h.getString("id"), h);
		return Server.ok(row(h), "保存成功");
	}

	private Object addOxygen(Server.Req r) throws Exception {
		String person = r.p("personid");
		if (person == null || !st.users.containsKey(person)) {
			return Server.needLogin();
		}
		Integer v = parseInt(r.p("apo2"));
		if (v == null || v < 50 || v > 100) {
			return Server.fail("血氧值不正确");
		}
		JSONObject h = reading(person, "oxygen", r.l("metime", 0), r.p("equipment"), r.p("remarks"));
		h.put("apo2", v);
		st.health.put(h.getString("id"), h);
		return Server.ok(row(h), "保存成功");
	}
}
