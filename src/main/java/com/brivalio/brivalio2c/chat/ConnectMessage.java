/*
 * The message sent first on a connection, naming the user, the kind of user, the device token and
 * the device.
 */
package com.brivalio.brivalio2c.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First message of a connection: who is connecting, as which kind of user, from which device.
 */
public class ConnectMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	private int userType;
	private String deviceToken;
	private String userId;
	private String userName;
	private String device;
	private String timeStamp;

	@Override
	protected void writeJson(JSONObject jo) throws JSONException {
		super.writeJson(jo);
		jo.put("userType", userType);
		jo.put("deviceToken", deviceToken);
		jo.put("userId", userId);
		jo.put("userName", userName);
		jo.put("device", device);
		jo.put("timeStamp", timeStamp);
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
