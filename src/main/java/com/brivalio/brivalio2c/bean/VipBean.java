/*
 * A mutable holder for one member card, all of whose fields are strings: card id, merchant code,
 * name and logo, points, card name, the two background values and discount text. merCode and
 * discountStr have setters only, and the accessors of mName and mLogo keep a lower-case m after
 * get and set.
 */
package com.brivalio.brivalio2c.bean;

/**
 * A member card of a store as listed in the card screens.
 */
public class VipBean {
	private String cardId;// card id
	private String merCode;// merchant code
	private String mName;// merchant name
	private String mLogo;// merchant logo
	/**
	 * Points are kept as text; callers must parse them before any arithmetic, and an unset value
	 * is null.
	 */
	private String integral;// points
	private String card_name;// card name
	/**
	 * card_background_color and card_background_ima are stored exactly as given, with no format
	 * check.
	 */
	private String card_background_color;
	private String card_background_ima;
	private String discountStr;// discount text

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setMerCode(String merCode) {
		this.merCode = merCode;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_background_color() {
		return card_background_color;
	}

	public void setCard_background_color(String card_background_color) {
		this.card_background_color = card_background_color;
	}

	public String getCard_background_ima() {
		return card_background_ima;
	}

	public void setCard_background_ima(String card_background_ima) {
		this.card_background_ima = card_background_ima;
	}

	public void setDiscountStr(String discountStr) {
		this.discountStr = discountStr;
	}
}
