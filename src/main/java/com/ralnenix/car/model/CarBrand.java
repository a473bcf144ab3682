package com.ralnenix.car.model;

/**
 * The car brand of a user.
 */
public class CarBrand {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
