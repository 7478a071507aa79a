/*
 * Creates and versions the SQLite database holding the videoToProcess table, with one row per
 * video file name and its frame size and bit rates stored as text.
 */
package com.b1010.babymoments.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
	 * stored row.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "BabyMoments.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * _id INTEGER PRIMARY KEY is SQLite's row id alias, so ids are assigned automatically on
	 * insert when omitted.
	 */
	private static final String SQL_CREATE_ENTRIES =
	    "CREATE TABLE videoToProcess (" +
	    "_id INTEGER PRIMARY KEY," + 
	    "filename TEXT," +
	    "videoFrameWidth TEXT," +
	    "videoFrameHeight TEXT," +
	    "videoBitRate TEXT," +
	    "audioBitRate TEXT" +
	    " )";

	private static final String SQL_DELETE_ENTRIES =
	    "DROP TABLE IF EXISTS videoToProcess";

	public DBHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(SQL_CREATE_ENTRIES);
	}
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Upgrade policy: discard the data and start over
	    db.execSQL(SQL_DELETE_ENTRIES);
	    onCreate(db);
	}
}
