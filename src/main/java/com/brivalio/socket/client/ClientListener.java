package com.brivalio.socket.client;

import java.nio.channels.SocketChannel;

/**
 * Connection events of Client; the runnable passed with a message is the read worker that
 * decoded it.
 */
public interface ClientListener {

	void receiveMessage(byte[] message, Runnable runnable);

	void receiveMessage(String message, Runnable runnable);

	void onOpen(SocketChannel channel);

	void onClose(SocketChannel channel);

	void onConnecting(SocketChannel channel);

	void onError(String errorMessage);
}
