/*
 * Holds one coupon as the client shows it: identity, title texts, kind, state, value and spending
 * threshold, validity, claim counts, the merchant behind it and a local chosen flag. Every member
 * is a plain getter or setter, so the object checks nothing and converts nothing; callers read the
 * string fields exactly as they were stored.
 */
package com.brivalio.brivalio2c.bean;

/**
 * Coupon
 * 
 */
public class CardBean {
	private String id;// coupon id
	private String cardNumber;// coupon number
	private String title;// coupon title
	private String assistantTitle;// subtitle
	/**
	 * The kind is a string code, so compare it with equals against "1" to "4", not as a number; an
	 * unset kind stays null.
	 */
	private String type;// type: 1 discount, 2 voucher, 3 gift, 4 cash
	private String status;// state
	/**
	 * Whether this is an amount or a discount depends on type; the text is stored unparsed, so a
	 * caller doing arithmetic must parse it and handle null or non-numeric text.
	 */
	private String money;// face value or discount
	/**
	 * Starts as "0" so a coupon whose limit is never set reads as no minimum rather than null;
	 * calling setMoneyLimit(null) removes that default.
	 */
	private String moneyLimit = "0";// minimum spend, as the answer gives it
	private String color;// colour
	/**
	 * Both ends of the validity window are kept as the text given; nothing here parses or compares
	 * them.
	 */
	private String becomeEffectiveTime;// valid from
	private String loseEffectiveTime;// valid until
	/**
	 * Day counts are strings too, unlike receiveAmount and limitCount, which are ints that read 0
	 * when never set.
	 */
	private String effectiveDays;// days valid
	private String invalidDays;// days after claiming until valid
	private int receiveAmount;// number claimed
	private int limitCount;// claim limit
	/**
	 * Reads false when never set.
	 */
	private boolean limitGoods;// only for given goods
	private String imduseUrl;// use-now link
	private String description;// description
	private String useNotice;// terms of use
	private String serviceTel;// service phone
	private String merCode;// merchant code
	private String merName;// merchant name
	private String merLogo;// merchant logo
	/**
	 * A list-selection flag rather than coupon data; it starts false and changes only through
	 * setIschoose.
	 */
	private boolean ischoose;// chosen in the list

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAssistantTitle() {
		return assistantTitle;
	}

	public void setAssistantTitle(String assistantTitle) {
		this.assistantTitle = assistantTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoneyLimit() {
		return moneyLimit;
	}

	public void setMoneyLimit(String moneyLimit) {
		this.moneyLimit = moneyLimit;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBecomeEffectiveTime() {
		return becomeEffectiveTime;
	}

	public void setBecomeEffectiveTime(String becomeEffectiveTime) {
		this.becomeEffectiveTime = becomeEffectiveTime;
	}

	public String getLoseEffectiveTime() {
		return loseEffectiveTime;
	}

	public void setLoseEffectiveTime(String loseEffectiveTime) {
		this.loseEffectiveTime = loseEffectiveTime;
	}

	public String getEffectiveDays() {
		return effectiveDays;
	}

	public void setEffectiveDays(String effectiveDays) {
		this.effectiveDays = effectiveDays;
	}

	public String getInvalidDays() {
		return invalidDays;
	}

	public void setInvalidDays(String invalidDays) {
		this.invalidDays = invalidDays;
	}

	public int getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(int receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public boolean isLimitGoods() {
		return limitGoods;
	}

	public void setLimitGoods(boolean limitGoods) {
		this.limitGoods = limitGoods;
	}

	public String getImduseUrl() {
		return imduseUrl;
	}

	public void setImduseUrl(String imduseUrl) {
		this.imduseUrl = imduseUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUseNotice() {
		return useNotice;
	}

	public void setUseNotice(String useNotice) {
		this.useNotice = useNotice;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getMerCode() {
		return merCode;
	}

	public void setMerCode(String merCode) {
		this.merCode = merCode;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getMerLogo() {
		return merLogo;
	}

	public void setMerLogo(String merLogo) {
		this.merLogo = merLogo;
	}

	public boolean isIschoose() {
		return ischoose;
	}

	public void setIschoose(boolean ischoose) {
		this.ischoose = ischoose;
	}
}
