package com.brivalio.brivalio2c.bean;

import java.io.Serializable;

/**
 * Base of the addresses (centre, receiving, chat): place name, city, district, street address
 * and coordinates. Passed between screens under the "AddressBase" extra.
 */
public class AddressBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;// place name
	private String cityCode;// city code
	private String cityName;// city name
	private String district;// district
	private String address;// street address
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * A centre address holding a copy of this address's fields.
	 */
	public CentreAddress toCentreAddress() {
		return copyTo(new CentreAddress());
	}

	/**
	 * A chat address holding a copy of this address's fields.
	 */
	public ChatAddress toChatAddress() {
		return copyTo(new ChatAddress());
	}

	private <T extends AddressBase> T copyTo(T to) {
		to.setName(name);
		to.setCityCode(cityCode);
		to.setCityName(cityName);
		to.setDistrict(district);
		to.setAddress(address);
		to.setLatitude(latitude);
		to.setLongitude(longitude);
		return to;
	}
}
