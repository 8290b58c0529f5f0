/*
 * Stores vetsets in their own SQLite file, one row per vetset, by filling in the hooks of the
 * shared Database base class. Each row holds a name, contact details, a schedule and coordinates.
 * The class supplies the schema and column list, and converts between cursor rows, Vetset objects
 * and ContentValues. It declares the vet database as linked through VetDatabase's vetset column.
 * One lazily created instance is shared through getInstance.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Vetset;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public class VetsetDatabase extends Database
{
	private static final String TABLE_NAME = "vetset_table";

	/**
	 * Cursor positions that must equal each name's index in TABLE_COLUMNS, where syncstatus is at
	 * 0 and id at 1. For example, email is the eighth entry, so it sits at index 7. This column
	 * order differs from VetDatabase's, so the positions cannot be copied between the two classes.
	 */
	private static final int NUM_COL_NAME         = 2;
	private static final int NUM_COL_ADDRESS      = 3;
	private static final int NUM_COL_PHONE_NUMBER = 4;
	private static final int NUM_COL_WEBSITE      = 5;
	private static final int NUM_COL_SCHEDULE     = 6;
	private static final int NUM_COL_EMAIL        = 7;
	private static final int NUM_COL_LONGITUDE    = 8;
	private static final int NUM_COL_LATITUDE     = 9;

	public static final String COL_NAME         = "name";
	public static final String COL_ADDRESS      = "address";
	public static final String COL_PHONE_NUMBER = "phone_number";
	public static final String COL_WEBSITE      = "website";
	public static final String COL_SCHEDULE     = "schedule";
	public static final String COL_EMAIL        = "email";
	public static final String COL_LONGITUDE    = "longitude";
	public static final String COL_LATITUDE     = "latitude";

	private static final String[] TABLE_COLUMNS = {"syncstatus", "id", COL_NAME, COL_ADDRESS, COL_PHONE_NUMBER, COL_WEBSITE, COL_SCHEDULE, COL_EMAIL, COL_LONGITUDE, COL_LATITUDE};

	private static VetsetDatabase instance = null;

	private VetsetDatabase(Context context)
	{
		super(context);
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance. Only the first
	 * Context given is used.
	 */
	public static synchronized VetsetDatabase getInstance(Context context)
	{
		if(instance == null)
			instance = new VetsetDatabase(context);

		return instance;
	}
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- IMPLEMENTATION -------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected String getDatabaseName()
	{
		return "vetset.db";
	}

	@Override
	protected int getDatabaseVersion()
	{
		return 1;
	}

	@Override
	protected String getCreationSQL()
	{
		// Ten columns in TABLE_COLUMNS order, with the two coordinates stored as FLOAT and read
		// back with getFloat.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, "
		                                    + "id" + " INTEGER PRIMARY KEY, "
		                                    + COL_NAME + " CHAR, "
		                                    + COL_ADDRESS + " CHAR, "
		                                    + COL_PHONE_NUMBER + " CHAR, "
		                                    + COL_WEBSITE + " CHAR, "
		                                    + COL_SCHEDULE + " CHAR, "
		                                    + COL_EMAIL + " CHAR, "
		                                    + COL_LONGITUDE + " FLOAT, "
		                                    + COL_LATITUDE + " FLOAT);";
	}

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected String[] getTableColumns()
	{
		return TABLE_COLUMNS;
	}

	@Override
	protected Resource createResourceFromCursor(Cursor cursor)
	{
		// Reads the cursor's current row into a new Vetset by fixed position, without advancing
		// the cursor.
		Vetset vetset = new Vetset(this);

		vetset.syncstatus = cursor.getInt(NUM_COL_SYNCSTATUS);
		vetset.id = cursor.getInt(NUM_COL_ID);
		vetset.name = cursor.getString(NUM_COL_NAME);
		vetset.address = cursor.getString(NUM_COL_ADDRESS);
		vetset.phone_number = cursor.getString(NUM_COL_PHONE_NUMBER);
		vetset.website = cursor.getString(NUM_COL_WEBSITE);
		vetset.schedule = cursor.getString(NUM_COL_SCHEDULE);
		vetset.email = cursor.getString(NUM_COL_EMAIL);
		vetset.longitude = cursor.getFloat(NUM_COL_LONGITUDE);
		vetset.latitude = cursor.getFloat(NUM_COL_LATITUDE);

		return vetset;
	}

	@Override
	protected ContentValues createContentValuesFromResource(Resource resource)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException for any other Resource type. Keys match the column
		// names used in getCreationSQL.
		Vetset vetset = (Vetset)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);
		values.put(COL_NAME, vetset.name);
		values.put(COL_ADDRESS, vetset.address);
		values.put(COL_PHONE_NUMBER, vetset.phone_number);
		values.put(COL_WEBSITE, vetset.website);
		values.put(COL_SCHEDULE, vetset.schedule);
		values.put(COL_EMAIL, vetset.email);
		values.put(COL_LONGITUDE, vetset.longitude);
		values.put(COL_LATITUDE, vetset.latitude);

		return values;
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- LINKED DATABASES -----------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	public Database[] getLinkedDatabases(Context context)
	{
		// The vet database is the single linked database. Its entry pairs by position with the
		// column name returned by getLinkedDatabaseColumns.
		return new Database[]{ VetDatabase.getInstance(context) };
	}

	@Override
	public String[] getLinkedDatabaseColumns()
	{
		// Uses VetDatabase's own constant rather than a literal, so the link follows that table's
		// vetset column, which VetDatabase declares INTEGER.
		return new String[]{ VetDatabase.COL_VETSET };
	}
}
