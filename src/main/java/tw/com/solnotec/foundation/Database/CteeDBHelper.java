/*
 * Opens the SQLite database CteeNews.db at version 1. When the database is first created, it
 * builds the favorite-news and read-news tables from the CREATE statements that the two table
 * classes supply.
 */
package tw.com.solnotec.foundation.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tw.com.solnotec.foundation.L;

public class CteeDBHelper extends SQLiteOpenHelper {

	private static final String TAG = CteeDBHelper.class.getSimpleName();
	
	// DB SET
	public static final String DATABASE_NAME = "CteeNews.db";
	public static final int DATABASE_VERSION = 1;

	// Create a helper object to create, open, and/or manage a database.
	public CteeDBHelper (Context context) {
		// Passing null as the cursor factory uses the default cursors. SQLiteOpenHelper compares
		// DATABASE_VERSION with the stored version to decide whether onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		L.d(TAG, "DB Name: %s, Version: %d", DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		L.d(TAG, ".....db creat");
		db.execSQL(FavoriteNewsTable.GetCreateEntriesSQL());
		db.execSQL(ReadedNewsTable.GetCreateEntriesSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This only logs, so raising DATABASE_VERSION leaves the existing tables and rows as they
		// are.
		L.d(TAG, ".....db upgrade");
	}

}
