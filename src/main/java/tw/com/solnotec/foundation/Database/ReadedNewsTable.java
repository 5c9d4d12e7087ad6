/*
 * Tracks which news items have been read, as rows in the ReadedNews table plus an in-memory list
 * of their titles. getInstance creates one shared object that loads all titles on first use; later
 * calls swap the database handle. clear discards the object, so the next getInstance reloads from
 * its own database. writeReadedNews inserts a title only when the table lacks it, and isNewsReaded
 * answers from the cached list.
 */
package tw.com.solnotec.foundation.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

public final class ReadedNewsTable {

	public static class ReadedNewsEntry implements BaseColumns {
		public static final String TABLE_NAME = "ReadedNews";
		public static final String CTITLE = "TITLE";
		public static final String CSHARELINK = "SHARELINK";
		public static final String CCRTDATE = "CRTDATE";		
	}

	/**
	 * singleton.
	 */
	private static ReadedNewsTable mInstance = null;
	/**
	 * Each getInstance call after the first replaces this handle. clear sets it back to null.
	 */
	private SQLiteDatabase mDB = null;
	private ArrayList<String> mReadedNewsRecords = new ArrayList<String>();
	private static final String TAG = ReadedNewsTable.class.getSimpleName();
	
	/**
	 * This constructor does not create the table. ReadedNews must already exist, as made by the
	 * helper's onCreate, before the load query runs.
	 */
	private ReadedNewsTable(SQLiteDatabase db) {
		mDB = db;
		getReadedNews();
	}

	public static ReadedNewsTable getInstance(SQLiteDatabase db) {

		if (mInstance == null) {
			mInstance = new ReadedNewsTable(db);
		} else {
			mInstance.mDB = db;
		}

		return mInstance;
	}

	/**
	 * Drops the handle and empties the list before discarding the instance. The next getInstance
	 * then builds a fresh object and reloads titles from the database it is given.
	 */
	public static void clear() {
		if (mInstance != null) {
			mInstance.mDB = null;
			mInstance.mReadedNewsRecords.clear();
		}
		mInstance = null;
	}
	
	/**
	 * Looks for an existing row by exact TITLE match. Only a new title is inserted and appended to
	 * the cached list, so repeat reads of the same item add nothing.
	 */
	public void writeReadedNews(ContentValues row_cv) {
		// Which columns to return
        String[] projection = {
        	ReadedNewsEntry._ID
        };

        // Filter rows by the TITLE column
        String selection = ReadedNewsEntry.CTITLE + " = ?";
        // Title to match
        String selectionArgs[] = {row_cv.getAsString(ReadedNewsEntry.CTITLE)};

		Cursor cursor = mDB.query(
				ReadedNewsEntry.TABLE_NAME,
		        projection,
		        selection,
		        selectionArgs,
		        null,
		        null,
		        null
		);
		if (!cursor.moveToNext()) {
			mDB.insert(ReadedNewsEntry.TABLE_NAME,	null, row_cv);
			mReadedNewsRecords.add(row_cv.getAsString(ReadedNewsEntry.CTITLE));
		}
		cursor.close();
	}
	
	/**
	 * An empty cache first triggers a reload from the table. With no read items stored, each call
	 * queries again.
	 */
	public boolean isNewsReaded(String title) {
		if (mReadedNewsRecords.size() == 0) {
			getReadedNews();
		}
		
		if (mReadedNewsRecords.indexOf(title) > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the cache with the TITLE of every row, in the order SQLite returns them.
	 */
	private void getReadedNews() {
		mReadedNewsRecords.clear();

		// Which columns to return
        String[] projection = {
        	ReadedNewsEntry._ID,
        	ReadedNewsEntry.CTITLE,
        };

		Cursor cursor = mDB.query(
				ReadedNewsEntry.TABLE_NAME,  // The table to query
		        projection,                   // The columns to return
		        null,                         // The columns for the WHERE clause
		        null,                         // The values for the WHERE clause
		        null,                         // don't group the rows
		        null,                         // don't filter by row groups
		        null                          // The sort order
		);
		while (cursor.moveToNext()) {
			String ttl = cursor.getString(cursor.getColumnIndex(ReadedNewsEntry.CTITLE));
			mReadedNewsRecords.add(ttl);
		}
		cursor.close();
	}

	/**
	 * Uses a plain CREATE TABLE with no IF NOT EXISTS. It runs from the helper's onCreate, on a
	 * new database where the table does not yet exist.
	 */
	public static String GetCreateEntriesSQL() {
		String SQL_CREATE_ENTRIES = "CREATE TABLE " + ReadedNewsEntry.TABLE_NAME + " ("
	    		+ ReadedNewsEntry._ID + " INTEGER PRIMARY KEY,"
	    		+ ReadedNewsEntry.CTITLE + " TEXT,"
	    		+ ReadedNewsEntry.CSHARELINK + " TEXT,"
	    		+ " " + ReadedNewsEntry.CCRTDATE + " DATE)";
		
		return SQL_CREATE_ENTRIES;
	}

}
