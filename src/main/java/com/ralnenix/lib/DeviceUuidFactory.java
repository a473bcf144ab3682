/*
 * Reads a UUID from the app's private SharedPreferences, or creates a random one and stores it
 * when none is there, so later instances in the same install read back the stored value.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 每次安装一个的设备UUID，第一次生成后保存在应用的SharedPreferences中
 */
public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id";
	protected static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			// A stored value not in UUID form makes fromString throw IllegalArgumentException.
			uuid = UUID.fromString(id);
		} else {
			uuid = UUID.randomUUID();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
