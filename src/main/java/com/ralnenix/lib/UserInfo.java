package com.ralnenix.lib;

/**
 * 品牌列表的一项。Brand 以 (品牌名, 标志地址, 拼音首字母, 品牌id) 构造，
 * 标志地址由 getPhoneNum 取得。
 */
public class UserInfo {
	private String userName;
	private String phoneNum;
	private String py;
	private String id;

	public UserInfo(String userName, String phoneNum, String py, String id) {
		this.userName = userName;
		this.phoneNum = phoneNum;
		this.py = py;
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPy() {
		return py;
	}

	public String getId() {
		return id;
	}
}
