package com.brivalio.brivalio2c.chat;

/**
 * Message kinds; the value is what travels in "messageType" and is stored in the chat table.
 */
public enum MessageType {
	TEXT(1, "文本"),
	AUDIO(2, "语音"),
	PICTURE(3, "图片"),
	MEDICINAL(4, "药品"),
	MAP(5, "位置"),
	VIDEO(6, "视频"),
	REVOKE(7, "撤回"),
	/**
	 * 回执
	 */
	RESPONSE(8, "回执"),
	PING(9, "心跳"),
	CONNECT(10, "连接"),
	/**
	 * 被踢下线
	 */
	PUSHOUT(11, "下线通知"),
	GROUPINFORM(12, "群通知"),
	ORDER(13, "订单");

	private int value;
	private String showName;

	private MessageType(int value, String showName) {
		this.value = value;
		this.showName = showName;
	}

	public int getValue() {
		return value;
	}

	public String getShowName() {
		return showName;
	}

	/**
	 * Returns null for an unknown value.
	 */
	public static MessageType getTypeByValue(int value) {
		for (MessageType type : MessageType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
