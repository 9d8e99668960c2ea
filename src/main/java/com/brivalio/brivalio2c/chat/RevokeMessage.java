/*
 * Revoke message: the constructor fixes the type to REVOKE, and the id of the revoked message
 * travels under the key rmid, written by putContent and read back by readContent.
 */
package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Revoke of the message whose mid is rmid.
 */
public class RevokeMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	private String rmid;

	public RevokeMessage() {
		setMessageType(MessageType.REVOKE);
	}

	@Override
	protected void putContent(JSONObject jo) throws JSONException {
		jo.put("rmid", rmid);
	}

	@Override
	protected void readContent(JSONObject jo) {
		rmid = optString(jo, "rmid");
	}

	public String getRmid() {
		return rmid;
	}

	public void setRmid(String rmid) {
		this.rmid = rmid;
	}
}
