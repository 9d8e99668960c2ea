// Part of the stand-in backend (see Server.java): reads multipart/form-data bodies (image uploads and
// forms sent with files) into the request's parameters and file parts.
package stubserver;

import java.nio.charset.StandardCharsets;

final class Multipart {

	private Multipart() throws Exception {
	}

	static void parse(String contentType, byte[] body, Server.Req r) throws Exception {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			String t = piece.trim();
			if (t.toLowerCase().startsWith("boundary=")) {
				boundary = t.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip CRLF after the boundary
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			} else if (start < body.length && body[start] == '\n') {
				start += 1;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				next = body.length;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int sepLen = 4;
			if (headerEnd < 0 || headerEnd > next) {
				headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				sepLen = 2;
			}
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + sepLen;
			int dataEnd = next;
			// strip the CRLF that precedes the next boundary
			if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			} else if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\n') {
				dataEnd -= 1;
			}
			String name = null, fileName = null, type = null;
			for (String line : headers.split("\r?\n")) {
				String low = line.toLowerCase();
				if (low.startsWith("content-disposition:")) {
					name = attr(line, "name");
					fileName = attr(line, "filename");
				} else if (low.startsWith("content-type:")) {
					type = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			if (name != null) {
				if (fileName != null || (type != null && !type.startsWith("text/"))) {
					r.files.put(name, new Server.Part(name, fileName, type, data));
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next < body.length ? next : -1;
		}
	}

	private static String attr(String line, String key) throws Exception {
		String[] parts = line.split(";");
		for (String p : parts) {
			String t = p.trim();
			if (t.toLowerCase().startsWith(key + "=")) {
				String v = t.substring(key.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) throws Exception {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
