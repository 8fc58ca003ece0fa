/*
 * Holds one writable database handle, opened in the constructor, which add uses to insert rows and
 * getCursor uses to read them, newest first. After closeDB the handle is closed.
 */
package sqLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		dbHelper=new DBHelper(context);
		db=dbHelper.getWritableDatabase();
	}
	
	public void add(ProductSearchResult result){
		    // A null _id lets SQLite assign the next id, and the two values bind in the order
		    // address, time.
		    db.execSQL("INSERT INTO searchsresult VALUES(null, ?, ?)", new Object[]{result.address,result.time});

	}
	public Cursor getCursor(){
		return db.rawQuery("SELECT address,time FROM searchsresult order by _id desc",null);//descending order by _id
	}
	public void closeDB(){
		db.close();
	}
}
