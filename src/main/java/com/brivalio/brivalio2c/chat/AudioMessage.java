/*
 * A voice message that adds the recording length and a played flag to the file keys in its
 * content.
 */
package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice: the file part is the recording; "isRead" is added to content once it is played.
 */
public class AudioMessage extends BinaryMessage {
	private static final long serialVersionUID = 1L;

	private int recordTime;
	private boolean isRead;

	/**
	 * Setting AUDIO here lets createByType(AUDIO) return a correctly typed message without further
	 * calls.
	 */
	public AudioMessage() {
		setMessageType(MessageType.AUDIO);
	}

	@Override
	protected void putContent(JSONObject jo) throws JSONException {
		super.putContent(jo);
		jo.put("recordTime", recordTime);
	}

	@Override
	protected void readContent(JSONObject jo) {
		super.readContent(jo);
		// Missing keys give 0 and false.
		recordTime = jo.optInt("recordTime");
		isRead = jo.optBoolean("isRead");
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

	public boolean isRead() {
		return isRead;
	}
}
