/*
 * Moves user account data between server JSON, the private "userinfo" preferences file and the
 * in-memory BaseApplication.userBean, and performs logout. JsonResolve builds a bean from a server
 * reply; saveUserInfo writes it to the file, publishes it app-wide and broadcasts a login action.
 * getUserInfo reads it back and treats a stored "id" as the sign of a logged-in user. clearInfo
 * wipes the file except for the last phone number, resets app-wide state and notifications, and
 * broadcasts a logout action.
 */
package com.brivalio.brivalio2c.bean;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.activity.LoginActivity;
import com.brivalio.brivalio2c.person.Userbase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends Userbase implements Serializable{
	private static final long serialVersionUID = 1L;
	

	
	//更新实体信息
	public static UserBean JsonResolve(JSONObject jo){
		UserBean bean=null;
		try{
			// Each key is copied only when present and non-null, so missing keys keep the Userbase
			// defaults; server keys differ from stored ones (phoneNumber becomes phone, trueName
			// name, headPicture photo).
			bean=new UserBean();
			if(!jo.isNull("id"))
				bean.setId(jo.getString("id"));
			if(!jo.isNull("phoneNumber"))
				bean.setPhone(jo.getString("phoneNumber"));
			if(!jo.isNull("password"))	
				bean.setPassword(jo.getString("password"));
			if(!jo.isNull("nickName"))
				bean.setNickName(jo.getString("nickName"));
			if(!jo.isNull("trueName"))
				bean.setName(jo.getString("trueName"));	
			// "男" or "1" gives 1; any other present value, such as "女" or "2", gives 0.
			if(!jo.isNull("sex")){
				String sex = jo.getString("sex");
				if(sex.equals("男") || sex.equals("1")){
					bean.setSex(1);
				}else{
					bean.setSex(0);
				}
			}
			if(!jo.isNull("birthday"))
				bean.setBirthday(jo.getString("birthday"));
			if(!jo.isNull("registeredTime"))
				bean.setRegisteredTime(jo.getString("registeredTime"));
			if(!jo.isNull("lastLoginTime"))
				bean.setLastLoginTime(jo.getString("lastLoginTime"));
			if(!jo.isNull("token"))
				bean.setToken(jo.getString("token"));
			if(!jo.isNull("headPicture"))
				bean.setPhoto(jo.getString("headPicture"));
			
		}catch(JSONException e){
			// Returns null rather than a partly filled bean if any read fails.
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 存储用户基本信息
	 * @param context
	 * @return
	 */
	public boolean saveUserInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("id", getId());
		edit.putString("phone", getPhone());
		// The password is dropped from the file, so getUserInfo returns a null password after a
		// save.
		edit.remove("password");
		edit.putString("nickName", getNickName());
		edit.putString("name", getName());
		edit.putInt("sex", getSex());
		edit.putString("birthday", getBirthday());
		edit.putString("registeredTime", getRegisteredTime());
		edit.putString("lastLoginTime", getLastLoginTime());
		edit.putString("token", getToken());
		edit.putString("photo", getPhoto());
		// commit writes synchronously, so the file is already updated when the login broadcast
		// reaches receivers that read it.
		edit.commit();
		
		BaseApplication.userBean = this;
		
		context.sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.LoginAction"));
		
		return true;
	}
	
	/**
	 * 修改用户在线状态--保存到配置文件
	 * @param context
	 * @return
	 */
	public static boolean saveOnlineState(Context context){
		// Always stores online as 0 and returns true.
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("online", 0);
		edit.commit();
		return true;
	}
	
	/**
	 * 获取用户基本信息
	 * @return
	 */
	public static UserBean getUserInfo(Context context){
		UserBean ub = null;
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// A stored "id" is the logged-in test; without it the method returns null.
		if(sp != null && sp.getString("id", null) != null){
			ub = new UserBean();
			ub.setId(sp.getString("id", null));
			ub.setPhone(sp.getString("phone", null));
			ub.setPassword(sp.getString("password", null));
			ub.setNickName(sp.getString("nickName", null));
			ub.setName(sp.getString("name", null));
			ub.setSex(sp.getInt("sex", 0));
			ub.setBirthday(sp.getString("birthday", null));
			ub.setRegisteredTime(sp.getString("registeredTime", null));
			ub.setLastLoginTime(sp.getString("lastLoginTime", null));
			ub.setToken(sp.getString("token", null));
			ub.setPhoto(sp.getString("photo", null));
		}
		return ub;
	}
	
	/**
	 * Always returns a bean; its phone comes from "lastPhone", which clearInfo keeps, and both
	 * fields may be null.
	 */
	public static UserBean getLastUserInfo(Context context){
		UserBean ub = null;
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		ub = new UserBean();
		ub.setPhone(sp.getString("lastPhone", null));
		ub.setPassword(sp.getString("lastPassword", null));
		return ub;
	}

	/**
	 * 清空存储的UserBean
	 * @param context
	 * @return
	 */
	public static boolean clearInfo(Context context){
		// Order matters: the phone is read before clear() wipes the file, then written back as
		// "lastPhone".
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if(sp != null){
			// 存储最后一次登录成功的手机号
			String phone = sp.getString("phone", null);
			
			// 清除配置文件所有数据
			sp.edit().clear().commit();
			
			// 重新写入最后一次登录成功的手机号
			sp.edit()
				.putString("lastPhone", phone)
				.commit();
			
			// 内存中清除用户信息
			BaseApplication.userBean = null;
			
			// 清除所有Activity
        	BaseApplication.clearActivity();
        	
        	// 清除患者卡号信息
        	BaseApplication.cardnum = null;
        	
        	// 清除所有推送
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nm.cancelAll();
        	
			// 执行通用退出逻辑
			if(Activity.class.isInstance(context)){
				// Navigation to the login screen happens only when called from an Activity; other
				// contexts just get state cleared and the broadcast.
				context.startActivity(new Intent(context, LoginActivity.class));
				((Activity)context).finish();
			}
			
			// Sent last, after all stored and in-memory user state is gone.
			context.sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.LogoutAction"));
			return true;
		}else{
			return false;
		}
		
	}
	
}
