/*
 * A version-71 guide database is created by hand under the helper's file name, with an images
 * table that already has srv. It is then opened through LocalEPGDatabaseHelper, and the test
 * checks that srv can still be read and that the helper's upgraded flag is set.
 */
package nl.melveza.android.epg.db;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local guide's database brought up to date from an older one. */
@RunWith(RobolectricTestRunner.class)
public class LocalEPGDatabaseHelperTest {

    /** A version 71 database, whose images table has srv already, upgrades without adding it again. */
    @Test
    public void upgradeKeepsAnExistingSrvColumn() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("VeronicaEPG"), null);
        old.execSQL("CREATE TABLE images (type integer, id text, pos integer, size text, path text, srv text, hash text, stamp integer);");
        old.execSQL("CREATE TABLE alert (_id integer primary key AUTOINCREMENT,program text,stamp integer,notif integer default 0,item_enabled integer default 1,pgm_ser TEXT,ao integer);");
        // The stored version tells the helper the file is older, so its upgrade runs on first
        // open.
        old.setVersion(71);
        old.close();

        LocalEPGDatabaseHelper helper = new LocalEPGDatabaseHelper(app);
        // Opening the database writable runs the upgrade; a second add of srv would fail as a
        // duplicate column.
        Cursor images = helper.getWritableDatabase().rawQuery("SELECT srv FROM images", null);
        images.close();
        assertTrue(helper.upgraded);
        helper.close();
    }
}
