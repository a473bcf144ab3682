/*
 * Loads config.properties once, when the class is first used, and returns its string values by
 * key. readServiceUrl returns the "address" entry, which the item views put in front of their
 * image paths.
 */
package com.ralnenix.car.show;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置属性管理器
 */
public class PropertyManager {

	/** 属性 */
	private static Properties pro = new Properties();
	static {
		try {
			InputStream in = PropertyManager.class
					.getResourceAsStream("/assets/config.properties");
			try {
				pro.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取消息 */
	public static String getMessage(String key) {
		// Returns null for a key that is not present.
		return (String) pro.get(key);
	}
	
	/**
	 * 读取服务地址
	 */
	public static String readServiceUrl(){
		// getMessage returns null for a missing key without throwing, so a missing address yields
		// null rather than this starting value.
		String serviceurl="";
		try {
			serviceurl = PropertyManager.getMessage("address");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceurl;
	}

	public static void main(String[] args) {

	}

}
