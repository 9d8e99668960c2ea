/*
 * Describes a doctor listing entry with name, ids, department, counts, online state, distance and
 * type data, and builds such entries from a JSON array. jsonResolve creates one bean per array
 * element in order and copies each key only when it is present and non-null. It also attaches a
 * fresh list of two StoreSupportBean items to every bean, whatever the JSON holds. Counts and
 * distance stay as the strings getString returns, so callers do any numeric parsing themselves.
 */
package com.brivalio.brivalio2c.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统的医生数据类
 */
public class DoctorBean{

	String praiseNumber; // 点赞数
	String sex; // 性别
	String storeName; // 关联药店
	String headPicture; // 头像
	String adeptAt; // 擅长类型
	String department; // 所在部门id
	/**
	 * The spellings empoyeeName and empoyeeid match the JSON keys read in jsonResolve, so renaming
	 * one side means changing the other to match.
	 */
	String empoyeeName; // 医生姓名
	String consultation_number; // 咨询数
	/**
	 * Stays false when the JSON has no online key or holds null there.
	 */
	boolean online; // 上/下线
	String distance; // 距离
	String empoyeeid; // 医生id
	String fansNumber; // 粉丝数
	String doctorType; //医生类型
	String professionalType;  //专业类型
	String doctorTypeValue; //医生类型名称
	String departmentName;	//部门名称
	
	/**
	 * jsonResolve fills this with two fixed entries; a bean made with the default constructor has
	 * null here until setSupports is called.
	 */
	List<StoreSupportBean> supports;
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPraiseNumber() {
		return praiseNumber;
	}
	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getHeadPicture() {
		return headPicture;
	}
	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}
	public String getAdeptAt() {
		return adeptAt;
	}
	public void setAdeptAt(String adeptAt) {
		this.adeptAt = adeptAt;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getEmpoyeeName() {
		return empoyeeName;
	}
	public void setEmpoyeeName(String empoyeeName) {
		this.empoyeeName = empoyeeName;
	}
	public String getConsultation_number() {
		return consultation_number;
	}
	public void setConsultation_number(String consultation_number) {
		this.consultation_number = consultation_number;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getEmpoyeeid() {
		return empoyeeid;
	}
	public void setEmpoyeeid(String empoyeeid) {
		this.empoyeeid = empoyeeid;
	}
	public String getFansNumber() {
		return fansNumber;
	}
	public void setFansNumber(String fansNumber) {
		this.fansNumber = fansNumber;
	}

	public String getDoctorTypeValue() {
		return doctorTypeValue;
	}
	public void setDoctorTypeValue(String doctorTypeValue) {
		this.doctorTypeValue = doctorTypeValue;
	}
	public String getDoctorType() {
		return doctorType;
	}
	public void setDoctorType(String doctorType) {
		this.doctorType = doctorType;
	}
	
	public String getProfessionalType() {
		return professionalType;
	}
	public void setProfessionalType(String professionalType) {
		this.professionalType = professionalType;
	}
	public List<StoreSupportBean> getSupports() {
		return supports;
	}
	public void setSupports(List<StoreSupportBean> supports) {
		this.supports = supports;
	}
	
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	/**
	 * An empty array returns an empty list; any element that is not an object makes the call throw
	 * JSONException, and the beans already built are discarded.
	 */
	public static List<DoctorBean> jsonResolve(JSONArray ja) throws JSONException {
		List<DoctorBean> beanlist = new ArrayList<DoctorBean>();
		for (int i = 0; i < ja.length(); i++) {
			DoctorBean bean = new DoctorBean();
			JSONObject jo = ja.getJSONObject(i);
			//性别
			if(!jo.isNull("sex")){
				String sex=jo.getString("sex");
				bean.setSex(sex);
			}
			//点赞数
			if(!jo.isNull("praiseNumber")){
				String praiseNumber=jo.getString("praiseNumber");
				bean.setPraiseNumber(praiseNumber);
			}
			//关联药店
			if(!jo.isNull("storeName")){
				String storeName=jo.getString("storeName");
				bean.setStoreName(storeName);
			}
			//头像
			if(!jo.isNull("headPicture")){
				String headPicture=jo.getString("headPicture");
				bean.setHeadPicture(headPicture);
			}
			//擅长类型
			if(!jo.isNull("adeptAt")){
				String adeptAt=jo.getString("adeptAt");
				bean.setAdeptAt(adeptAt);
			}
			//所在部门id
			if(!jo.isNull("department")){
				String department=jo.getString("department");
				bean.setDepartment(department);
			}
			//部门名称
			if(!jo.isNull("departmentName")){
				String departmentName=jo.getString("departmentName");
				bean.setDepartmentName(departmentName);
			}
			//动态添加两个item
			List<StoreSupportBean> ssblist = new ArrayList<StoreSupportBean>();
			// The loop runs exactly twice. When j is 0 it adds the consultation text with #63C434
			// and 询, and when j is 1 the appointment text with #F9A822 and 挂, so the list order is
			// fixed.
			for(int j=0;j<2;j++){
				if(j==0){
					// The null arguments and the repeated text are passed as they are; what each
					// position means is set by the StoreSupportBean constructor.
					StoreSupportBean ssb = new StoreSupportBean(null,null,"免費在线咨询",null,"免費在线咨询","#63C434","询");
					ssblist.add(ssb);
				}else{
					StoreSupportBean ssb = new StoreSupportBean(null,null,"门诊预约挂号   ￥5",null,"门诊预约挂号   ￥5","#F9A822","挂");
					ssblist.add(ssb);
				}
			}
			bean.setSupports(ssblist);
			//医生名称
			if(!jo.isNull("empoyeeName")){
				String empoyeeName=jo.getString("empoyeeName");
				bean.setEmpoyeeName(empoyeeName);
			}
			//咨询数
			if(!jo.isNull("consultation_number")){
				String consultation_number=jo.getString("consultation_number");
				bean.setConsultation_number(consultation_number);
			}
			//上/下线
			if(!jo.isNull("online")){
				// getBoolean accepts a JSON boolean or the strings true and false; any other value
				// throws JSONException.
				boolean online=jo.getBoolean("online");
				bean.setOnline(online);
			}
			//距离
			if(!jo.isNull("distance")){
				// distance is copied as text with no unit conversion or formatting.
				String distance=jo.getString("distance");
				bean.setDistance(distance);
			}
			//医生id
			if(!jo.isNull("empoyeeid")){
				String empoyeeid=jo.getString("empoyeeid");
				bean.setEmpoyeeid(empoyeeid);
			}
			//粉丝数
			if(!jo.isNull("fansNumber")){
				String fansNumber=jo.getString("fansNumber");
				bean.setFansNumber(fansNumber);
			}
			//职级
			if(!jo.isNull("doctorTypeValue")){
				String doctorTypeValue=jo.getString("doctorTypeValue");
				bean.setDoctorTypeValue(doctorTypeValue);
			}
			//医生类型
			if(!jo.isNull("doctorType")){
				String doctorType=jo.getString("doctorType");
				bean.setDoctorType(doctorType);
			}
			//专业类型
			if(!jo.isNull("professionalType")){
				String professionalType=jo.getString("professionalType");
				bean.setProfessionalType(professionalType);
			}
			beanlist.add(bean);
		}
		return beanlist;
		
	}
}
