package com.ralnenix.car.model;

import org.json.JSONArray;

/**
 * A list answer of the server: start, count, total and the targets.
 */
public class Model {
	private String start;
	private String count;
	private String total;
	private JSONArray targets;

	public void setStart(String start) {
		this.start = start;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public JSONArray getTargets() {
		return targets;
	}

	public void setTargets(JSONArray targets) {
		this.targets = targets;
	}
}
