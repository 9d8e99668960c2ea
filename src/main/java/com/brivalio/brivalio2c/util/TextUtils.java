package com.brivalio.brivalio2c.util;

public class TextUtils {

	/** True for a string that is not null, not empty and not the text "null". */
	public static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0 && !s.equals("null");
	}
}
