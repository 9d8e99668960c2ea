package com.brivalio.brivalio2c.person;

/**
 * A pharmacist (or doctor) of a store, as the screens hand one to the chat and detail pages.
 */
public class PharmacistBean extends PersonBase {
	private static final long serialVersionUID = 1L;

	private String pharmacistStateName;
	private String storeName;

	public String getPharmacistStateName() {
		return pharmacistStateName;
	}

	public String getStoreName() {
		return storeName;
	}
}
