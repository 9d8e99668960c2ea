package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt for the message rpMid of type rpMessageType: from the server to the sender, and from a
 * receiver back to the server.
 */
public class ResponseMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	private String rpMid;
	private MessageType rpMessageType;

	public ResponseMessage() {
		setMessageType(MessageType.RESPONSE);
	}

	@Override
	protected void writeJson(JSONObject jo) throws JSONException {
		super.writeJson(jo);
		jo.put("rpMid", rpMid);
		jo.put("rpMessageType", rpMessageType == null ? 0 : rpMessageType.getValue());
	}

	@Override
	protected void readJson(JSONObject jo) throws JSONException {
		super.readJson(jo);
		rpMid = optString(jo, "rpMid");
		rpMessageType = MessageType.getTypeByValue(jo.optInt("rpMessageType"));
	}

	public String getRpMid() {
		return rpMid;
	}

	public void setRpMid(String rpMid) {
		this.rpMid = rpMid;
	}

	public MessageType getRpMessageType() {
		return rpMessageType;
	}

	public void setRpMessageType(MessageType rpMessageType) {
		this.rpMessageType = rpMessageType;
	}
}
