/*
 * Gives access to an SQLite database kept in the app's external files directory, set up through
 * SQLiteAssetHelper and also opened directly through a static SQLiteDatabase handle. getInstance
 * creates the single helper and then calls open, which depends on the context stored by the
 * constructor. The static handle db is shared by isOpen, close and getCursorForHistory. open also
 * makes sure the Updates table exists.
 */
package com.dalneVan.db.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalneVan.helpers.Utils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class LegacyDatabaseHelper extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "GadshjkasJ.db";
	public  static Context context = null;
	public static final String UPDATES = "Updates";
	
	public static final String UPDATES_ID = "_id";
	public static final String MESSAGE = "Message";
	/**
	 * Executed on each successful open; IF NOT EXISTS keeps an existing table and its rows.
	 */
	public static final String CREATE_UPDATES_TABLE = "CREATE TABLE IF NOT EXISTS "+UPDATES+"("+UPDATES_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+MESSAGE+" TEXT )";
	public static String TABLE_NAME = "KozaGujarati";
	public static String COL_ENG_HISTORY = "history";

	private static SQLiteDatabase db;
	
	
	private static LegacyDatabaseHelper sInstance;
	public static LegacyDatabaseHelper getInstance(Context context) {

		/**
		 * use the application context so that an Activity's context is not
		 * accidentally leaked.
		 */
		if (sInstance == null) {
			sInstance = new LegacyDatabaseHelper(context.getApplicationContext());
			open();
		}
		return sInstance;
	}

	/**
	 * constructor should be private to prevent direct instantiation. make call
	 * to static factory method "getInstance()" instead.
	 * 
	 */
	private LegacyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME,context.getExternalFilesDir(null).getAbsolutePath(), null, 1);
		Log.i("DATABASE PATH", " "+ context.getExternalFilesDir(null).getAbsolutePath());
		this.context = context;
	}
	public static LegacyDatabaseHelper open() throws SQLException {
		if(db==null){
			// When external media is not mounted, db stays null and a later open call tries again.
			if(Utils.isMediaMounted(context)){
				//open SQLiteDatabase
					db = SQLiteDatabase.openOrCreateDatabase(context.getExternalFilesDir(null).getAbsolutePath()+"/"+DATABASE_NAME, null);
					Log.i("DBHELPER:OPEN", context.getExternalFilesDir(null).getAbsolutePath()+"/"+DATABASE_NAME);

				db.execSQL(CREATE_UPDATES_TABLE);
			}
		}
		return sInstance;
	}
	
	public void close() {
		 if (db != null && db.isOpen())
			 db.close();
	}
	public boolean isOpen() {
		return db.isOpen();
	}
	
	/**
	 * Returns the rows of the KozaGujarati table whose history column equals 1; the caller is
	 * responsible for closing the cursor.
	 */
	public Cursor getCursorForHistory() {
		Cursor cursor = db.query(TABLE_NAME,
				null,
				COL_ENG_HISTORY+" = ?",
				new String[]{"1"},null,null,null);
		return cursor;
	}
}
