/*
 * Maps distinguishing-sign resources to rows of a single SQLite table in their own database file,
 * one row per sign with its text value and the id of the pet it belongs to. The Database base
 * class drives creation and queries through the overridden name, version, SQL, column list and the
 * two converters, which must agree on column order.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

/**
 * Database of Distinguishingsign
 */
public class DistinguishingsignDatabase extends Database {

	private static DistinguishingsignDatabase instance = null;

	/**
	 * Lazily creates one shared instance under the class lock; only the first call's context
	 * reaches the constructor, and later arguments are ignored.
	 */
	public synchronized static DistinguishingsignDatabase getInstance(Context context) {

		if (instance == null)
			instance = new DistinguishingsignDatabase(context);

		return instance;
	}

	/* PUBLIC STATIC */
	public static final String COL_VALUE = "value";
	public static final String COL_PET = "pet";

	/* PRIVATE */
	private static final String TABLE_NAME = "distinguishingsign_table";
	
	private static final String[] TABLE_COLUMNS = { "syncstatus", "id", 
		COL_VALUE, COL_PET};


	/**
	 * Positions in TABLE_COLUMNS after syncstatus and id; they assume the cursor was opened with
	 * that column array, so reordering it means renumbering these.
	 */
	private static final int NUM_COL_VALUE = 2;
	private static final int NUM_COL_PET = 3;

	private DistinguishingsignDatabase(Context context) {
		super(context);
	}


	
	// ************************************************************
	// *************** DATABASE GENERIC METHODS *********************
	// ************************************************************

	@Override
	protected String getDatabaseName() {
		return "distinguishingsign.db";
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

	@Override
	protected String getCreationSQL() {
		// id is the INTEGER PRIMARY KEY, so each id identifies at most one row.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, " + 
	"id" + " INTEGER PRIMARY KEY, " + COL_VALUE + " CHAR, " + COL_PET + " INTEGER);";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected String[] getTableColumns() {
		return TABLE_COLUMNS;
	}


	@Override
	protected Resource createResourceFromCursor(Cursor c) {

		Distinguishingsign resource = new Distinguishingsign(this);
		resource.syncstatus = c.getInt(NUM_COL_SYNCSTATUS);
		resource.id = c.getInt(NUM_COL_ID);

		resource.value = c.getString(NUM_COL_VALUE);
		resource.pet = c.getInt(NUM_COL_PET);

		return resource;
	}
	
	@Override
	protected ContentValues createContentValuesFromResource(Resource resource) {

		ContentValues values = new ContentValues();
		Distinguishingsign res = (Distinguishingsign)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);

		values.put(COL_VALUE, res.value);
		values.put(COL_PET, res.pet);

		return values;
	}
}
