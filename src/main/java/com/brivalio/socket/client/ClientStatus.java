/*
 * Lists the connection states that Client moves through, each with a text name and a numeric
 * value.
 */
package com.brivalio.socket.client;

public enum ClientStatus {
	/**
	 * 未开始
	 */
	NONE("none", 0),
	/**
	 * 正在连接
	 */
	CONNECTING("connecting", 1),
	/**
	 * 已连接
	 */
	CONNECTED("connected", 2),
	/**
	 * 接收数据中
	 */
	RECEIVING("receiving", 3),
	/**
	 * 关闭连接
	 */
	CONNECT_CLOSE("connect_close", 4);

	private String name;
	private int value;

	private ClientStatus(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	/**
	 * 根据状态值获取状态枚举，找不到时返回NONE
	 * 
	 * @param value
	 *            状态值
	 */
	public static ClientStatus getTypeByValue(int value) {
		ClientStatus[] statuses = ClientStatus.values();
		for (ClientStatus status : statuses) {
			if (status.getValue() == value) {
				return status;
			}
		}
		return NONE;
	}

}
