/*
 * Checks that the database helper creates the url and localimg tables with generated ids, and that
 * an upgrade from 1 to 2 leaves both tables present and empty.
 */
package com.ralnenix.lib;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnenix.car.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseOpenHelperTest {

	@Test
	public void createsTheUrlAndLocalimgTablesAndAnUpgradeMakesThemAgain() throws Exception {
		DataBaseOpenHelper helper = new DataBaseOpenHelper(Stand.app());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into url (url, data, mime, utime) values (?, ?, ?, ?)", new Object[] { "u", "d", "m", 5 });
		db.execSQL("insert into localimg (name, kind, url, bak1, bak2) values (?, ?, ?, ?, ?)", new Object[] { "n", "k", "u", "", "" });
		// Joins the two single rows on url. On fresh tables both ids come out as 1, and utime
		// reads back as 5.
		Cursor c = db.rawQuery("select u.id, u.utime, l.id from url u, localimg l where u.url = l.url", null);
		c.moveToFirst();
		assertEquals("1 5 1", c.getInt(0) + " " + c.getLong(1) + " " + c.getInt(2));
		c.close();
		helper.onUpgrade(db, 1, 2);
		// The query fails if either table is missing after the upgrade, so a count of 0 proves
		// both exist and are empty.
		c = db.rawQuery("select (select count(*) from url) + (select count(*) from localimg)", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}
}
