/*
 * Holds one brand row; with private fields and no setters, its values are fixed at construction.
 * Neither the adapter nor PinyinComparator checks py for null before calling methods on it.
 */
package com.ralnenix.lib;

/**
 * 品牌列表的一项。Brand 以 (品牌名, 标志地址, 拼音首字母, 品牌id) 构造。
 */
public class UserInfo {
	private String name;
	private String logoUrl;
	private String py;
	private String id;

	public UserInfo(String name, String logoUrl, String py, String id) {
		this.name = name;
		this.logoUrl = logoUrl;
		this.py = py;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getPy() {
		return py;
	}

	public String getId() {
		return id;
	}
}
