/*
 * Stores favorited news items in an SQLite table and mirrors them in two parallel in-memory lists:
 * one of titles and one of ContentValues records with lower-case keys. getInstance returns one
 * shared object. Its constructor creates the table if it is absent and loads every row into both
 * lists; later getInstance calls only swap the database handle. writeFavoriteNews inserts only
 * when no row has the same title, and deleteFavoriteNews removes by title. Both update the two
 * lists at the same index, so lookups through the title list find the right record. The title
 * serves as the identity of an item throughout.
 */
package tw.com.solnotec.foundation.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

import tw.com.solnotec.foundation.L;

public class FavoriteNewsTable {

	private static final String TAG = FavoriteNewsTable.class.getSimpleName();
	
	/**
	 * Column names, with _ID inherited from BaseColumns. CRTDATE is stored in the table but is
	 * left out of the in-memory records.
	 */
	public static class FavoriteNewsEntry implements BaseColumns {
		public static final String TABLE_NAME = "NewFavoriteNews";
		public static final String CCATEGORY = "CATEGORY";
		public static final String CTITLE = "TITLE";
		public static final String CPREFACE = "PREFACE";
		public static final String CAUTHOR = "AUTHOR";
		public static final String CMMDDHHMM = "MMDDHHMM";
		public static final String CTHUMB = "THUMB";
		public static final String CFIGURE = "FIGURE";
		public static final String CCONTENT = "CONTENT";
		public static final String CSHARELINK = "SHARELINK";
		public static final String CCONTENTID = "CONTENTID";
		public static final String CYOUTUBE = "YOUTUBE";
		public static final String CCRTDATE = "CRTDATE";
	}
	
	/**
	 * singleton.
	 */
	private static FavoriteNewsTable mInstance = null;
	/**
	 * Every query and write uses this handle. Each getInstance call after the first replaces it,
	 * so work goes to the database passed most recently.
	 */
	private SQLiteDatabase mDB = null;
	/**
	 * Titles in load order, then in insertion order. Index i here matches index i in
	 * mFavoriteNewsRecords.
	 */
	private ArrayList<String> mFavoriteNewsList = new ArrayList<String>();
	private ArrayList<ContentValues> mFavoriteNewsRecords = new ArrayList<ContentValues>();

	/**
	 * Runs the IF NOT EXISTS statement so the load below finds a table on whatever database is
	 * passed in. On an existing table the statement does nothing.
	 */
	private FavoriteNewsTable(SQLiteDatabase db) {
		mDB = db;
		
		db.execSQL(FavoriteNewsTable.GetCreateEntriesSQL());

		getFavoriteNewsList();
	}

	/**
	 * The first call builds the instance and loads both lists from its db. Later calls only
	 * redirect mDB and keep the lists already loaded.
	 */
	public static FavoriteNewsTable getInstance(SQLiteDatabase db) {

		if (mInstance == null) {
			mInstance = new FavoriteNewsTable(db);
		} else {
			mInstance.mDB = db;
		}

		return mInstance;
	}

	/**
	 * Looks for an existing row by exact TITLE match. Only a title that is not yet present is
	 * inserted and appended to both lists. If a row already has the title, nothing changes. If
	 * insert returns -1 for failure, the lists are also left unchanged.
	 */
	public void writeFavoriteNews(ContentValues row_cv) {
		// Which columns to return
        String[] projection = {
        	FavoriteNewsEntry._ID
        };

        // Filter rows by the TITLE column
        String selection = FavoriteNewsEntry.CTITLE + " = ?";
        // Title to match
        String selectionArgs[] = {row_cv.getAsString(FavoriteNewsEntry.CTITLE)};

		Cursor cursor = mDB.query(
				FavoriteNewsEntry.TABLE_NAME,
		        projection,
		        selection,
		        selectionArgs,
		        null,
		        null,
		        null
		);
		// moveToNext returns false on an empty result, which means no stored row has this title.
		if (!cursor.moveToNext()) {
			if (mDB.insert(FavoriteNewsEntry.TABLE_NAME, null, row_cv) > 0) {
				// The title and its record are appended together, so the two lists keep the same
				// length and order.
				mFavoriteNewsList.add(row_cv.getAsString(FavoriteNewsEntry.CTITLE));

				// item record
				ContentValues record_cv = new ContentValues();
				
				// These keys match the ones built in getFavoriteNewsList, so records from a fresh
				// insert and from a load have the same shape.
				record_cv.put("type", "news");
				record_cv.put("category", row_cv.getAsString(FavoriteNewsEntry.CCATEGORY));
				record_cv.put("title", row_cv.getAsString(FavoriteNewsEntry.CTITLE));
				record_cv.put("preface", row_cv.getAsString(FavoriteNewsEntry.CPREFACE));
				record_cv.put("author", row_cv.getAsString(FavoriteNewsEntry.CAUTHOR));
				record_cv.put("mmddhhmm", row_cv.getAsString(FavoriteNewsEntry.CMMDDHHMM));
				record_cv.put("thumb", row_cv.getAsString(FavoriteNewsEntry.CTHUMB));
				record_cv.put("figure", row_cv.getAsString(FavoriteNewsEntry.CFIGURE));
				record_cv.put("content", row_cv.getAsString(FavoriteNewsEntry.CCONTENT));
				record_cv.put("sharelink", row_cv.getAsString(FavoriteNewsEntry.CSHARELINK));
				record_cv.put("content_id", row_cv.getAsString(FavoriteNewsEntry.CCONTENTID));
				record_cv.put("youtube", row_cv.getAsString(FavoriteNewsEntry.CYOUTUBE));

				mFavoriteNewsRecords.add(record_cv);
			}
		}
		// The cursor is closed on both branches, whether or not a row was inserted.
		cursor.close();
	}

	/**
	 * Returns false when no row matched the title, and the lists stay as they are. When rows were
	 * deleted, it takes the title's position in the title list and removes that index from both
	 * lists, keeping them aligned.
	 */
	public boolean deleteFavoriteNews(String title) {
		boolean Succeed = true;

		// Filter rows by the TITLE column
        String selection = FavoriteNewsEntry.CTITLE + " = ?";
        // Title to match
        String selectionArgs[] = {title};

		// delete returns the number of rows removed; 0 means the title was not stored.
		if (mDB.delete(FavoriteNewsTable.FavoriteNewsEntry.TABLE_NAME, selection, selectionArgs) == 0) {
			Succeed = false;
		} else {
			int index = mFavoriteNewsList.indexOf(title);
			mFavoriteNewsList.remove(index);
			mFavoriteNewsRecords.remove(index);
		}
		return Succeed;
	}

	/**
	 * Reads every row, in whatever order SQLite returns them because no sort order is given. For
	 * each row it appends the title and a record built from it to the two lists.
	 */
	private void getFavoriteNewsList() {
		mFavoriteNewsList.clear();

		// Which columns to return
        String[] projection = {
        	FavoriteNewsEntry._ID,
            FavoriteNewsEntry.CCATEGORY,
            FavoriteNewsEntry.CTITLE,
            FavoriteNewsEntry.CPREFACE,
            FavoriteNewsEntry.CAUTHOR,
            FavoriteNewsEntry.CMMDDHHMM,
            FavoriteNewsEntry.CTHUMB,
            FavoriteNewsEntry.CFIGURE,
            FavoriteNewsEntry.CCONTENT,
            FavoriteNewsEntry.CSHARELINK,
            FavoriteNewsEntry.CCONTENTID,
            FavoriteNewsEntry.CYOUTUBE,
            FavoriteNewsEntry.CCRTDATE,
        };

		Cursor cursor = mDB.query(
				FavoriteNewsEntry.TABLE_NAME,  // The table to query
		        projection,                   // The columns to return
		        null,                         // The columns for the WHERE clause
		        null,                         // The values for the WHERE clause
		        null,                         // don't group the rows
		        null,                         // don't filter by row groups
		        null                          // The sort order
		);
		while (cursor.moveToNext()) {
			// getColumnIndex looks columns up by name, so the order of the projection does not
			// matter here.
			String cat = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CCATEGORY));
			String ttl = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CTITLE));
			String pre = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CPREFACE));
			String aut = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CAUTHOR));
			String dat = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CMMDDHHMM));
			String thm = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CTHUMB));
			String fig = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CFIGURE));
			String cnt = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CCONTENT));
			String slk = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CSHARELINK));
			String ytb = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CYOUTUBE));
			String cid = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CCONTENTID));
			String dct = cursor.getString(cursor.getColumnIndex(FavoriteNewsEntry.CCRTDATE));

			// item record
			ContentValues record_cv = new ContentValues();

			record_cv.put("type", "news");
			record_cv.put("category", cat);
			record_cv.put("title", ttl);
			record_cv.put("preface", pre);
			record_cv.put("author", aut);
			record_cv.put("mmddhhmm", dat);
			record_cv.put("thumb", thm);
			record_cv.put("figure", fig);
			record_cv.put("content", cnt);
			record_cv.put("sharelink", slk);
			record_cv.put("content_id", cid);
			record_cv.put("youtube", ytb);

			// Both appends happen for each row, which keeps index i pointing at the same item in
			// both lists.
			mFavoriteNewsList.add(ttl);
			mFavoriteNewsRecords.add(record_cv);
		}
		cursor.close();
	}
	
	/**
	 * Looks up by title through the title list; both lists must hold the same count and order for
	 * the index to fit the records list. A title that is not a favorite gives null.
	 */
	public ContentValues getFavoriteNews(String title) {
		int index = mFavoriteNewsList.indexOf(title);
		return index < 0 ? null : mFavoriteNewsRecords.get(index);
	}
	
	/**
	 * Returns the field itself, so callers see later inserts and deletes made through this object.
	 */
	public ArrayList<ContentValues> getFavoriteNewsRecords() {
		return mFavoriteNewsRecords;
	}

	/**
	 * An empty title list first triggers a reload from the table. With no favorites stored, every
	 * call therefore queries the table again. Matching uses exact String equality through indexOf.
	 */
	public boolean isNewsCollected(String title) {
		if (mFavoriteNewsList.size() == 0) {
			getFavoriteNewsList();
		}
		
		boolean yes = false;
		if (mFavoriteNewsList.indexOf(title) > -1) {
			yes = true;
		}
		L.d(TAG, "select news %b title: %s", yes, title);
		return yes;
	}

	/**
	 * The column order here differs from the load projection, which is harmless because reads go
	 * by column name. IF NOT EXISTS lets both the helper's onCreate and this class's constructor
	 * run the statement on the same database.
	 */
	public static String GetCreateEntriesSQL() {
		String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + FavoriteNewsEntry.TABLE_NAME + " ("
    		+ FavoriteNewsEntry._ID + " INTEGER PRIMARY KEY,"
    		+ FavoriteNewsEntry.CCATEGORY + " TEXT,"
    		+ FavoriteNewsEntry.CPREFACE + " TEXT,"
    		+ FavoriteNewsEntry.CTITLE + " TEXT,"
    		+ FavoriteNewsEntry.CAUTHOR + " TEXT,"
    		+ " " + FavoriteNewsEntry.CMMDDHHMM + " TEXT,"
    		+ " " + FavoriteNewsEntry.CTHUMB + " TEXT,"
    		+ " " + FavoriteNewsEntry.CFIGURE + " TEXT,"
    		+ " " + FavoriteNewsEntry.CCONTENT + " TEXT,"
    		+ " " + FavoriteNewsEntry.CSHARELINK + " TEXT,"
    		+ " " + FavoriteNewsEntry.CCONTENTID + " TEXT,"
    		+ " " + FavoriteNewsEntry.CYOUTUBE + " TEXT,"		
    		+ " " + FavoriteNewsEntry.CCRTDATE + " DATE)";
		
		return SQL_CREATE_ENTRIES;
	}

}
