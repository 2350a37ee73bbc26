/*
 * Creates and versions the SQLite database purchase.db, which holds one table, googlepurchaselog.
 * Each row is keyed by oriderId and has purchase and signature text columns.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GooglePayDBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME = "purchase.db";
	private static final int VERSION = 1;
	
	public GooglePayDBOpenHelper(Context context){
		super(context, DBNAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS googlepurchaselog (oriderId TEXT PRIMARY KEY, purchase TEXT, signature TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version rise drops the table with all its rows, then rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS googlepurchaselog");
		onCreate(db);
	}

}
