package com.baidu.location;

/*
 * Stand-in for the location SDK's options (a device SDK that no package registry serves).
 * The coordinate type and priority change nothing here: the stand-in has one frame, and
 * LocationClient always tries GPS before the network.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while the client is started; 0 gives only the first fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
