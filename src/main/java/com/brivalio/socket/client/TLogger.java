package com.brivalio.socket.client;

/**
 * Shared logger of the socket client.
 */
public class TLogger {

	private static final TLogger logger = new TLogger();

	private TLogger() {
	}

	public static TLogger getLogger() {
		return logger;
	}
}
