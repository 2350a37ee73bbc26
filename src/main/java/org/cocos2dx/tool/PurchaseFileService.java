/*
 * Static access layer over the googlepurchaselog table in purchase.db, storing purchases by order
 * id until they are deleted. A PurchaseFileService must be constructed before openPruchaseDb,
 * because opening uses the helper that the constructor stores in a static field. The open
 * connection is then shared by all methods until closePurchaseDb. Reads, inserts and deletes run
 * under the class lock and do nothing while the database is closed.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import db.GooglePayDBOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PurchaseFileService {
	private static GooglePayDBOpenHelper openHelper;
	private static SQLiteDatabase db = null;
	
	private static Lock lock = new ReentrantLock();
	
	/**
	 * Each construction replaces the shared helper for all callers.
	 */
	public PurchaseFileService(Context context){
		openHelper = new GooglePayDBOpenHelper(context);
	}
	
	public static void openPruchaseDb(){
		// A second call keeps the connection that is already open.
		if (db == null){
			db = openHelper.getWritableDatabase();
		}
	}
	
	public static void closePurchaseDb(){
		if (db != null){
			db.close();
			db = null;
		}
	}
	
	//get all unverified purchase data info
	public static ArrayList<GooglePurchaseData> getUnVerifyPurchaseData(){
		synchronized(PurchaseFileService.class){
			Log.v("database", "getUnVerifyPurchaseData begin");
			
			Log.v("database", "getUnVerifyPurchaseData in");
			// Returns every stored row, or an empty list when the database is closed or the table
			// has no rows.
			ArrayList<GooglePurchaseData> purchaseList = new ArrayList<GooglePurchaseData>();
			if (db != null){
				Cursor cursor = db.rawQuery("select oriderId, purchase, signature from googlepurchaselog", null);
				while(cursor.moveToNext()){
					GooglePurchaseData purchaseInfo = new GooglePurchaseData();
					purchaseInfo.setPurchaseOrderId(cursor.getString(0));
					purchaseInfo.setPurchaseInfo(cursor.getString(1));
					purchaseInfo.setPurchaseSignature(cursor.getString(2));
					purchaseList.add(purchaseInfo);
				}
				cursor.close();
			}
			
			Log.v("database", "getUnVerifyPurchaseData end");
			return purchaseList;
		}
	}
			
	//save data info to database
	public static void save(String orderId, String purchase, String signature){
		synchronized(PurchaseFileService.class){				
			Log.v("database", "save begin");
			
			Log.v("database", "save in");
			if (db != null){
				// oriderId is the primary key, so saving an order id that is already stored makes
				// execSQL throw. The transaction then ends without being marked successful and the
				// insert is rolled back.
				db.beginTransaction();
				try {
					db.execSQL("insert into googlepurchaselog(oriderId, purchase, signature) values(?,?,?)",
							new Object[]{orderId, purchase, signature});
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
			
			Log.v("database", "save end");
		}
	}


	public static void delete(String orderId){
		synchronized(PurchaseFileService.class){				
			Log.v("database", "delete begin");
			
			Log.v("database", "delete in");
			if(db != null){
				// Deleting an order id that is not stored changes nothing.
				db.execSQL("delete from googlepurchaselog where oriderId=?",
					new Object[]{orderId});
			}
			
			Log.v("database", "delete end");
		}
	}
}
