package com.brivalio.brivalio2c.chat;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message sent with a file part. On the wire: 4-byte head length, the JSON head (toJsonStr),
 * then binaryContent (see ClientWorker.createBinaryMessage). The file's local path, its URL on
 * the upload server and its type live in content.
 */
public class BinaryMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	private byte[] binaryContent;
	private String fileCachePath;
	private String fileUrl;
	private String fileTypeName;

	/**
	 * Message of the head's type with the file bytes; null if the head is no message.
	 */
	public static BinaryMessage init(byte[] headBytes, byte[] fileBytes) {
		MessageBase mb = MessageBase.getNewInstance().initFromJsonStr(new String(headBytes, Charset.forName("utf-8")));
		if (!(mb instanceof BinaryMessage)) {
			return null;
		}
		BinaryMessage message = (BinaryMessage) mb;
		message.setBinaryContent(fileBytes);
		return message;
	}

	@Override
	protected void putContent(JSONObject jo) throws JSONException {
		jo.put("fileCachePath", fileCachePath);
		jo.put("fileUrl", fileUrl);
		jo.put("fileTypeName", fileTypeName);
	}

	@Override
	protected void readContent(JSONObject jo) {
		fileCachePath = optString(jo, "fileCachePath");
		fileUrl = optString(jo, "fileUrl");
		fileTypeName = optString(jo, "fileTypeName");
	}

	public byte[] getBinaryContent() {
		return binaryContent;
	}

	public void setBinaryContent(byte[] binaryContent) {
		this.binaryContent = binaryContent;
	}

	public String getFileCachePath() {
		return fileCachePath;
	}

	public void setFileCachePath(String fileCachePath) {
		this.fileCachePath = fileCachePath;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileTypeName() {
		return fileTypeName;
	}

	public void setFileTypeName(String fileTypeName) {
		this.fileTypeName = fileTypeName;
	}
}
