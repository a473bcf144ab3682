/*
 * Holds the logged-in user's fields as plain strings plus a nested CarBrand. Every field except
 * the brand can only be set; the brand is the only value with a getter.
 */
package com.ralnenix.car.model;

/**
 * The logged-in user as GET /v1/user answers it.
 */
public class User {
	private String id;
	private String nick;
	private String name;
	private String birthday;
	private String phone;
	private String plate;
	private String address;
	private String gender;
	private String fullname;
	private String mobile;
	/**
	 * Stays null until setCarBrand is called, and getCarBrand hands back whatever was stored, so a
	 * reader must allow for null.
	 */
	private CarBrand carBrand;

	public void setId(String id) {
		this.id = id;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public CarBrand getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(CarBrand carBrand) {
		this.carBrand = carBrand;
	}
}
