/*
 * Saves one centre address to the private preferences file centreAddress and rebuilds it later,
 * with a timestamp of when it was stored. getCentreAddress returns an object only once cityName
 * has been written. Only saveCentreAddress writes cityName, and only when TextUtils.notEmpty
 * accepts the city name.
 */
package com.brivalio.brivalio2c.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivalio.brivalio2c.util.TextUtils;

/**
 * 中心地址模型类
 */
public class CentreAddress extends AddressBase {
	
	private static final long serialVersionUID = 1L;
	private long date;				//获取地址的时间
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	
	/**
	 * 将中心地址对象保存到本地
	 * @param context
	 * @return
	 */
	public boolean saveCentreAddress(Context context){
		boolean isTrue = false;
		SharedPreferences sp = context.getSharedPreferences("centreAddress", Context.MODE_PRIVATE);
		if(TextUtils.notEmpty(this.getCityName())){
			// The stored date is the current clock time, not this object's date field; latitude
			// and longitude are written as text and parsed back with Double.valueOf on load.
			sp.edit().putString("latitude", ""+this.getLatitude())
			.putString("longitude", ""+this.getLongitude())
			.putString("name", this.getName())
			.putString("cityName", this.getCityName())
			.putString("district", this.getDistrict())
			.putString("address", this.getAddress())
			.putLong("date", System.currentTimeMillis())
			.putString("cityCode", this.getCityCode())
			.commit();
			isTrue = true;
		}
		return isTrue;
	}
	
	/**
	 * 保存城市id到本地
	 * @param context
	 * @return
	 */
	public boolean saveCityId(Context context){
		boolean isTrue = false;
		SharedPreferences sp = context.getSharedPreferences("centreAddress", Context.MODE_PRIVATE);
		if(sp != null){
			// Writes only cityCode, so this alone never makes getCentreAddress return an object;
			// the result reflects the null check, not the return value of commit.
			sp.edit().putString("cityCode", this.getCityCode())
			.commit();
			isTrue = true;
		}
		return isTrue;
	}
	
	/**
	 * 从本地获取中心地址对象
	 * @param context
	 * @return
	 */
	public static CentreAddress getCentreAddress(Context context){
		CentreAddress ca = null;
		SharedPreferences sp = context.getSharedPreferences("centreAddress", Context.MODE_PRIVATE);
		if(sp != null && sp.contains("cityName")){
			ca = new CentreAddress();
			// Relies on latitude and longitude having been saved together with cityName; if either
			// is missing, null reaches Double.valueOf, which throws.
			ca.setLatitude(Double.valueOf(sp.getString("latitude",null)));
			ca.setLongitude(Double.valueOf(sp.getString("longitude",null)));
			ca.setCityCode(sp.getString("cityCode", null));
			ca.setCityName(sp.getString("cityName", null));
			ca.setAddress(sp.getString("address",null));
			ca.setName(sp.getString("name",null));
			ca.setDistrict(sp.getString("district",null));
			ca.setDate(sp.getLong("date",0));
		}
		return ca;
	}

}
