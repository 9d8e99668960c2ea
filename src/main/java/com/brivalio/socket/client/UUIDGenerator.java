package com.brivalio.socket.client;

import java.util.UUID;

public class UUIDGenerator {

	/**
	 * Random UUID as 32 hex digits without dashes.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
