/*
 * Holds one blood-pressure reading and parses arrays of such readings from JSON. A reading has
 * systolic and diastolic values kept as text, a mean, the measurement time, and owner and device
 * data. The static array parser maps each element in order through the private per-object parser,
 * which copies only present, non-null keys. The millisecond time and its display string meTime2
 * are linked only through setMeTime; meTime2 has no setter of its own.
 */
package com.brivalio.brivalio2c.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureBean {

	private static final long serialVersionUID = 1L;
	
	String sys;                 // 收缩压
	String dia;                 // 舒张压
	int mean;
	String meTime2;                  //时间
	long meTime; 
	String personid;   //user表id
	String equipment;  //设备
	String note;
	String type;	//类型  1. 血压   2.血糖    3.血氧
	
	public BloodPressureBean() {

	}

	/**
	 * Converts the ints to text by string concatenation, so 120 becomes "120"; meTime is assigned
	 * directly, so meTime2 stays null here.
	 */
	public BloodPressureBean(int heightPressure, int lowPressure, long  meTime) {
		super();
		this.sys = heightPressure +"";
		this.dia = lowPressure + "";
		this.meTime = meTime;
	}

	public long getMeTime() {
		return meTime;
	}

	/**
	 * Derives meTime2 as a date-only string (year, month, day, with no hour or minute) in the
	 * device's default time zone.
	 */
	public void setMeTime(long meTime) {
		this.meTime = meTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		meTime2=sdf.format(new Date(meTime));
	}
	
	public String getMeTime2() {
		return meTime2;
	}
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	public int getMean() {
		return mean;
	}

	public void setMean(int mean) {
		this.mean = mean;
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

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getDia() {
		return dia;
	}

	public void setDia(String dia) {
		this.dia = dia;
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

	public static List<BloodPressureBean> jsonResolve(JSONArray ja) throws JSONException {
		List<BloodPressureBean> list = new ArrayList<BloodPressureBean>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject bpList = ja.getJSONObject(i);
			BloodPressureBean bpBean = jsonResolve(bpList);
			list.add(bpBean);
		}
		return list;

	}
	
	private static BloodPressureBean jsonResolve(JSONObject bpList) throws JSONException {
		BloodPressureBean bpBean = new BloodPressureBean();
		
		//高压
		if(!bpList.isNull("sys")){
			String sys=bpList.getString("sys");
			bpBean.setSys(sys);
		}
		//低压
		if(!bpList.isNull("dia")){
			String dia=bpList.getString("dia");
			bpBean.setDia(dia);
		}
		//备注
		if(!bpList.isNull("remarks")){
			// The JSON key is remarks, but the value lands in note, the field that getNote
			// returns.
			String note=bpList.getString("remarks");
			bpBean.setNote(note);
		}
		//mean
		if(!bpList.isNull("mean")){
			// getInt reads mean as a whole number, so a fractional JSON value such as 72.6 is cut
			// to 72 rather than rounded.
			int mean=bpList.getInt("mean");
			bpBean.setMean(mean);
		}
		
		//设备
		if(!bpList.isNull("equipment")){
			String equipment=bpList.getString("equipment");
			bpBean.setEquipment(equipment);
		}
		//personid
		if(!bpList.isNull("personid")){
			String personid=bpList.getString("personid");
			bpBean.setPersonid(personid);
		}
		//meTime
		if(!bpList.isNull("meTime")){
			// Going through setMeTime rather than assigning the field fills meTime2 as well, so
			// the formatted date is ready for display.
			long meTime=bpList.getLong("meTime");
			bpBean.setMeTime(meTime);   
		}
		//type
		if(!bpList.isNull("type")){
			String type=bpList.getString("type");
			bpBean.setType(type);
		}
		
		return bpBean;
	}
	
	
	
	
}
