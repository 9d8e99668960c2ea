package com.brivalio.socket.client;

/**
 * Big-endian int conversion and array slicing.
 */
public class ByteUtil {

	/**
	 * Reads 4 bytes at offset as a big-endian int.
	 */
	public static int toInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	/**
	 * Writes value as 4 big-endian bytes into dest at offset.
	 */
	public static void toBytes(int value, byte[] dest, int offset) {
		dest[offset] = (byte) (value >>> 24);
		dest[offset + 1] = (byte) (value >>> 16);
		dest[offset + 2] = (byte) (value >>> 8);
		dest[offset + 3] = (byte) value;
	}

	/**
	 * Copies length bytes starting at start.
	 */
	public static byte[] subByteArray(byte[] bytes, int start, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, start, result, 0, length);
		return result;
	}
}
