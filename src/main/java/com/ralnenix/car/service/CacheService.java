package com.ralnenix.car.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnenix.car.model.Url;
import com.ralnenix.lib.DataBaseOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the url table of DataBaseOpenHelper. column is a column name of that table;
 * values are passed as parameters. utime is kept as milliseconds since the epoch.
 */
public class CacheService {
	private DataBaseOpenHelper dbHelper;

	public CacheService(Context context) {
		dbHelper = new DataBaseOpenHelper(context);
	}

	/**
	 * Whether a row has the value in the column.
	 */
	public boolean findUrl(String column, String value) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("url", new String[] { "id" }, column + "=?", new String[] { value }, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		db.close();
		return found;
	}

	/**
	 * The first row with the value in the column, or an empty Url (id 0, all else null) when
	 * there is none.
	 */
	public Url findUrlBy(String column, String value) {
		Url url = new Url();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("url", null, column + "=?", new String[] { value }, null, null, "id");
		if (cursor.moveToFirst()) {
			url = toUrl(cursor);
		}
		cursor.close();
		db.close();
		return url;
	}

	/**
	 * Every row with the value in the column, oldest first; empty when there is none.
	 */
	public ArrayList<Url> findUrls(String column, String value) {
		ArrayList<Url> urls = new ArrayList<Url>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("url", null, column + "=?", new String[] { value }, null, null, "id");
		while (cursor.moveToNext()) {
			urls.add(toUrl(cursor));
		}
		cursor.close();
		db.close();
		return urls;
	}

	/**
	 * Inserts a new row; its id comes from the table.
	 */
	public void saveUrl(Url url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("url", null, toValues(url));
		db.close();
	}

	/**
	 * Writes url, data, mime and utime to the row with the Url's id and returns the number of
	 * rows changed: 0 when no row has that id (e.g. the empty Url of findUrlBy).
	 */
	public int updateUrl(Url url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affected = db.update("url", toValues(url), "id=?", new String[] { String.valueOf(url.getId()) });
		db.close();
		return affected;
	}

	/**
	 * An HTTP date (e.g. a Last-Modified value) as the utime text, or null if it cannot be read.
	 */
	public String GMTToString(String gmt) {
		try {
			return String.valueOf(httpDateFormat().parse(gmt).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A utime text as an HTTP date (RFC 1123, GMT), e.g. for If-Modified-Since.
	 */
	public String stringToGMT(String utime) {
		return httpDateFormat().format(new Date(Long.parseLong(utime)));
	}

	private SimpleDateFormat httpDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private Url toUrl(Cursor cursor) {
		Url url = new Url();
		url.setId(cursor.getInt(cursor.getColumnIndex("id")));
		url.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		url.setData(cursor.getString(cursor.getColumnIndex("data")));
		url.setMime(cursor.getString(cursor.getColumnIndex("mime")));
		url.setUtime(cursor.getString(cursor.getColumnIndex("utime")));
		return url;
	}

	private ContentValues toValues(Url url) {
		ContentValues values = new ContentValues();
		values.put("url", url.getUrl());
		values.put("data", url.getData());
		values.put("mime", url.getMime());
		values.put("utime", url.getUtime());
		return values;
	}
}
