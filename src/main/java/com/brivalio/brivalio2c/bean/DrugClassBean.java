/*
 * Holds one selectable classification entry (id, name, checked state) plus a store name, with
 * plain accessors.
 */
package com.brivalio.brivalio2c.bean;

public class DrugClassBean {
	String storeName;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Stays 0 when the no-argument constructor is used until setClassifictionId is called.
	 */
	long classifictionId;
	String classificationName;
	boolean checked;//判断是否选中

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Leaves storeName null; set it through setStoreName.
	 */
	public DrugClassBean(long classifictionId, String classificationName,
			boolean checked) {
		super();
		this.classifictionId = classifictionId;
		this.classificationName = classificationName;
		this.checked = checked;
	}

	public DrugClassBean() {
		super();
	}

	public long getClassifictionId() {
		return classifictionId;
	}

	public void setClassifictionId(long classifictionId) {
		this.classifictionId = classifictionId;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}

}
