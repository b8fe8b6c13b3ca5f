/*
 * Robolectric test of DatabaseHelper: opening it for writing yields a database named ihokibet.db
 * holding the notification and navigation tables, and onUpgrade drops and recreates both, losing
 * their rows.
 */
package idn.dewa.wlb2c.ihokibet.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Counts only which of the two app tables exist in sqlite_master, so other tables do not
     * change the result.
     */
    private static long tables(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db,
                "select count(*) from sqlite_master where type = 'table' and name in ('notification', 'navigation')", null);
    }

    @Test
    public void createsBothTablesAndUpgradeRecreatesThemEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals("ihokibet.db", helper.getDatabaseName());
        assertEquals(2, tables(db));

        db.execSQL("insert into notification (title, body) values (?, ?)", new Object[]{"t", "b"});
        db.execSQL("insert into navigation (title, url) values (?, ?)", new Object[]{"home", "https://example.com"});
        // Versions 1 and 2 are passed directly; afterwards both tables must still exist but the
        // rows inserted just above must be gone.
        helper.onUpgrade(db, 1, 2);

        assertEquals(2, tables(db));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "navigation"));
        helper.close();
    }
}
