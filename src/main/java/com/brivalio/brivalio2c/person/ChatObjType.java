package com.brivalio.brivalio2c.person;

/**
 * Kind of conversation partner; the value is stored with each conversation and message.
 */
public enum ChatObjType {
	/**
	 * 单聊
	 */
	USER(1),
	/**
	 * 群聊
	 */
	GROUP(2);

	private int value;

	private ChatObjType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown values read as USER.
	 */
	public static ChatObjType getTypeByValue(int value) {
		for (ChatObjType type : ChatObjType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return USER;
	}
}
