/*
 * Static helpers for the app. They cover a network check, a null-or-empty string test, decoding an
 * image file, reading the version name and APK path of the package named by PNAME, an MD5 hex
 * digest of a file, and a recursive byte total for a directory tree. The methods share no mutable
 * state, and each is called on its own.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Lib {
	public static final String PNAME = "com.ralnenix.car";
	/**
	 * Resolved once, when the class loads, from the external storage root with "/car/images"
	 * appended.
	 */
	public static final String IMGDIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/car/images";
	
	/**
	 * Returns true only when an active network exists and reports itself available; with no active
	 * network it returns false.
	 */
	public static Boolean getNetworkInfo(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();  
	    if (info != null && info.isAvailable()) {
	    	return true;	    
	    }else{
	    	return false;	    	
	    }
	}
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decodes the file at the given path; a missing or unreadable file is printed and null is
	 * returned, and content BitmapFactory cannot decode also yields null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitMap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitMap = BitmapFactory.decodeStream(fis); 
			fis.close();
			return bitMap;
		} catch (IOException e) {
			e.printStackTrace();
			return bitMap;
		}
	}
	
	/**
	 * Looks up the package named by PNAME, which need not be the calling context's own package,
	 * and returns its versionName.
	 */
	public static String getVersionCode(Context context){
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(PNAME, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		return pinfo.versionName;		
	}

	/**
	 * Same lookup as getVersionCode, returning the path of that package's installed APK file.
	 */
	public static String getSourceDir(Context context){
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(PNAME, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		return pinfo.applicationInfo.sourceDir.toString();		
	}
	
	/**
	 * Streams the file through MD5 in 1 KB chunks; returns null when the argument is not a regular
	 * file or any exception is thrown.
	 */
	public static String getFileMD5(File file){
		String value = null;
		if(file.isFile()){
			byte[] buffer = new byte[1024];
			int len;
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while((len = in.read(buffer,0,1024)) != -1){
		          digest.update(buffer,0,len);
		        }
				in.close();
				// Signum 1 makes the digest read as a non-negative number, so the hex text never
				// starts with a minus sign; it is padded to all 32 digits.
				BigInteger bigInt = new BigInteger(1,digest.digest());
		        value = String.format("%032x", bigInt);
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		return value;		
	}
	
	/**
	 * Adds up the lengths of all regular files and subdirectory entries below the directory,
	 * recursing into subdirectories; null or a non-directory gives 0.
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.isDirectory())
		 return 0;
		long dirSize = 0;
		// listFiles returns null on an I/O error, and the directory then adds nothing.
		File files[] = file.listFiles();
		if(null != files){
			for (File fileTemp : files) {
				if (fileTemp.isFile())
					dirSize += fileTemp.length();
				else if (fileTemp.isDirectory()) {
					dirSize += fileTemp.length();// 加上目录本身大小
					dirSize += getDirSize(fileTemp); // 递归
				}
			}
		}
		return dirSize;
	}
}
