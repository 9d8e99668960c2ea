/*
 * Turns one server reply object into fixed fields; with no setters, the bean cannot change after
 * jsonResolve.
 */
package com.brivalio.brivalio2c.bean;

import org.json.JSONObject;

/**
 * A parsed server reply: {"success":..., "code":..., "message":..., "obj":...}.
 */
public class HttpResponseBean {
	private boolean success;
	private int code;
	private String message;
	/** obj as JSON text ("" when the reply has none). */
	private String obj = "";

	/**
	 * Missing success reads false and missing code 0; message falls back from "message" to "msg"
	 * and stays null if both are absent; obj becomes text, e.g. {"a":1} becomes "{"a":1}", and
	 * stays "" when absent or null.
	 */
	public static HttpResponseBean jsonResolve(JSONObject jo) {
		HttpResponseBean bean = new HttpResponseBean();
		bean.success = jo.optBoolean("success", false);
		bean.code = jo.optInt("code", 0);
		if (!jo.isNull("message")) {
			bean.message = jo.optString("message");
		} else if (!jo.isNull("msg")) {
			bean.message = jo.optString("msg");
		}
		if (!jo.isNull("obj")) {
			bean.obj = String.valueOf(jo.opt("obj"));
		}
		return bean;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getObj() {
		return obj;
	}
}
