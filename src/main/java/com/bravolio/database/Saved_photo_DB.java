/*
 * Stores photo records in the SQLite table photo_album, one row per photo with an autoincrement
 * _id, a uid taken from the file name, urls, a thumbnail path, an upload time in milliseconds cut
 * to whole seconds, a sync flag, an op string and a pid. openDB must run before any other call;
 * the db handle then stays open until closeDB. Queries leave their result in the public cursor
 * field instead of returning it, so a caller reads that cursor and then calls closeCursor. Every
 * write and most queries that throw SQLiteException run createDB and retry once, so the table is
 * made on first use.
 */
package com.bravolio.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bravolio.tools.DettolConstFunction;

import java.io.File;

public class Saved_photo_DB {

	private static final String TABLE_NAME = "photo_album";
	private static final String ID = "_id";
	private static final String UID = "uid";
	private static final String UURL = "url";
	private static final String PURL = "purl";
	private static final String THUMBS = "thumbs";
	private static final String UTIME = "uploade";
	private static final String Synchronous = "syn";
	private static final String OPRATE = "op";
	private static final String PID = "pid";

	/**
	 * Holds the result of the latest query; each query overwrites it without closing the cursor it
	 * held, so one result should be read and closed before the next query.
	 */
	public SQLiteDatabase db;
	public Cursor cursor;

	private final String LOG = "Saved_photo_DB";

	public Saved_photo_DB() {

	}

	/**
	 * Opens at most once per instance while db is non-null; closeDB resets db to null so a later
	 * call opens again. The external files directory is preferred, and the internal one is used
	 * when that returns null.
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			File filesDir = activity.getExternalFilesDir(null);

			if (filesDir == null) {
				filesDir = activity.getFilesDir();
			}
			String filepath = filesDir.getAbsolutePath();
			db = SQLiteDatabase
					.openOrCreateDatabase(filepath + "bravolio.db3", null);
			Log.e("", "openDB----------" + filesDir.getAbsolutePath()
					+ "bravolio.db3");
		}
	}

	/**
	 * Called from the catch blocks, then the failed statement is tried once more; IF NOT EXISTS
	 * makes repeated calls harmless, and a second failure is not caught.
	 */
	private void createDB() {
		Log.v(LOG, "--------------------CreateDB-------------");
		db.execSQL("create table IF NOT EXISTS " + TABLE_NAME
				+ "(_id integer primary key autoincrement ," + UID
				+ " varchar(200)," + UURL + " varchar(200)," + THUMBS
				+ " varchar(200)," + UTIME + " datetime," + Synchronous
				+ " integer," + OPRATE + " varchar(20)," + PID + " integer,"
				+ PURL + " varchar(200))");
	}

	public void insertData(String url, long data) {
		Log.v(LOG, "--------------------insert date-------------");
		// Dividing and then multiplying by 1000 drops the milliseconds, e.g. 1234567 becomes
		// 1234000, which matches how queryDb and the updates compare times.
		data = data / 1000;
		data = data * 1000;
		try {
			// This form stores no thumbnail path, sync flag 0, an empty op, pid 0 and an empty
			// purl.
			insert(url, null, data, 0, "", 0, "");
		} catch (SQLiteException e) {
			createDB();
			insert(url, null, data, 0, "", 0, "");
		}
	}

	public void insertData(String url, String path, long data,
			boolean isSynchronous, String Oprate, int pid, String purl) {
		Log.v(LOG, "--------------------insert date-------------");
		data = data / 1000;
		data = data * 1000;
		try {
			// The boolean is stored as 1 or 0 in the syn column.
			insert(url, path, data, isSynchronous ? 1 : 0, Oprate, pid, purl);
		} catch (SQLiteException e) {
			createDB();
			insert(url, path, data, isSynchronous ? 1 : 0, Oprate, pid, purl);
		}

	}

	private void insert(String url, String path, long data, int syn,
			String Oprate, int pid, String purl) {
		// time is kept with whole-second precision
		data = data / 1000;
		data = data * 1000;
		// the uid is the file name without directory and extension
		int star = url.lastIndexOf("/") + 1;
		// star is always >= 0, so only end decides. A url whose file name has no '.' is skipped
		// silently, even when a '.' comes before the last '/'.
		int end = url.lastIndexOf(".");
		// For example, a/b/photo.jpg gives star 4 and end 9, so the uid is photo.
		if (star >= 0 && end >= star) {
			String uid = url.substring(star, end);
			// A row with this uid and this upload time is the same photo, so none is added. The
			// check's cursor is closed and the caller's cursor put back.
			Cursor earlier = cursor;
			queryDb(uid, data);
			if (cursor == null || cursor.getCount() <= 0) {
				db.execSQL("insert into " + TABLE_NAME + "(" + UID + "," + UURL
						+ "," + THUMBS + "," + UTIME + "," + Synchronous + ","
						+ OPRATE + "," + PID + "," + PURL
						+ ") values(?,?,?,?,?,?,?,?)", new Object[] { uid, url,
						path, data, syn, Oprate, pid, purl });
			}
			closeCursor();
			cursor = earlier;
		}
	}

	public void query() {
		Log.v(LOG, "--------------------queryDB all-------------");
		try {
			// Newest first; on an SQL error cursor is left null and the table is not created.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " order by "
					+ UTIME + " desc", null);
		} catch (SQLiteException e) {
			cursor = null;
		}
	}

	public void queryByPid(int pid) {
		try {
			// pid is joined into the SQL as a number; the log line reads the count of the new
			// cursor.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where pid= "
					+ pid, null);
			Log.e("", "\u67e5\u8be2\u6570\u636e\u5e93\u6210\u529f...." + cursor.getCount());
		} catch (SQLiteException e) {
			Log.e("", "\u67e5\u8be2\u6570\u636e\u5e93\u62a5\u9519...." + e.getMessage());
			createDB();
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where pid= "
					+ pid, null);
		}
	}

	public void queryAsc() {
		Log.v(LOG, "--------------------queryDB all-------------");
		try {
			// Oldest first; as in query, an error leaves cursor null.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " order by "
					+ UTIME + " asc", null);
		} catch (SQLiteException e) {
			cursor = null;
		}
	}

	public void queryDb(String uid, long data) {
		Log.v(LOG, "--------------------queryDB by url-------------");
		data = data / 1000;
		data = data * 1000;
		try {
			// uid is bound as a parameter while the truncated time is joined into the SQL; only an
			// exact millisecond match finds a row.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + UID
					+ "= ?" + " and " + UTIME + "= " + data,
					new String[] { String.valueOf(uid) });
			Log.e("", "\u67e5\u8be2\u6570\u636e\u5e93\u6210\u529f...." + cursor.getCount());
		} catch (SQLiteException e) {
			Log.e("", "\u67e5\u8be2\u6570\u636e\u5e93\u62a5\u9519...." + e.getMessage());
			createDB();
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + UID
					+ "= ?" + " and " + UTIME + "= " + data,
					new String[] { String.valueOf(uid) });
		}
	}

	public void queryDB(long start, long end) {
		Log.v(LOG, "--------------------queryDB-------------");
		start = start / 1000;
		start = start * 1000;
		end = end / 1000;
		end = end * 1000;
		// Times are stored as milliseconds, so the bounds are too.
		try {
			// BETWEEN includes both ends; with end 5999 cut to 5000, a photo stored at 5000 is
			// still found.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + UTIME
					+ " BETWEEN ? and ?", new String[] { String.valueOf(start),
					String.valueOf(end) });
		} catch (SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + UTIME
					+ " BETWEEN ? and ?", new String[] { String.valueOf(start),
					String.valueOf(end) });
		}
	}

	public void queryForSyn() {
		try {
			// Rows with syn 0 are those not yet synchronised: insertData sets 0 unless told
			// otherwise, and updateImage resets it to 0.
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
					+ Synchronous + "= 0", null);
		} catch (SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
					+ Synchronous + "= 0", null);
		}
	}

	public void queryDB(int num) {
		Log.v(LOG, "--------------------queryDB sort by time-------------");
		try {
			// Returns the num newest rows by upload time.
			cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " ORDER BY " + UTIME + " DESC LIMIT " + num, null);
		} catch (SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " ORDER BY " + UTIME + " DESC LIMIT " + num, null);
		}
	}

	public void update(String url, String path) {
		Log.v(LOG, "--------------------updateDB-------------");
		try {
			// Every row with this url gets the new thumbnail path; time, uid and sync flag are
			// left unchanged.
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?"
					+ " Where " + UURL + " = ?", new Object[] { path, url });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?"
					+ " Where " + UURL + " = ?", new Object[] { path, url });
		}
	}

	public void updatePath(int pid, String localbigPath, String thumbspath) {
		try {
			// Matches by pid and replaces the url and thumbnail path but leaves uid as it was.
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UURL + " = ?" + " Where " + PID + " = " + pid,
					new Object[] { thumbspath, localbigPath });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UURL + " = ?" + " Where " + PID + " = " + pid,
					new Object[] { thumbspath, localbigPath });
		}
	}

	/**
	 * Matches by _id. The row is marked synchronised and given pid.
	 */
	public void update(int id, int pid) {
		Log.v(LOG, "--------------------updateDB-------------");
		try {
			// pid and id are joined into the SQL as numbers.
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = 1, "
					+ PID + " = " + pid + " Where " + ID + " = " + id);
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = 1, "
					+ PID + " = " + pid + " Where " + ID + " = " + id);
		}

	}

	public void update(int id, boolean isSynchronous) {
		Log.v(LOG, "--------------------updateDB-------------");
		try {
			// Sets only the sync flag of the row with this _id.
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = "
					+ (isSynchronous ? 1 : 0) + " Where " + ID + " = " + id);
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = "
					+ (isSynchronous ? 1 : 0) + " Where " + ID + " = " + id);
		}
	}


	public void update(String url, String path, long data, int isSyn, String op) {
		Log.v(LOG, "--------------------updateDB-------------");
		data = data / 1000;
		data = data * 1000;
		try {
			// isSyn is written as given, so callers pass 1 or 0.
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UTIME + " = " + data + ", " + Synchronous + " = "
					+ isSyn + ", " + OPRATE + " = ?"
					+ " Where " + UURL + " = ?", new Object[] { path, op, url });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UTIME + " = " + data + ", " + Synchronous + " = "
					+ isSyn + ", " + OPRATE + " = ?"
					+ " Where " + UURL + " = ?", new Object[] { path, op, url });
		}
	}

	public void updateImage(String url, String path, long data, String oldUID) {
		data = data / 1000;
		data = data * 1000;
		try {
			// Finds the row by its old uid and truncated time, writes a uid derived from the new
			// url together with the url and thumbnail path, and sets syn to 0 so that queryForSyn
			// lists it again.
			db.execSQL("Update " + TABLE_NAME + " Set " + UID + " = ?, " + UURL
					+ " = ?, " + THUMBS + " = ?, "
					+ Synchronous + " = 0 " + " Where " + UID + " = ? and "
					+ UTIME + " = " + data, new Object[] {
					DettolConstFunction.getImageUID(url), url, path, oldUID });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + UID + " = ?, " + UURL
					+ " = ?, " + THUMBS + " = ?, "
					+ Synchronous + " = 0 " + " Where " + UID + " = ? and "
					+ UTIME + " = " + data, new Object[] {
					DettolConstFunction.getImageUID(url), url, path, oldUID });
		}
	}

	public void updateData(int pid, String url, String opration, String purl) {
		try {
			// Matches by pid, marks the row synchronised and replaces uid, url, op and purl.
			db.execSQL("Update " + TABLE_NAME + " Set " + UID + " = ?, " + UURL
					+ " = ?, " + Synchronous + " = 1, " + OPRATE
					+ " = ?, " + PURL + " = ?" + " Where " + PID + " = " + pid,
					new Object[] { DettolConstFunction.getImageUID(url), url,
					opration, purl });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + UID + " = ?, " + UURL
					+ " = ?, " + Synchronous + " = 1, " + OPRATE
					+ " = ?, " + PURL + " = ?" + " Where " + PID + " = " + pid,
					new Object[] { DettolConstFunction.getImageUID(url), url,
					opration, purl });
		}
	}

	/**
	 * Matches by pid.
	 */
	public void updateData(int pid, boolean isSyn, String op) {
		try {
			// Sets the sync flag and the op string only.
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = "
					+ (isSyn ? 1 : 0) + ", " + OPRATE + " = ?"
					+ " Where " + PID + " = " + pid, new Object[] { op });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + Synchronous + " = "
					+ (isSyn ? 1 : 0) + ", " + OPRATE + " = ?"
					+ " Where " + PID + " = " + pid, new Object[] { op });
		}
	}

	public void update(String url, String path, long data) {
		Log.v(LOG, "--------------------updateDB-------------");
		data = data / 1000;
		data = data * 1000;
		try {
			// Rows matched by url get a new thumbnail path and upload time; the sync flag is kept.
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UTIME + " = " + data + " Where " + UURL + " = ?",
					new Object[] { path, url });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("Update " + TABLE_NAME + " Set " + THUMBS + " = ?, "
					+ UTIME + " = " + data + " Where " + UURL + " = ?",
					new Object[] { path, url });
		}
	}

	public void deletedate(String uid) {
		try {
			// Deletes every row with this uid, whatever its time.
			db.execSQL("delete from " + TABLE_NAME + " where " + UID + " = ?",
					new Object[] { uid });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from " + TABLE_NAME + " where " + UID + " = ?",
					new Object[] { uid });
		}
	}

	public void deletedata() {
		try {
			db.execSQL("delete from " + TABLE_NAME);
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from " + TABLE_NAME);
		}
	}

	/**
	 * data is compared exactly as given, without truncation, so to match a stored time it must
	 * already be cut to whole seconds.
	 */
	public void deletedate(String uid, long data) {
		try {
			db.execSQL("delete from " + TABLE_NAME + " where " + UID + " = ? and "
					+ UTIME + "= " + data, new Object[] { uid });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from " + TABLE_NAME + " where " + UID + " = ? and "
					+ UTIME + "= " + data, new Object[] { uid });
		}
	}

	public void deletePid(int pid) {
		try {
			// pid is joined into the SQL as a number; the trailing empty string adds nothing.
			db.execSQL("delete from " + TABLE_NAME + " where " + PID + " = " + pid
					+ "");
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from " + TABLE_NAME + " where " + PID + " = " + pid
					+ "");
		}
	}

	public void cleanData() {
		try {
			// Drops only rows whose op is op_delete and whose sync flag is 1, so deletions not yet
			// synchronised remain for queryForSyn.
			db.execSQL("delete from " + TABLE_NAME + " where " + OPRATE + " = " + "'op_delete' and " + Synchronous + " = 1");
		} catch(SQLiteException e) {
			createDB();
			db.execSQL("delete from " + TABLE_NAME + " where " + OPRATE + " = " + "'op_delete' and " + Synchronous + " = 1");
		}
	}


	public void closeDB() {
		Log.v(LOG, "--------------------closeDB-------------");
		// Setting db to null lets openDB open the file again later.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}

	}

	public void closeCursor() {
		// Also sets cursor to null, so calling this twice does nothing the second time.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

}
