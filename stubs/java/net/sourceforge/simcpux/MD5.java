// Stand-in for the WeChat pay sample's MD5 helper (net.sourceforge.simcpux): the MD5 digest of
// bytes as 32 lowercase hex digits.
package net.sourceforge.simcpux;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

	private MD5() {
	}

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
