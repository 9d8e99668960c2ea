package com.brivalio.brivalio2c.pharmacistlist;

/**
 * One pharmacist of the nearby pharmacist list (employee/querysPharmacis).
 */
public class PharmacistEntity {
	private int empoyeeid;// pharmacist id
	private String empoyeeName;// name
	private String sex;// sex
	private String headPicture;// portrait
	private String storeName;// store
	private String distance;// distance
	private String praiseNumber;// likes
	private String fansNumber;// followers
	private String consultation_number;// consultations
	private String practiceQualification;// qualification, "执" for licensed
	private String professionalType;// western or Chinese medicine, "" when not sent
	private String online;// "true" when online

	public int getEmpoyeeid() {
		return empoyeeid;
	}

	public void setEmpoyeeid(int empoyeeid) {
		this.empoyeeid = empoyeeid;
	}

	public String getEmpoyeeName() {
		return empoyeeName;
	}

	public void setEmpoyeeName(String empoyeeName) {
		this.empoyeeName = empoyeeName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public void setFansNumber(String fansNumber) {
		this.fansNumber = fansNumber;
	}

	public String getConsultation_number() {
		return consultation_number;
	}

	public void setConsultation_number(String consultation_number) {
		this.consultation_number = consultation_number;
	}

	public String getPracticeQualification() {
		return practiceQualification;
	}

	public void setPracticeQualification(String practiceQualification) {
		this.practiceQualification = practiceQualification;
	}

	public String getProfessionalType() {
		return professionalType;
	}

	public void setProfessionalType(String professionalType) {
		this.professionalType = professionalType;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
