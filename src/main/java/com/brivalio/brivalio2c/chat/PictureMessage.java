package com.brivalio.brivalio2c.chat;

import org.json.JSONObject;

/**
 * Picture: the file part is a small preview, fileUrl the uploaded picture; "pictrueHeight" is
 * added to content once the row has shown it.
 */
public class PictureMessage extends BinaryMessage {
	private static final long serialVersionUID = 1L;

	private int height;

	public PictureMessage() {
		setMessageType(MessageType.PICTURE);
	}

	@Override
	protected void readContent(JSONObject jo) {
		super.readContent(jo);
		height = jo.optInt("pictrueHeight");
	}

	public int getHeight() {
		return height;
	}
}
