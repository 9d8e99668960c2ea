package com.brivalio.socket.client;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * One frame of the chat connection. Layout, the same both ways:
 * <pre>
 * 4 bytes  payload length N, big-endian int
 * 1 byte   data type (DataType: 1 text, 2 binary)
 * N bytes  payload (UTF-8 text, or the binary message)
 * </pre>
 */
public class ChannelMessage {

	/**
	 * 包头长度: length + type
	 */
	public static final int HEADER_LENGTH = 5;

	private static final Charset UTF8 = Charset.forName("utf-8");

	private DataType dataType;
	private byte[] content;

	public ChannelMessage(DataType dataType, byte[] content) {
		this.dataType = dataType;
		this.content = content;
	}

	public DataType getDataType() {
		return dataType;
	}

	public byte[] getBytesContent() {
		return content;
	}

	public String getStringContent() {
		return content == null ? null : new String(content, UTF8);
	}

	/**
	 * Frames a text message; the buffer's capacity is the frame length.
	 */
	public static ByteBuffer createPackageMessage(String message) {
		return createPackage(DataType.TEXT, message.getBytes(UTF8));
	}

	/**
	 * Frames a binary message; the buffer's capacity is the frame length.
	 */
	public static ByteBuffer createPackageMessage(byte[] message) {
		return createPackage(DataType.BINARY, message);
	}

	private static ByteBuffer createPackage(DataType type, byte[] payload) {
		byte[] frame = new byte[HEADER_LENGTH + payload.length];
		ByteUtil.toBytes(payload.length, frame, 0);
		frame[4] = type.getValue();
		System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
		return ByteBuffer.wrap(frame);
	}
}
