package com.ralnenix.car.model;

/**
 * One row of the url table: a cached response (data) under its key (url), or an image path with
 * its mime type and last-modified time (utime).
 */
public class Url {
	private int id;
	private String url;
	private String data;
	private String mime;
	private String utime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getUtime() {
		return utime;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}
}
