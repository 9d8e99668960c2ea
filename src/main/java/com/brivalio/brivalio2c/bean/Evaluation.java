/*
 * Serializable holder for one store review: a numeric rating, the user name, the creation time
 * text and the service content, with plain getters and setters and a bracketed toString for
 * logging.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;

/**
 * 评论
 * 
 */
public class Evaluation implements Serializable {
	/**
	 * Stored as a double, so fractional ratings are kept as they are.
	 */
	private double store_evaluation;// 评论
	private String userName;// 用户名
	private String createdon;// 创建时间
	private String serviceContent;// 服务内容
	public double getStore_evaluation() {
		return store_evaluation;
	}

	public void setStore_evaluation(double store_evaluation) {
		this.store_evaluation = store_evaluation;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreatedon() {
		return createdon;
	}

	public void setCreatedon(String createdon) {
		this.createdon = createdon;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	@Override
	public String toString() {
		return "[" + "store_evaluation=" + store_evaluation + "," + "userName="
				+ userName + "," + "createdon=" + createdon + "serviceContent="
				+ serviceContent + "]";
	}

}
