package com.brivalio.brivalio2c.chat;

import com.brivalio.socket.client.SocketUtil;

/**
 * Heartbeat; the server answers with a receipt of type PING.
 */
public class PingMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	public PingMessage(String userId) {
		setMessageType(MessageType.PING);
		setMid(SocketUtil.createMid());
		setFromUserId(userId);
	}
}
