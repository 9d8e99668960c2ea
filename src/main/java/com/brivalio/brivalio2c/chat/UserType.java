package com.brivalio.brivalio2c.chat;

/**
 * Kind of account a connection belongs to; the id travels in the connect message.
 */
public enum UserType {
	/**
	 * 普通用户 (a customer of this app)
	 */
	NORMAL(1);

	private int id;

	private UserType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
