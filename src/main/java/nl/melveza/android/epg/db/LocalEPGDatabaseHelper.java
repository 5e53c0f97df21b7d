/*
 * Creates and upgrades a local EPG SQLite store at version 72. onCreate builds the gridcache,
 * channel, images, search, cache, alert and fav tables, plus a unique index on cache. onUpgrade
 * always rebuilds gridcache, then either extends or recreates channel. It adds missing tables and
 * columns, gated on oldVersion and on sqlite_master lookups through tableExists. Each callback
 * sets a public flag at its end, so after opening, callers can tell whether creation or upgrade
 * ran. Upgrades never touch the cache and search tables.
 */
package nl.melveza.android.epg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.AppConfig;

/**
 *  Database handling methods for local epg
 */
///////////////////////////////////////////////////////////////////////////
public class LocalEPGDatabaseHelper extends SQLiteOpenHelper
///////////////////////////////////////////////////////////////////////////
{
	/**
	 * This is set only when onUpgrade reaches its end, so it stays false if no upgrade ran on this
	 * instance or if a statement threw.
	 */
	public boolean upgraded = false;
	/**
	 * This is set at the end of onCreate and has the same rule as upgraded.
	 */
	public boolean created = false;

	///////////////////////////////////////////////////////////////////////////
	// Index definitions
	///////////////////////////////////////////////////////////////////////////
	private static final String[] indexStatements = new String[]
	{
		"CREATE UNIQUE INDEX id ON cache (type,id,chid);"
	};


    public LocalEPGDatabaseHelper(Context context)
    /*******************************************************************/
    {
        // The onUpgrade gates compare the old version with 64, 66, 68 and 70, all below this
        // value.
        super(context, "VeronicaEPG", null, 72);
    }


	// determine if tables exist
	public boolean tableExists(SQLiteDatabase db, String tableName)
	/*******************************************************************/
	{
		boolean result = false;

		// An index shares its table's tbl_name in sqlite_master, so DISTINCT collapses those rows;
		// any row at all means an object with that table name exists.
		Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { String.valueOf(tableName) });

		if (cursor != null)
		{
			// A non-empty cursor is the only case that yields true. A null cursor gives false
			// without being closed.
			if (cursor.getCount()>0) result = true;
			cursor.close();
		}

		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	/*******************************************************************/
	{
		// common
        db.execSQL("CREATE TABLE gridcache (type text,grid_id text,ds integer default 0,de integer default 0,chid text,hash text,item_sort integer default 0);");
        // The channel column list matches cache minus its leading type column, and onUpgrade
        // repeats it, so a change here must be made in all three places.
        db.execSQL("CREATE TABLE channel (id text,grid_id text,can text,t text,i text,i_hsh text,prev_i_hsh text,fl integer default 0,im text,im_hsh text,prev_im_hsh text,mi text,mi_hsh text,prev_mi_hsh text,cap text,t2 text,gen text,gen2 text,chid text,mgid text,rt integer default 0,nic text,dur integer default 0,desc text,rev text,bmk text,year text,cntr text,act text,pres text,dir text,mrk text,tw text,st integer,et integer,alt text,watch_uri text,item_purge integer default 0,item_sort integer default -1,item_sort2 integer default -1,item_sortd integer default -1,item_sorts integer default -1,item_enabled integer default 0,icon_missing integer default 1);");
        db.execSQL("CREATE TABLE images (type integer, id text, pos integer, size text, path text, srv text, hash text, stamp integer);");
        db.execSQL("CREATE TABLE search (_id integer primary key AUTOINCREMENT,query text,descr text,created integer);");

		// variable
        db.execSQL("CREATE TABLE cache (type text,id text,grid_id text,can text,t text,i text,i_hsh text,prev_i_hsh text,fl integer default 0,im text,im_hsh text,prev_im_hsh text,mi text,mi_hsh text,prev_mi_hsh text,cap text,t2 text,gen text,gen2 text,chid text,mgid text,rt integer default 0,nic text,dur integer default 0,desc text,rev text,bmk text,year text,cntr text,act text,pres text,dir text,mrk text,tw text,st integer,et integer,alt text,watch_uri text,item_purge integer default 0,item_sort integer default -1,item_sort2 integer default -1,item_sortd integer default -1,item_sorts integer default -1,item_enabled integer default 0,icon_missing integer default 1);");

		// create indexes
		for (int i=0;i<indexStatements.length;i++) db.execSQL(indexStatements[i]);

		// create alert
		db.execSQL("CREATE TABLE alert (_id integer primary key AUTOINCREMENT,program text,stamp integer,notif integer default 0,item_enabled integer default 1,pgm_ser TEXT,ao integer);");

		// create bookmarks
		db.execSQL("CREATE TABLE fav (_id integer primary key AUTOINCREMENT,bmk text,stamp integer);");

		created = true;
	}

	/**
	 * Upgrades the local epg database from any version, rebuildiong the common part
	 */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    /*******************************************************************/
    {
		boolean debug = AppConfig.IS_BETA;

		// add watch_uri to an existing old channel table, otherwise rebuild it
		if ((oldVersion <= 70) && (tableExists(db, "channel")))	db.execSQL("ALTER TABLE channel ADD COLUMN watch_uri TEXT");
		else
		{
			// rebuild channel
            db.execSQL("DROP TABLE IF EXISTS channel");
            // This runs when the old version is above 70 or the channel table is missing. For
            // example, from 71 all channel rows are dropped, while from 69 with the table present
            // only watch_uri is added.
            db.execSQL("CREATE TABLE channel (id text,grid_id text,can text,t text,i text,i_hsh text,prev_i_hsh text,fl integer default 0,im text,im_hsh text,prev_im_hsh text,mi text,mi_hsh text,prev_mi_hsh text,cap text,t2 text,gen text,gen2 text,chid text,mgid text,rt integer default 0,nic text,dur integer default 0,desc text,rev text,bmk text,year text,cntr text,act text,pres text,dir text,mrk text,tw text,st integer,et integer,alt text,watch_uri text,item_purge integer default 0,item_sort integer default -1,item_sort2 integer default -1,item_sortd integer default -1,item_sorts integer default -1,item_enabled integer default 0,icon_missing integer default 1);");
        }

		// common updates
		db.execSQL("DROP TABLE IF EXISTS gridcache");
        // gridcache is dropped and recreated on every upgrade, so no grid rows survive a version
        // change.
        db.execSQL("CREATE TABLE gridcache (type text,grid_id text,ds integer default 0,de integer default 0,chid text,hash text,item_sort integer default 0);");
        // This marks every channel for an icon refresh. On a channel table just rebuilt above, it
        // matches no rows.
        db.execSQL("UPDATE channel SET i_hsh=\"z\",prev_i_hsh=\"x\",icon_missing=1");					// force icon refreshes

		// update alert db
		boolean createAlerts = (oldVersion <= 64) && !tableExists(db, "alert");
		// Unlike alerts, fav is not pre-checked here; the existence test happens below.
		boolean createFav = (oldVersion <= 64);

		 if (createAlerts)
		 {
			 if (!tableExists(db, "alert"))
				 db.execSQL("CREATE TABLE alert (_id integer primary key AUTOINCREMENT,program text,stamp integer,notif integer default 0,item_enabled integer default 1,pgm_ser TEXT,ao integer);");
		 }

		// update fav db
		if (createFav)
		{
			if (!tableExists(db, "fav"))
				db.execSQL("CREATE TABLE fav (_id integer primary key AUTOINCREMENT,bmk text,stamp integer);");
		}

		// update images if required: only a table without the srv column gets it
		Cursor images = db.rawQuery("SELECT * FROM images LIMIT 0", null);
		// getColumnIndex returns -1 for an absent column. The LIMIT 0 query supplies column names
		// without reading any rows.
		boolean hasSrv = images.getColumnIndex("srv") >= 0;
		images.close();
		// Checking first lets repeated upgrades skip the ALTER instead of failing on a duplicate
		// srv column.
		if (!hasSrv) db.execSQL("ALTER TABLE images ADD COLUMN srv TEXT;");

		// This is skipped when alert was just created with pgm_ser included. For example, from 65
		// with alert present both ALTERs run, from 67 only ao is added, and from 69 neither runs.
		if ((oldVersion <= 66) && !createAlerts)
		{
			// add pgm_ser column
			db.execSQL("ALTER TABLE alert ADD COLUMN pgm_ser TEXT;");
		}
		if ((oldVersion <= 68) && !createAlerts)
		{
			// add ao column
			db.execSQL("ALTER TABLE alert ADD COLUMN ao INTEGER;");
		}

		// If any statement above throws, this line is not reached and upgraded stays false.
		upgraded = true;
	}
}
