package com.brivalio.brivalio2c.chat;

/**
 * Sending state of a message; the value is stored in the chat table.
 */
public enum MessageState {
	/**
	 * 发送中 (a picture or video: uploading)
	 */
	SENDING(0),
	/**
	 * 文件已上传, message not yet acknowledged
	 */
	FILED(1),
	/**
	 * 已送达服务器
	 */
	SENDED(2),
	/**
	 * 发送失败
	 */
	FAIL(3);

	private int value;

	private MessageState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown values read as SENDED.
	 */
	public static MessageState getTypeByValue(int value) {
		for (MessageState state : MessageState.values()) {
			if (state.value == value) {
				return state;
			}
		}
		return SENDED;
	}
}
