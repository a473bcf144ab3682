/*
 * Creates and versions the app's SQLite database car.db with two tables. The url table caches
 * response bodies by url string, along with a mime type and an update time; localimg holds local
 * image records. An upgrade drops both tables and recreates them, discarding all cached rows.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "car.db";
	private static String ASSETS_NAME = "car.db";
	private static String DB_PATH = "/data/data/com.ralnenix.car/databases/";
	/**
	 * Raising this value triggers onUpgrade, which wipes url and localimg.
	 */
	private static final int VERSION = 1;
	private Context context;
	private String imgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/car/images";
	 
	public DataBaseOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite gives text affinity to any declared type containing CHAR, so the vachar columns
		// hold text.
		String us="CREATE TABLE url (id integer primary key autoincrement,url vachar(128),data text, mime vachar,utime integer)";
		db.execSQL(us);
		String localimg = "Create table localimg(id integer primary key autoincrement,name vachar(30),kind vachar(10),url vachar(128),bak1 vachar(30),bak2 vachar(30));";
		db.execSQL(localimg);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS url");
		db.execSQL("DROP TABLE IF EXISTS localimg");
		onCreate(db);
		System.out.println("onUpgrade");
	}

}
