package com.brivalio.brivalio2c.bean;

/**
 * An address sent as a chat message, with the path of the map snapshot taken for it.
 */
public class ChatAddress extends AddressBase {

	private static final long serialVersionUID = 1L;
	private String photo;// map snapshot file

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
