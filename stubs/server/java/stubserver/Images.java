// Part of the stand-in backend (see Server.java): generated images (solid PNG squares whose colour follows
// the image key) for every picture URL the answers give, and storage of uploaded images.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

class Images {

	private final Store st;

	Images(Server s) throws Exception {
		this.st = s.store;
		s.route("img/*", this::image);
		s.route("hwimg/store/img", this::upload);
		s.route("upload/store/img", this::upload);
		s.route("hwimg/files/*", this::file);
	}

	/** GET img/<key>.png: a 96x96 PNG in a colour derived from the key. */
	private Object image(Server.Req r) throws IOException {
		String p = Server.norm(r.path);
		String key = p.substring(p.indexOf('/') + 1);
		int dot = key.lastIndexOf('.');
		if (dot > 0) {
			key = key.substring(0, dot);
		}
		int h = key.hashCode();
		int red = 80 + ((h >>> 16) & 0x7f), green = 80 + ((h >>> 8) & 0x7f), blue = 80 + (h & 0x7f);
		return new Server.Raw(200, "image/png", png(96, 96, red, green, blue));
	}

	/** POST an image (multipart or raw body): stored, answered with its URL under every field name. */
	private Object upload(Server.Req r) throws Exception {
		JSONObject jo = new JSONObject();
		String first = null;
		if (!r.files.isEmpty()) {
			for (Server.Part part : r.files.values()) {
				String url = store(part.bytes, part.type, part.fileName);
				jo.put(part.name, url);
				if (first == null) {
					first = url;
				}
			}
		} else if (r.body.length > 0 && r.params.isEmpty()) {
			first = store(r.body, r.headers.getFirst("Content-Type"), null);
		}
		if (first == null) {
			JSONObject f = Server.fail("没有收到图片");
			return f;
		}
		jo.put("success", true);
		jo.put("message", "上传成功");
		jo.put("url", first);
		jo.put("urlartwork", first);
		return jo;
	}

	private String store(byte[] bytes, String type, String fileName) throws Exception {
		String ext = ".png";
		if (fileName != null && fileName.lastIndexOf('.') > 0) {
			ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		} else if (type != null && type.contains("jpeg")) {
			ext = ".jpg";
		} else if (type != null && type.contains("mp4")) {
			ext = ".mp4";
		}
		String name = st.newId() + ext;
		st.uploads.put(name, bytes);
		st.uploadTypes.put(name, type != null && !type.startsWith("multipart") ? type : guessType(ext));
		return Server.IMG + "hwimg/files/" + name;
	}

	private static String guessType(String ext) throws Exception {
		if (ext.equals(".jpg") || ext.equals(".jpeg")) {
			return "image/jpeg";
		}
		if (ext.equals(".png")) {
			return "image/png";
		}
		if (ext.equals(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	/** GET hwimg/files/<name>: what was uploaded. */
	private Object file(Server.Req r) throws Exception {
		String p = Server.norm(r.path);
		String name = p.substring(p.lastIndexOf('/') + 1);
		byte[] b = st.uploads.get(name);
		if (b == null) {
			return new Server.Raw(404, "text/plain", "not found".getBytes());
		}
		return new Server.Raw(200, st.uploadTypes.get(name), b);
	}

	static byte[] png(int w, int h, int red, int green, int blue) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(red);
				raw.write(green);
				raw.write(blue);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(z);
		dos.write(raw.toByteArray());
		dos.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(8); // bit depth
		ihdr.write(2); // RGB
		ihdr.write(0);
		ihdr.write(0);
		ihdr.write(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}
}
