package com.ralnenix.car.model;

/**
 * An error answer of the server: {code, msg, request}.
 */
public class Error {
	private String code;
	private String msg;
	private String request;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
