/*
 * Holds one blood-sugar reading and turns a JSON array into a list of readings. A reading has its
 * value, the measurement time, a coarse time period with a point id, and owner and device data.
 * The public parser visits elements in array order and passes each to the private one, which
 * copies only keys that are present and non-null. Setting meTime through setMeTime refreshes the
 * formatted date string, but setDate alone leaves meTime untouched.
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
 * 血糖值
 */
public class BloodSugarBean {

	float BSValue;        //血糖值
	String date;
	private String remarks;
	private String vagueTimeId;	//模糊时间点id
	private String time_period;	//时间段
	private String equipment;
	private String personid;
	private String type;	//类型  1. 血压   2.血糖    3.血氧
	
	long meTime;//测量时间，毫秒值
	
	public BloodSugarBean() {

	}

	/**
	 * Assigns date directly, so meTime stays 0 and the two are not linked; the int value widens to
	 * float, so 6 becomes 6.0.
	 */
	public BloodSugarBean(int BSValue,String date) {
		super();
		this.BSValue = BSValue;
		this.date= date;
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

	public long getMeTime() {
		return meTime;
	}

		/**
		 * Formats the millisecond value as yyyy-MM-dd HH:mm in the default time zone and
		 * overwrites date, so whichever of setDate and setMeTime runs last decides the text.
		 */
		public void setMeTime(long meTime) {
			this.meTime = meTime;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.format(new Date(meTime));
		}
	
	public String getVagueTimeId() {
		return vagueTimeId;
	}

	public void setVagueTimeId(String vagueTimeId) {
		this.vagueTimeId = vagueTimeId;
	}

	public void setBSValue(float bSValue) {
		BSValue = bSValue;
	}

	public float getBSValue() {
		return BSValue;
	}

	public String getTime_period() {
		return time_period;
	}

	public void setTime_period(String time_period) {
		this.time_period = time_period;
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

	public static List<BloodSugarBean> jsonResolve(JSONArray ja) throws JSONException {
		List<BloodSugarBean> list = new ArrayList<BloodSugarBean>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject bpList = ja.getJSONObject(i);
			BloodSugarBean bpBean = jsonResolve(bpList);
			list.add(bpBean);
		}
		return list;

	}
	
	private static BloodSugarBean jsonResolve(JSONObject bpList) throws JSONException {
		BloodSugarBean bpBean = new BloodSugarBean();
		
		//血糖值
		if(!bpList.isNull("bloodsugar")){
			// The JSON number is read as a double and narrowed to float, so a value such as 5.6 is
			// stored as the nearest float, not exactly 5.6.
			float bloodsugar=(float) bpList.getDouble("bloodsugar");
			bpBean.setBSValue(bloodsugar);
		}
		//备注
		if(!bpList.isNull("remarks")){
			String remark=bpList.getString("remarks");
			bpBean.setRemarks(remark);
		}
		//设备
		if(!bpList.isNull("equipment")){
			String equipment=bpList.getString("equipment");
			bpBean.setEquipment(equipment);
		}
		
		//meTime
		if(!bpList.isNull("meTime")){
			long meTime=bpList.getLong("meTime");
			bpBean.setMeTime(meTime);  //单位毫秒值
		}
		//personid
		if(!bpList.isNull("personid")){
			String personid=bpList.getString("personid");
			bpBean.setPersonid(personid);
		}
		//模糊时间段
		if(!bpList.isNull("vagueTime")){
			// The JSON key vagueTime feeds time_period, and the next block maps vagueTimePoint to
			// vagueTimeId; key and field names differ, so keep each pair together when editing.
			String time_period=bpList.getString("vagueTime");
			bpBean.setTime_period(time_period);
		}
		//模糊时间点id
		if(!bpList.isNull("vagueTimePoint")){
			String VagueTimeId=bpList.getString("vagueTimePoint");
			bpBean.setVagueTimeId(VagueTimeId);
		}
		//type
		if(!bpList.isNull("type")){
			String type=bpList.getString("type");
			bpBean.setType(type);
		}
		
		return bpBean;
	}
	
	
}
