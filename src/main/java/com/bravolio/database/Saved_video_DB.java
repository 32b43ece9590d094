package com.bravolio.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Video Album Database
 *
 */
public class Saved_video_DB {

    private final String LOG="Saved_video_DB";
    private static final String TABLE_NAME = "video_album";
    public SQLiteDatabase db;
    private static final String ID = "_id";
    private static final String VNAME = "vname";
    private static final String VURL = "vurl";
    private static final String VSTIME = "start_time";
    private static final String VETIME = "end_time";
    private static final String VSHARE = "vshare";
    public Cursor cursor;



   /*
    * use this function to open data base, if will will create the file
    * the file name is appended directly to the app's external files path
    * (or the internal files path if external storage is unavailable)
    * */
public   void openDB(Activity activity){
        // Repeated calls reuse the open handle; only closeDB resets db to null so that a later
        // call opens the file again.
        if(db==null){
        File f =activity.getExternalFilesDir(null);
        if(f==null)
            f=activity.getFilesDir();
        // The file name is appended with no separator, so ".../files" plus "bravolio.db3"
        // gives ".../filesdettol_photo.db3", a file beside that directory rather than inside it.
        db= SQLiteDatabase.openOrCreateDatabase(f.getAbsolutePath()+ "bravolio.db3",null);
            Log.e("","openDB----------"+f.getAbsolutePath()+ "bravolio.db3");
        }
    }
 /*
    * this function can be used only in this file
    * it will create the schema in current database file
    * */
    private void createDB() {
        Log.v(LOG,"--------------------CreateDB-------------");

        db.execSQL("create table IF NOT EXISTS "+TABLE_NAME+"("+ID+" integer primary key autoincrement "+","+VNAME+"  varchar(200)"+","
                +VURL+" text,"+VSTIME+" varchar(200), "+VETIME+" varchar(200), " +VSHARE+" varchar(200))");
    }

    /*
    * use this function to insert a item to data base
    * if there is no schema will automatic create one
    * */
    public void insert(String vname, String vurl, String start_time, String end_time, String share_src) {
        try {
            // The table is created lazily: the first insert on a new file throws SQLiteException,
            // createDB runs, and the insert is retried once. A second failure propagates to the
            // caller.
            db.execSQL("insert into " + TABLE_NAME+
                            "(vname,vurl,start_time,end_time,vshare) values(?,?,?,?,?)", new Object[]{vname, vurl, start_time, end_time, share_src}
            );
        } catch (SQLiteException e) {

            createDB();

            db.execSQL("insert into " + TABLE_NAME+
                    "(vname,vurl,start_time,end_time,vshare) values(?,?,?,?,?)", new Object[]{vname,vurl ,start_time,end_time,share_src}
            );
        }
    }
////////////////////////   use to query///////////////////////////////////////////////////////
    /*
    * use this function to query the database
    * the cursor holds all the items
    * */
    public void query() {
        try {
            // Newest rows come first because _id is autoincrement. The cursor field keeps only the
            // latest result, and closeCursor closes whichever cursor was set last.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + ID + " desc", null);
        } catch (SQLiteException e) {
            Log.e("", "e=" + e.getMessage());
            cursor = null;
        }
    }

      /*
    * use this function to query the database
    * the cursor holds the item with the given ID
    * */
    public void queryById(int id) {

        try {
            // id is an int, so the concatenated clause can only hold a number.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = " + id, null);
        } catch (SQLiteException e) {
            cursor = null;

        }
        return;
    }

    /*
    * use this function to query the database
    * the cursor holds the items with the given video name
    * */
    public boolean queryByName(String name) {
        try {
            // String.valueOf turns a null name into the text "null". The method returns true
            // whenever the query runs, even if it finds no rows.
            cursor = db.rawQuery("select * from "+TABLE_NAME+" where "+VNAME+" = ?", new String[]{String.valueOf(name)});
            if (cursor != null)
                return true;
        }
        catch (SQLiteException e) {
            Log.e("","e="+e.getMessage());
            cursor=null;
        }
        return false;
    }

     /*
    * this function updates the share url of the items with the given video name
    * if there is no schema it will create one
    * */
    public void updata(String name,String shareURL)
    {
        try {
            // A null name or URL is stored and matched as the text "null".
            db.execSQL("Update "+TABLE_NAME+" Set "+VSHARE+" = ? Where "+VNAME+" = ?", new Object[]{String.valueOf(shareURL), String.valueOf(name)});
            return;
        } catch (SQLiteException e) {
            createDB();
            db.execSQL("Update "+TABLE_NAME+" Set "+VSHARE+" = ? Where "+VNAME+" = ?", new Object[]{String.valueOf(shareURL), String.valueOf(name)});
        }
    }

//////////////////////////////delete album
     /*
    * use this function to delete a item
    * if we don't have the schema
    * it will create a schema
    * */
    public boolean delete(int id) {
        try {
            // Returns true even when no row had that id; it returns false only after the table had
            // to be created first.
            db.execSQL("delete from " + TABLE_NAME + " where " + ID + " = " + id);
            return true;
        } catch (SQLiteException e) {
            createDB();
            db.execSQL("delete from " + TABLE_NAME + " where " + ID + " = " + id);
        }
        return false;
    }

  /*
    * close db
    * */
    public void closeDB() {
        Log.v(LOG,"--------------------closeDB-------------");
        if(db!=null)
        {
            // db is set to null only when it was still open.
            if(db.isOpen()) {
                db.close();
                db=null;
            }
        }
    }

    /*
    * close cursor
    * */
    public void closeCursor(){
        if(cursor!=null) {
            cursor.close();
            cursor=null;
        }
    }

}
