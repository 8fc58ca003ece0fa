/*
 * Opens the SQLite database named by DB_NAME at version 1. When the database is first created, it
 * makes the searchsresult table with an auto-increment _id, an address and a time.
 */
package sqLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{
	public static final String DB_NAME="seatchresult";
	public static final int DB_VERSION=1;
	
	public DBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("$$$$$", "\u5275\u5efa\u6578\u64da\u5eab");
		// IF NOT EXISTS keeps this from failing when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS searchsresult"+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,address VARCHAR,time TIMESTAMP)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("$$$$$", "\u66f4\u65b0\u6578\u64da\u5eab");
		// Runs only when DB_VERSION is raised above the version stored in the database.
		db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
	}


}
