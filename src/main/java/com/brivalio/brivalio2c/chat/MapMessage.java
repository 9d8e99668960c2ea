/*
 * A location message whose content carries the file keys plus the address text and coordinates.
 */
package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location: the file part is the map picture.
 */
public class MapMessage extends BinaryMessage {
	private static final long serialVersionUID = 1L;

	private String address;
	private double latitude;
	private double longitude;

	public MapMessage() {
		setMessageType(MessageType.MAP);
	}

	@Override
	protected void putContent(JSONObject jo) throws JSONException {
		super.putContent(jo);
		jo.put("address", address);
		jo.put("latitude", latitude);
		jo.put("longitude", longitude);
	}

	@Override
	protected void readContent(JSONObject jo) {
		super.readContent(jo);
		address = optString(jo, "address");
		// Missing or non-numeric coordinates read as 0, so 0,0 may mean no location was given; a
		// missing address reads null.
		latitude = jo.optDouble("latitude", 0);
		longitude = jo.optDouble("longitude", 0);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
