/*
 * Exercises Saved_photo_DB on a bare activity: row order, rows awaiting sync, marking a row synced
 * with a pid, cleanup of deletions, de-duplication and time-range queries. The DB is opened in
 * @Before and its cursor and DB closed in @After. Every query leaves its result in the shared
 * cursor field, which count() reads and then closes.
 */
package com.bravolio.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Activity activity;
	private Saved_photo_DB photos;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		photos = new Saved_photo_DB();
		photos.openDB(activity);
	}

	@After
	public void close() {
		photos.closeCursor();
		photos.closeDB();
	}

	private int count() {
		int n = photos.cursor.getCount();
		photos.closeCursor();
		return n;
	}

	@Test
	public void photoTableKeepsSyncStateAndCleansOnlySyncedDeletions() {
		photos.insertData("/big/aaa.png", "/small/aaa.png", 1000000L, false, "op_add", 0, "");
		photos.insertData("/big/bbb.png", "/small/bbb.png", 3000000L, true, "op_add", 7, "http://x/bbb.png");
		photos.insertData("/big/ccc.png", "/small/ccc.png", 2000000L, false, "op_add", 0, "");

		photos.query();
		Cursor c = photos.cursor;
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// query orders rows newest first by time: bbb at 3000000 comes first and aaa at 1000000
		// last. The uid column holds the file's base name.
		assertEquals("bbb", c.getString(c.getColumnIndex("uid")));
		c.moveToLast();
		assertEquals("aaa", c.getString(c.getColumnIndex("uid")));
		photos.closeCursor();

		photos.queryForSyn();
		c = photos.cursor;
		// Only the two rows inserted with false await sync; bbb was inserted already synced.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		int id = c.getInt(c.getColumnIndex("_id"));
		photos.closeCursor();
		// Giving the first unsynced row pid 42 takes it off the sync list, leaving 1, and makes it
		// findable by that pid.
		photos.update(id, 42);
		photos.queryForSyn();
		assertEquals(1, count());
		photos.queryByPid(42);
		assertEquals(1, count());

		// Marked for deletion: the synchronised one goes, the unsynchronised one stays.
		photos.updateData(42, true, "op_delete");
		photos.updateData(0, false, "op_delete");
		// Of the two rows marked op_delete, only the synced pid 42 row goes, so 2 of the 3 rows
		// remain.
		photos.cleanData();
		photos.queryByPid(42);
		assertEquals(0, count());
		photos.query();
		assertEquals(2, count());
	}

	@Test
	public void theSamePhotoAtTheSameTimeIsStoredOnce() {
		photos.insertData("http://x.example/aaa.png", null, 1000000L, true, "op_add", 5, "");
		photos.insertData("http://x.example/aaa.png", null, 1000000L, true, "op_add", 5, "");
		photos.query();
		assertEquals(1, count());
	}

	@Test
	public void rowsBetweenTwoTimesAreFound() {
		photos.insertData("/big/aaa.png", "/small/aaa.png", 1000000L, false, "op_add", 0, "");
		photos.insertData("/big/bbb.png", "/small/bbb.png", 2000000L, false, "op_add", 0, "");
		photos.insertData("/big/ccc.png", "/small/ccc.png", 3000000L, false, "op_add", 0, "");
		// The range 1500000 to 3000000 matches bbb and ccc, so the upper bound is inclusive; aaa
		// at 1000000 falls outside.
		photos.queryDB(1500000L, 3000000L);
		assertEquals(2, count());
	}
}
