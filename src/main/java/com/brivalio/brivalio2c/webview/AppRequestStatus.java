package com.brivalio.brivalio2c.webview;

/**
 * Status of an answer to a page's request, sent to the page as statusCode and
 * statusDescription.
 */
public enum AppRequestStatus {
	OK(0, "ok"),
	NO_RESULT(1, "no result"),
	CLASS_NOT_FOUND(2, "class not found"),
	INVALID_ACTION(3, "invalid action"),
	JSON_EXCEPTION(4, "json exception"),
	RESULT_PARSEERROR(5, "result parse error"),
	ERROR(6, "error");

	private final int code;
	private final String descripton;

	private AppRequestStatus(int code, String descripton) {
		this.code = code;
		this.descripton = descripton;
	}

	public int getCode() {
		return code;
	}

	public String getDescripton() {
		return descripton;
	}
}
