package com.brivalio.brivalio2c.person;

import com.brivalio.brivalio2c.R;

/**
 * A person one chats with. sex: 1 man, 0 woman.
 */
public class PersonBase extends ChatObjBase {
	private static final long serialVersionUID = 1L;

	private String phone;
	private int sex;

	public PersonBase() {
		super(ChatObjType.USER);
	}

	@Override
	public int getDefaultPhoto() {
		return sex == 0 ? R.drawable.women : R.drawable.man;
	}

	public String getSexName() {
		return sex == 1 ? "男" : "女";
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
