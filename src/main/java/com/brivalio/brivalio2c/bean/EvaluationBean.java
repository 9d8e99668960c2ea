/*
 * Carries one review as four strings: its text, score, reviewer name and creation time, and is
 * Serializable so it can travel inside a Serializable extra.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;

/**
 * One review of a goods item, pharmacist or store
 * 
 */
public class EvaluationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;// text
	private String score;// score
	private String userName;// reviewer
	private String createdon;// time

	public EvaluationBean() {

	}

	/**
	 * Form for reviews without a score: score stays null, so display code must handle a missing
	 * score.
	 */
	public EvaluationBean(String content, String userName, String createdon) {
		this.content = content;
		this.userName = userName;
		this.createdon = createdon;
	}

	/**
	 * Arguments follow the order content, score, userName, createdon; since all four are strings,
	 * swapping two of them compiles silently.
	 */
	public EvaluationBean(String content, String score, String userName,
			String createdon) {
		this.content = content;
		this.score = score;
		this.userName = userName;
		this.createdon = createdon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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
}
