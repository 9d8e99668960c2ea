/*
 * Holds one blood-oxygen reading and builds lists of readings from a JSON array. A reading has an
 * oxygen value, a pulse rate, a measurement time, and owner and device data. The public
 * jsonResolve walks the array in order and hands each object to the private overload. That
 * overload copies only keys that are present and non-null, so absent keys leave the Java defaults.
 * Setting the millisecond time through setTime also rewrites the display string in date, so the
 * two stay in step only when the time is set that way.
 */
package com.brivalio.brivalio2c.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 血氧
 */
public class BloodOBean {

	private static final long serialVersionUID = 1L;

	float BOValue;         // 氧
	int pulseRateValue;    // 脉率值
	String date;           // 测量时间

	String remarks;
	String equipment;  //设备
	String personid;   //user表id
	long time;    //时间
	private String type;	//类型  1. 血压   2.血糖    3.血氧
	
	public BloodOBean() {

	}

	/**
	 * Sets date directly and leaves time at 0; the int value widens to float, so 97 is kept as
	 * 97.0.
	 */
	public BloodOBean(int BOValue, int pulseRateValue, String date) {
		super();
		this.BOValue = BOValue;
		this.pulseRateValue = pulseRateValue;
		this.date = date;
	}

	public float getBOValue() {
		return BOValue;
	}

	public void setBOValue(float bOValue) {
		BOValue = bOValue;
	}

	public int getPulseRateValue() {
		return pulseRateValue;
	}

	public void setPulseRateValue(int pulseRateValue) {
		this.pulseRateValue = pulseRateValue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Also replaces date with the time formatted as yyyy-MM-dd HH:mm in the device's default time
	 * zone, overwriting any value given earlier to setDate.
	 */
	public void setTime(long time) {
		this.time = time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = sdf.format(new Date(time));
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Output order matches array order and an empty array gives an empty list; an element that is
	 * not an object makes getJSONObject throw JSONException, and the partly built list is
	 * discarded.
	 */
	public static List<BloodOBean> jsonResolve(JSONArray ja) throws JSONException {
		List<BloodOBean> list = new ArrayList<BloodOBean>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject bpList = ja.getJSONObject(i);
			BloodOBean bpBean = jsonResolve(bpList);
			list.add(bpBean);
		}
		return list;

	}
	
	private static BloodOBean jsonResolve(JSONObject bpList) throws JSONException {
		BloodOBean bpBean = new BloodOBean();
		
		//apo2值
		if(!bpList.isNull("apo2")){
			// apo2 is read as text and parsed with Float.valueOf, so a non-numeric value throws
			// NumberFormatException rather than JSONException.
			String apo2=bpList.getString("apo2");
			bpBean.setBOValue(Float.valueOf(apo2));
		}
		//备注
		if(!bpList.isNull("remarks")){
			String remarks=bpList.getString("remarks");
			bpBean.setRemarks(remarks);
		}
		//设备
		if(!bpList.isNull("equipment")){
			String equipment=bpList.getString("equipment");
			bpBean.setEquipment(equipment);
		}
		//时间
		if(!bpList.isNull("meTime")){
			long meTime=bpList.getLong("meTime");
			bpBean.setTime(meTime);   
		}
		//personid
		if(!bpList.isNull("personid")){
			String personid=bpList.getString("personid");
			bpBean.setPersonid(personid);
		}
		//type
		if(!bpList.isNull("type")){
			String type=bpList.getString("type");
			bpBean.setType(type);
		}
		return bpBean;
	}

}
