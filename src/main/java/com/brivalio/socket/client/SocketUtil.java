package com.brivalio.socket.client;

public class SocketUtil {

	/**
	 * New message id: "m" and a random UUID.
	 */
	public static String createMid() {
		return "m" + UUIDGenerator.getUUID();
	}
}
