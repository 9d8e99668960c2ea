package com.brivalio.socket.client;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-connection reader: collects the bytes read from the channel and cuts them into frames.
 */
public class ReceiveReader {

	private String id;
	private XByteBuffer buffer = new XByteBuffer(1024);
	private long lastAccess = System.currentTimeMillis();

	public ReceiveReader(String id) {
		this.id = id;
	}

	/**
	 * 更新最后一次访问时间
	 */
	public void access() {
		lastAccess = System.currentTimeMillis();
	}

	/**
	 * Appends len bytes; returns the number of complete frames if count is set, else -1.
	 */
	public int readData(byte[] data, int off, int len, boolean count) {
		buffer.append(data, off, len);
		return count ? buffer.countPackages() : -1;
	}

	/**
	 * Appends len bytes from the buffer's position; returns as readData(byte[], ...).
	 */
	public int readData(ByteBuffer data, int len, boolean count) {
		buffer.append(data, len);
		return count ? buffer.countPackages() : -1;
	}

	public boolean hasPackage() {
		return buffer.countPackages() > 0;
	}

	public int count() {
		return buffer.countPackages();
	}

	/**
	 * Takes every complete frame out of the buffer, in arrival order.
	 */
	public ChannelMessage[] execute() {
		List<ChannelMessage> messages = new ArrayList<ChannelMessage>();
		ChannelMessage message;
		while ((message = buffer.extractPackage()) != null) {
			messages.add(message);
		}
		return messages.toArray(new ChannelMessage[messages.size()]);
	}

}
