// Stand-in framing shared by the com.contec.jar meter protocol packages (no such class in the
// meter libraries; the meters are devices, their protocol is replaced by this one). A frame is
// 0xAA, code, length, payload[length], checksum = (code + length + payload bytes) & 0xFF.
// Meters and the app both speak it: pack builds a frame, Reader cuts frames from the bytes read.
package com.contec.jar;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public final class PackFrame {

	public static final int HEAD = 0xAA;

	private PackFrame() {
	}

	/** A complete frame with its checksum. */
	public static byte[] pack(int code, byte... payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) HEAD;
		f[1] = (byte) code;
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		fillChecksum(f);
		return f;
	}

	/** Computes the checksum of a frame and stores it in its last byte. */
	public static void fillChecksum(byte[] f) {
		f[f.length - 1] = checksum(f, 1, f.length - 1);
	}

	private static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += b[i] & 0xFF;
		}
		return (byte) sum;
	}

	/** yy (years after 2000), MM, dd, HH, mm, ss of now. */
	public static byte[] now() {
		Calendar c = Calendar.getInstance();
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND) };
	}

	/** One frame read: its code, payload, and whether the checksum matched. */
	public static final class Frame {
		public final int code;
		public final byte[] payload;
		public final boolean valid;

		Frame(int code, byte[] payload, boolean valid) {
			this.code = code;
			this.payload = payload;
			this.valid = valid;
		}
	}

	/** Collects the bytes of successive reads and cuts complete frames from them. */
	public static final class Reader {
		private byte[] buf = new byte[0];

		public void add(byte[] data, int count) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(buf, 0, buf.length);
			out.write(data, 0, Math.min(count, data.length));
			buf = out.toByteArray();
		}

		/** The next complete frame, or null until more bytes come. Bytes before a head are dropped. */
		public Frame next() {
			int start = 0;
			while (start < buf.length && (buf[start] & 0xFF) != HEAD) {
				start++;
			}
			if (buf.length - start < 4) {
				drop(start);
				return null;
			}
			int len = buf[start + 2] & 0xFF;
			int end = start + 4 + len;
			if (buf.length < end) {
				drop(start);
				return null;
			}
			byte[] payload = new byte[len];
			System.arraycopy(buf, start + 3, payload, 0, len);
			boolean valid = checksum(buf, start + 1, end - 1) == buf[end - 1];
			Frame f = new Frame(buf[start + 1] & 0xFF, payload, valid);
			drop(end);
			return f;
		}

		private void drop(int n) {
			byte[] rest = new byte[buf.length - n];
			System.arraycopy(buf, n, rest, 0, rest.length);
			buf = rest;
		}
	}
}
