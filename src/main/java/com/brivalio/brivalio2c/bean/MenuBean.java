package com.brivalio.brivalio2c.bean;

/**
 * One entry of a filter or sort menu
 * 
 */
public class MenuBean {
	String key;// key sent to the server
	String text;// text shown
	String sign;// short label or class id
	int icon;// icon resource id, 0 for none
	boolean isCheck;// checked
	String bgcolor;// label background colour

	public MenuBean(String key, String text, String sign, int icon,
			boolean isCheck, String bgcolor) {
		this.key = key;
		this.text = text;
		this.sign = sign;
		this.icon = icon;
		this.isCheck = isCheck;
		this.bgcolor = bgcolor;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	public String getSign() {
		return sign;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getBgcolor() {
		return bgcolor;
	}

}
