/*
 * Holds one selectable menu entry with a checked flag, display text, key and sign. jsonResolve
 * builds the entries from a classification JSON array, with every entry starting unchecked.
 */
package com.brivalio.brivalio2c.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * menu子类
 * 
 * 
 */
public class MenuChildBean {
	boolean isCheck;// 是否被选择
	String text;// 子类显示文字
	String key;// key值
	String sign;// 类型

	public MenuChildBean() {

	}

	public MenuChildBean(boolean isCheck, String key, String text, String sign) {
		this.isCheck = isCheck;
		this.text = text;
		this.key = key;
		this.sign = sign;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * json解析
	 */
	public static List<MenuChildBean> jsonResolve(JSONArray jo)
			throws JSONException {
		List<MenuChildBean> mcb;
		// A null array gives a null list, not an empty one, so callers must check for null.
		if (jo == null || jo.equals("")) {
			mcb = null;
		} else {
			mcb = new ArrayList<MenuChildBean>();
			for (int i = 0; i < jo.length(); i++) {
				MenuChildBean mc = new MenuChildBean();
				JSONObject jobj = jo.getJSONObject(i);
				// Every parsed entry starts unchecked. Selection state is never read from JSON.
				mc.setCheck(false);
				// The key comes from "classifictionCode", the text from "classificationName" and
				// the sign from "classifictionid". If any of these keys is missing, the whole
				// parse throws.
				mc.setKey(jobj.getString("classifictionCode"));
				mc.setText(jobj.getString("classificationName"));
				mc.setSign(jobj.getString("classifictionid"));
				mcb.add(mc);
			}
		}
		return mcb;
	}
}
