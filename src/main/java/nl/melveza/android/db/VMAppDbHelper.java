/*
 * Creates and migrates the "collectables" SQLite database at schema version 13 through
 * SQLiteOpenHelper. onCreate builds the five tables in their full current form. onUpgrade brings
 * an older file to the same shape through ordered, version-gated steps that call private create
 * and alter helpers. Most gates depend only on oldVersion. Two helpers swallow SQLiteException, so
 * re-running them on a table that already has the change does not abort the upgrade.
 */
package nl.melveza.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.AppConfig;

///////////////////////////////////////////////////////////////////////////
public class VMAppDbHelper extends SQLiteOpenHelper
///////////////////////////////////////////////////////////////////////////
{
	/*** MEMBERS ***/
	private static final boolean debug = AppConfig.IS_BETA;

	public VMAppDbHelper(Context context)
    /*******************************************************************/
    {
		// SQLiteOpenHelper compares 13 with the stored version and calls onUpgrade with the old
		// number when it is lower, so a schema change needs both an updated create helper and a
		// gated step in onUpgrade.
		super(context, "collectables", null, 13);
	}


	/*************************************************************************************************
	 * Functions for creating and modifying database
	 ************************************************************************************************/

    private void createActTable(SQLiteDatabase db)
    /*******************************************************************/ { db.execSQL("CREATE TABLE act (_id integer primary key autoincrement, uuid text, category text, name text, value text, stamp int default 0, changed int default 0);"); }

    private void createBookmarksTable(SQLiteDatabase db)
    /*******************************************************************/ { db.execSQL("CREATE TABLE bookmarks (_id integer primary key AUTOINCREMENT, id text, uuid text, data text, image blob, tag text, filter text);"); }

	// search history queries
	private void createSearchTable(SQLiteDatabase db)
	/*******************************************************************/ { db.execSQL("CREATE TABLE search (_id integer primary key AUTOINCREMENT, id text, uuid text, search text, data text, image blob, timeStamp int default 0);"); }

	private void createStatsTable(SQLiteDatabase db)
    /*******************************************************************/
	{
		// onUpgrade calls this for every old version below 13, so the table may already exist and
		// CREATE TABLE would throw; the error is printed only in beta builds and otherwise
		// ignored.
		try
		{
            db.execSQL("CREATE TABLE stats (_id integer primary key AUTOINCREMENT, id text, uuid text, value integer);");
		}
		catch(SQLiteException e) { if (AppConfig.IS_BETA) e.printStackTrace(); }
	}

	private void createAlertsTable(SQLiteDatabase db)
	/*******************************************************************/
	{
		// The created table already holds alertText, notificationId, bcid and updateStamp, the
		// columns that the upgrade steps add to older alerts tables.
		db.execSQL("CREATE TABLE alerts (_id integer primary key AUTOINCREMENT, type integer, " +
				   "id text, parent text, bcid text, data text, image blob, startTime integer, "+
				   "alertTime integer default -1, alertText text, notificationId integer default 0, " +
				   "updateStamp integer default 0);");
    }

	// upgrade scripts
	private void addActChangedColumn(SQLiteDatabase db)
	/*******************************************************************/
	{
		// The error is ignored because the act table may already have the column: from version 3,
		// for example, act is created just before with changed included, so this ALTER fails
		// harmlessly.
		try { db.execSQL("ALTER TABLE act ADD COLUMN changed int default 0;"); } catch (SQLiteException e) { }
	}

	private void addBookmarksUuidColumn(SQLiteDatabase db)
	/*******************************************************************/
	{
		// This is not guarded, so it must run only once on a table without uuid; onUpgrade calls
		// it only for version 4.
		db.execSQL("ALTER TABLE bookmarks ADD COLUMN uuid text;");
	}

	private void addBookmarksFilterAndTagColumns(SQLiteDatabase db)
	/*******************************************************************/
	{
		// onUpgrade calls this for old versions 4 through 9, and it fails if either column already
		// exists.
		db.execSQL("ALTER TABLE bookmarks ADD COLUMN filter text;");
		db.execSQL("ALTER TABLE bookmarks ADD COLUMN tag text;");
	}

	private void addAlertsUpdateStampColumn(SQLiteDatabase db)
	/*******************************************************************/
	{
		db.execSQL("ALTER TABLE alerts ADD COLUMN updateStamp integer default 0;");
	}

	private void addAlertsBcidColumn(SQLiteDatabase db)
	/*******************************************************************/
	{
		db.execSQL("ALTER TABLE alerts ADD COLUMN bcid text;");
		// For rows with a parent set, SQLite evaluates both assignments against the row's values
		// before the update, so the old parent moves into id and the old id into bcid.
		db.execSQL("UPDATE alerts SET id=parent,bcid=id WHERE parent!=\"\"");
	}

	/*************************************************************************************************
	 * Helper overrides
	 ************************************************************************************************/


	@Override
	public void onCreate(SQLiteDatabase db)
    /*******************************************************************/
    {
		// install tables
        createAlertsTable(db);
        createBookmarksTable(db);
		createStatsTable(db);
		createActTable(db);
        createSearchTable(db);
    }

	// Upgrades the existing database from version to version
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    /*******************************************************************/
	{
		if (debug)  new StringBuilder().append("[onUpgrade] UPGRADE DATABASE (from ").append(oldVersion).append(" to ").append(newVersion).append(")");

		// upgrade alerts if required
		if (oldVersion == 1 && newVersion > 1)
		{
			if (debug) new StringBuilder().append("[onUpgrade] FROM ").append(oldVersion).append(" TO ").append(newVersion).append(", ").append("alerts").append(" must be UPGRADED.");
			// Only a version 1 alerts table lacks these columns. newVersion is 13 from the
			// constructor, so that check always holds here.
			db.execSQL("ALTER TABLE alerts ADD COLUMN alertText text;");
			db.execSQL("ALTER TABLE alerts ADD COLUMN notificationId integer default 0;");
		}

		// upgrade bookmarks if required
		if ((oldVersion > 3) && (oldVersion < 10)) addBookmarksFilterAndTagColumns(db);
		// Old versions below 9 have no search table, so it is created whole instead of altered.
		if (oldVersion < 9) createSearchTable(db);
		// For example, from version 7 bcid is added and filled here, then updateStamp is added on
		// the next line.
		if (oldVersion < 8) addAlertsBcidColumn(db);
		if (oldVersion < 12) addAlertsUpdateStampColumn(db);

		// A version 4 bookmarks table gets uuid here, and filter and tag above. Below version 3, the whole table is created
		// below, already including uuid, filter and tag.
		if (oldVersion > 3 && oldVersion < 5) addBookmarksUuidColumn(db);
		else
		{
			// incremental db scheme, only create missing table
			if (oldVersion < 3)
			{
				if (debug) new StringBuilder().append("[onUpgrade] FROM ").append(oldVersion).append(" TO ").append(newVersion).append(", ").append("bookmarks").append(" must be CREATED.");
				createBookmarksTable(db);
			}
			// From version 3 the else branch skips bookmarks but creates act; from versions 1 and
			// 2 it creates both. Version 4 takes the uuid branch above and gets neither.
			if (oldVersion < 4)
			{
				if (debug) new StringBuilder().append("[onUpgrade] FROM ").append(oldVersion).append(" TO ").append(newVersion).append(", ").append("act").append(" must be CREATED.");
				createActTable(db);
			}
		}

		// upgrade act if required
		if (oldVersion < 13)
		{
			// Every old version below 13 reaches this point, which is why both helpers tolerate an
			// existing column or table.
			addActChangedColumn(db);
			createStatsTable(db);
		}
	}
}
