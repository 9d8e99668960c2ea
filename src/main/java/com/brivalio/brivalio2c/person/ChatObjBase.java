package com.brivalio.brivalio2c.person;

import com.brivalio.brivalio2c.R;

import java.io.Serializable;

/**
 * Someone or a group one chats with, as listed in the conversation list: last message, its time
 * and the unread count.
 */
public abstract class ChatObjBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	private long time;
	private String message;
	private int noReadMsgNum;
	private ChatObjType type;

	protected ChatObjBase(ChatObjType type) {
		this.type = type;
	}

	/**
	 * Drawable shown when there is no photo.
	 */
	public int getDefaultPhoto() {
		return R.drawable.defaultp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getNoReadMsgNum() {
		return noReadMsgNum;
	}

	public void setNoReadMsgNum(int noReadMsgNum) {
		this.noReadMsgNum = noReadMsgNum;
	}

	public ChatObjType getType() {
		return type;
	}

	public void setType(ChatObjType type) {
		this.type = type;
	}
}
