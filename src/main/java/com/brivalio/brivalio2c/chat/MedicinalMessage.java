/*
 * A medicine card sent as a chat message: id, name, picture URL and functional text, all kept in
 * content, with no file part.
 */
package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medicine card: id is the goods page URL.
 */
public class MedicinalMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String picUrl;
	private String functional;

	public MedicinalMessage() {
		setMessageType(MessageType.MEDICINAL);
	}

	@Override
	protected void putContent(JSONObject jo) throws JSONException {
		jo.put("id", id);
		jo.put("name", name);
		jo.put("picUrl", picUrl);
		jo.put("functional", functional);
	}

	@Override
	protected void readContent(JSONObject jo) {
		id = optString(jo, "id");
		name = optString(jo, "name");
		picUrl = optString(jo, "picUrl");
		functional = optString(jo, "functional");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getFunctional() {
		return functional;
	}

	public void setFunctional(String functional) {
		this.functional = functional;
	}
}
