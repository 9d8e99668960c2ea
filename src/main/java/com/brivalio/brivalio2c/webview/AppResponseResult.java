/*
 * Holds the outcome of a native request made from page script and turns it into JSON for sending
 * back. It carries a status, an optional JSON result, an optional message, the callback id it
 * answers and a keep-callback flag. Instances come from the initWithStatus factories, which pass
 * null for any result or message left out. toJsonObject writes statusCode and statusDescription
 * from the status together with message and result, and toJsonString serializes that object.
 */
package com.brivalio.brivalio2c.webview;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResponseResult {
	private String callbackId;
    private AppRequestStatus status;
    private String message;
    public boolean isKeepCallback() {
		return keepCallback;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	/**
	 * Starts false and changes only through setKeepCallback; callers read it with isKeepCallback
	 * alongside the callback id.
	 */
	private boolean keepCallback;
    private JSONObject result;

    public AppResponseResult(AppRequestStatus status,JSONObject result,String message) {
        this.status = status;
        this.result = result;
        this.message = message;
    }

    public static AppResponseResult initWithStatus(AppRequestStatus status){
        return AppResponseResult.initWithStatus(status, null, null);
    }
    
    public static AppResponseResult initWithStatus(AppRequestStatus status,JSONObject result){
        return AppResponseResult.initWithStatus(status, result, null);
    }

    public static AppResponseResult initWithStatus(AppRequestStatus status,JSONObject result,String message){
        return new AppResponseResult(status, result,message);
    }
    
    public JSONObject toJsonObject(){
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("statusCode",status.getCode());
			obj.put("statusDescription",status.getDescripton());
			// With org.json, putting a null value removes the key, so a result built without a
			// message or result produces JSON that has neither key.
			obj.put("message", message);
			obj.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
			setStatus(AppRequestStatus.RESULT_PARSEERROR);
		}
    	return obj;
    }

    public AppRequestStatus getStatus() {
        return status;
    }

    public void setStatus(AppRequestStatus status) {
        this.status = status;
    }
    public String toJsonString(){
    	return toJsonObject().toString();
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
    
}
