package com.brivalio.socket.client;

import java.nio.ByteBuffer;

/**
 * Growable byte buffer that collects outgoing bytes or incoming frames (see ChannelMessage for
 * the frame layout).
 */
public class XByteBuffer {

	private byte[] buf;
	private int bufSize;

	public XByteBuffer(int size) {
		buf = new byte[Math.max(size, 16)];
		bufSize = 0;
	}

	/**
	 * Appends len bytes from the buffer's current position.
	 */
	public synchronized void append(ByteBuffer data, int len) {
		ensure(bufSize + len);
		data.get(buf, bufSize, len);
		bufSize += len;
	}

	public synchronized void append(byte[] data, int off, int len) {
		ensure(bufSize + len);
		System.arraycopy(data, off, buf, bufSize, len);
		bufSize += len;
	}

	public synchronized int getLength() {
		return bufSize;
	}

	/**
	 * Copy of the bytes held.
	 */
	public synchronized byte[] getBytes() {
		byte[] b = new byte[bufSize];
		System.arraycopy(buf, 0, b, 0, bufSize);
		return b;
	}

	public synchronized void reset() {
		bufSize = 0;
	}

	/**
	 * Number of complete frames at the start of the buffer; a negative length means the stream is
	 * broken.
	 */
	public synchronized int countPackages() {
		int count = 0;
		int pos = 0;
		while (bufSize - pos >= ChannelMessage.HEADER_LENGTH) {
			int len = ByteUtil.toInt(buf, pos);
			if (len < 0 || DataType.getTypeByValue(buf[pos + 4]) == null) {
				throw new IllegalStateException("Invalid frame header at " + pos);
			}
			if (bufSize - pos - ChannelMessage.HEADER_LENGTH < len) {
				break;
			}
			pos += ChannelMessage.HEADER_LENGTH + len;
			count++;
		}
		return count;
	}

	/**
	 * Removes the first complete frame and returns it, or null when none is complete.
	 */
	public synchronized ChannelMessage extractPackage() {
		if (countPackages() == 0) {
			return null;
		}
		int len = ByteUtil.toInt(buf, 0);
		DataType type = DataType.getTypeByValue(buf[4]);
		byte[] content = ByteUtil.subByteArray(buf, ChannelMessage.HEADER_LENGTH, len);
		int used = ChannelMessage.HEADER_LENGTH + len;
		System.arraycopy(buf, used, buf, 0, bufSize - used);
		bufSize -= used;
		return new ChannelMessage(type, content);
	}

	private void ensure(int size) {
		if (size > buf.length) {
			byte[] nb = new byte[Math.max(size, buf.length * 2)];
			System.arraycopy(buf, 0, nb, 0, bufSize);
			buf = nb;
		}
	}
}
