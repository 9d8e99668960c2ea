/*
 * Holds a signed-in user's profile on top of PersonBase and moves it between three places: a
 * server JSON object, the private "userinfo" SharedPreferences file, and the static
 * BaseApplication.userBean. JsonResolve builds a bean from JSON. saveUserInfo writes the bean to
 * preferences, publishes it as the current user and broadcasts a login action, and getUserInfo
 * later rebuilds it from the same keys. clearInfo wipes that file except for the last phone
 * number, drops the current user, cancels notifications and broadcasts a logout action. The key
 * names written by saveUserInfo and read by getUserInfo must stay in step.
 */
package com.brivalio.brivalio2c.person;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.activity.LoginActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends PersonBase implements Serializable {
	/**
	 * Changing this constant makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRegisteredTime() {
		return registeredTime;
	}

	public void setRegisteredTime(String registeredTime) {
		this.registeredTime = registeredTime;
	}


	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * These profile fields are package-private, so classes in this package can reach them without
	 * the accessors; the time values are kept as strings and never parsed here.
	 */
	String nickName;
	String birthday;
	String registeredTime;
	String lastLoginTime;
	String token;
	/**
	 * Filled by JsonResolve from the JSON password key; saveUserInfo never stores it.
	 */
	String Password;

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public int getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(int onlineState) {
		this.onlineState = onlineState;
	}

	/**
	 * Neither JsonResolve, saveUserInfo nor getUserInfo touches this field, so it stays 0 until
	 * setOnlineState is called.
	 */
	int onlineState;

	/**
	 * Copies only keys that are present and non-null, so absent keys leave fields at their
	 * defaults; if any getString throws JSONException, the method returns null instead of a partly
	 * filled bean.
	 */
	public static UserBean JsonResolve(JSONObject jo) {
		try {
			UserBean bean = new UserBean();
			if (!jo.isNull("id")) {
				bean.setId(jo.getString("id"));
			}
			//手机号
			if (!jo.isNull("phoneNumber")) {
				// The server's phoneNumber key fills the inherited phone field, and trueName below
				// fills name, so key and field names differ.
				bean.setPhone(jo.getString("phoneNumber"));
			}
			if (!jo.isNull("password")) {
				bean.setPassword(jo.getString("password"));
			}
			//昵称
			if (!jo.isNull("nickName")) {
				bean.setNickName(jo.getString("nickName"));
			}
			//真实姓名
			if (!jo.isNull("trueName")) {
				bean.setName(jo.getString("trueName"));
			}
			if (!jo.isNull("sex")) {
				String sex = jo.getString("sex");
				// Either the literal 男 or "1" gives 1 and anything else gives 0: "1" → 1, "2" → 0,
				// "0" → 0. A missing or null sex key leaves the default untouched.
				if (sex.equals("男")||sex.equals("1")) {
					bean.setSex(1);
				} else {
					bean.setSex(0);
				}
			}
			if (!jo.isNull("birthday")) {
				bean.setBirthday(jo.getString("birthday"));
			}
			if (!jo.isNull("registeredTime")) {
				bean.setRegisteredTime(jo.getString("registeredTime"));
			}
			if (!jo.isNull("lastLoginTime")) {
				bean.setLastLoginTime(jo.getString("lastLoginTime"));
			}
			if (!jo.isNull("token")) {
				bean.setToken(jo.getString("token"));
			}
			if (!jo.isNull("headPicture")) {
				// headPicture fills the inherited photo field.
				bean.setPhoto(jo.getString("headPicture"));
			}


			return bean;
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only after a JSONException, so callers must handle null.
		return null;
	}

	/**
	 * 保存用户信息
	 */
	public boolean saveUserInfo(Context context) {
		// Opens the same private "userinfo" file that getUserInfo and clearInfo use.
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("id", getId());
		edit.putString("phone", getPhone());
		// The password key is removed rather than written, so after this save getUserInfo reads
		// null for the password.
		edit.remove("password");
		edit.putString("nickName", getNickName());
		edit.putString("name", getName());
		edit.putInt("sex", getSex());
		edit.putString("birthday", getBirthday());
		edit.putString("registeredTime", getRegisteredTime());
		edit.putString("lastLoginTime", getLastLoginTime());
		edit.putString("token", getToken());
		edit.putString("photo", getPhoto());
		// commit writes synchronously, so a getUserInfo call right after sees the new values; its
		// boolean result is not checked, and the method returns true either way.
		edit.commit();
		// The instance is published as the current user before the login broadcast, so receivers
		// can already read it from BaseApplication.
		BaseApplication.userBean = this;
		context.sendBroadcast(new Intent("com.brivalio.brivalio2c.APP."
				+ "LoginAction"));

		return true;
	}
	
	/**
	 * 保存用户状态
	 */
	public static boolean saveOnlineState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Writes 0 under the online key regardless of any bean's onlineState; no method here reads
		// that key.
		edit.putInt("online", 0);
		edit.commit();
		return true;
	}

	/**
	 * 获得用户信息
	 */
	public static UserBean getUserInfo(Context context) {
		UserBean user = null;
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// A stored id marks a saved user; without one the method returns null, for example right
		// after clearInfo.
		if (sp != null && sp.getString("id", null) != null) {
			user = new UserBean();
			user.setId(sp.getString("id", null));
			user.setPhone(sp.getString("phone", null));
			user.setPassword(sp.getString("password", null));
			user.setNickName(sp.getString("nickName", null));
			user.setName(sp.getString("name", null));
			// sex defaults to 0 when absent, the same non-male value JsonResolve produces.
			user.setSex(sp.getInt("sex", 0));
			user.setBirthday(sp.getString("birthday", null));
			user.setRegisteredTime(sp.getString("registeredTime", null));
			user.setLastLoginTime(sp.getString("lastLoginTime", null));
			user.setToken(sp.getString("token", null));
			user.setPhoto(sp.getString("photo", null));
		}
		return user;
	}

	public static boolean clearInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		if (sp != null) {
			// The phone is read before clearing because clear erases it; it is then written back
			// under lastPhone, the only key left after logout.
			String phone = sp.getString("phone", null);
			sp.edit().clear().commit();

			sp.edit().putString("lastPhone", phone).commit();

			// Resets the static user and cardnum on BaseApplication and calls its clearActivity.
			BaseApplication.userBean = null;
			BaseApplication.clearActivity();

			BaseApplication.cardnum = null;
			// 清除通知
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			// Only an Activity context opens LoginActivity and finishes itself; other contexts
			// skip navigation but still send the logout broadcast.
			if (Activity.class.isInstance(context)) {
				context.startActivity(new Intent(context, LoginActivity.class));
				((Activity) context).finish();

			}
			context.sendBroadcast(new Intent("com.brivalio.brivalio2c.APP."
					+ "LogoutAction"));
			return true;
		} else {
			return false;
		}
	}

}
