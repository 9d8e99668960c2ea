package com.brivalio.socket.client;

/**
 * Kind of payload a frame carries; the value is the type byte of the frame header.
 */
public enum DataType {
	/**
	 * UTF-8 text (a JSON message)
	 */
	TEXT((byte) 1),
	/**
	 * 二进制 (head length, JSON head, file bytes)
	 */
	BINARY((byte) 2);

	private byte value;

	private DataType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Returns null for an unknown type byte.
	 */
	public static DataType getTypeByValue(byte value) {
		for (DataType type : DataType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
