/*
 * Writes through the FavoriteNewsTable and ReadedNewsTable singletons on the app's database and
 * checks both what the table objects answer and the row counts in SQLite. Each test then drops the
 * singleton and fetches it again, so a table rebuilt from the stored rows must give the same
 * answers.
 */
package tw.com.solnotec.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tw.com.solnotec.AppTest;
import tw.com.solnotec.CteeMain;
import tw.com.solnotec.foundation.Database.FavoriteNewsTable;
import tw.com.solnotec.foundation.Database.ReadedNewsTable;

public class DatabaseTablesTest extends AppTest {
    /**
     * Uses the database opened by the application object, so these are the same tables the app
     * reads.
     */
    private final SQLiteDatabase db = ((CteeMain) RuntimeEnvironment.getApplication()).getDatabase();

    /**
     * Keys go in upper case, while getFavoriteNews and getFavoriteNewsRecords hand back lower-case
     * keys such as content_id and title.
     */
    private static ContentValues row(String title) {
        ContentValues values = new ContentValues();
        values.put("TITLE", title);
        values.put("CONTENTID", "/news/" + title);
        return values;
    }

    @Test
    public void favouritesAreKeyedByTitleAndReloadInANewProcess() {
        FavoriteNewsTable favourites = FavoriteNewsTable.getInstance(db);
        favourites.writeFavoriteNews(row("A"));
        // Writing A twice still leaves one row for A, so A, A, B gives 2 rows.
        favourites.writeFavoriteNews(row("A"));
        favourites.writeFavoriteNews(row("B"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "NewFavoriteNews"));
        assertTrue(favourites.isNewsCollected("A"));
        assertEquals("/news/B", favourites.getFavoriteNews("B").getAsString("content_id"));

        // Deleting an absent title returns false; deleting a stored one returns true and removes
        // both the collected flag and the record.
        assertFalse(favourites.deleteFavoriteNews("C"));
        assertTrue(favourites.deleteFavoriteNews("A"));
        assertFalse(favourites.isNewsCollected("A"));
        assertNull(favourites.getFavoriteNews("A"));

        // Clearing the private static instance makes getInstance build a new table object, which
        // must find only B in the database.
        ReflectionHelpers.setStaticField(FavoriteNewsTable.class, "mInstance", null);
        FavoriteNewsTable reloaded = FavoriteNewsTable.getInstance(db);
        assertEquals(1, reloaded.getFavoriteNewsRecords().size());
        assertEquals("B", reloaded.getFavoriteNewsRecords().get(0).getAsString("title"));
    }

    @Test
    public void readTitlesAreStoredOnceAndReloadInANewProcess() {
        ReadedNewsTable read = ReadedNewsTable.getInstance(db);
        ContentValues values = new ContentValues();
        values.put("TITLE", "A");
        values.put("SHARELINK", "https://www.newsportal.example/news/A");
        read.writeReadedNews(values);
        read.writeReadedNews(values);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ReadedNews"));
        assertTrue(read.isNewsReaded("A"));
        assertFalse(read.isNewsReaded("B"));

        // clear() drops the singleton, and the table fetched afterwards still knows A from the
        // stored row.
        ReadedNewsTable.clear();
        assertTrue(ReadedNewsTable.getInstance(db).isNewsReaded("A"));
    }
}
