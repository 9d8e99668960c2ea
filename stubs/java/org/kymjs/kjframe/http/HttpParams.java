// Stand-in for the KJFrame library's HttpParams: request parameters (text values and files),
// written by KJHttp as a query string, a url-encoded form or a multipart body.
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class HttpParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final String boundary = "----KJHttp" + UUID.randomUUID().toString().replace("-", "");

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, int value) {
		urlParams.put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	public boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/** The text parameters as key=value&... (UTF-8 url-encoded); null values are sent empty. */
	public String encodeUrlParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public String getContentType() {
		return hasFiles() ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Writes the POST body matching getContentType. */
	public void writeTo(OutputStream out) throws IOException {
		if (!hasFiles()) {
			out.write(encodeUrlParams().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			writeText(out, "--" + boundary + "\r\n");
			writeText(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
			writeText(out, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File f = e.getValue();
			writeText(out, "--" + boundary + "\r\n");
			writeText(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ f.getName() + "\"\r\n");
			writeText(out, "Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			writeText(out, "\r\n");
		}
		writeText(out, "--" + boundary + "--\r\n");
	}

	private static void writeText(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
