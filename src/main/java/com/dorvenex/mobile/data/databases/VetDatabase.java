/*
 * Stores vets in their own SQLite file, one row per vet, by filling in the hooks of the shared
 * Database base class. Each row holds contact details, coordinates and a vetset value. The class
 * supplies the schema and column list, and it maps cursor rows to Vet objects and Vet objects to
 * ContentValues. It also names the pet database as linked to it through a column called vet. One
 * lazily created instance is shared through getInstance.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Vet;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public class VetDatabase extends Database
{
	private static final String TABLE_NAME = "vet_table";

	/**
	 * Cursor positions equal to each name's index in TABLE_COLUMNS, after syncstatus at 0 and id
	 * at 1. For example, website is the eighth entry, so it sits at index 7. When a column is
	 * added or moved, this list and TABLE_COLUMNS must change together.
	 */
	private static final int NUM_COL_FULL_NAME    = 2;
	private static final int NUM_COL_EMAIL        = 3;
	private static final int NUM_COL_SCHEDULE     = 4;
	private static final int NUM_COL_PHONE_NUMBER = 5;
	private static final int NUM_COL_ADDRESS      = 6;
	private static final int NUM_COL_WEBSITE      = 7;
	private static final int NUM_COL_LONGITUDE    = 8;
	private static final int NUM_COL_LATITUDE     = 9;
	private static final int NUM_COL_VETSET       = 10;

	public static final String COL_FULL_NAME    = "full_name";
	public static final String COL_EMAIL        = "email";
	public static final String COL_SCHEDULE     = "schedule";
	public static final String COL_PHONE_NUMBER = "phone_number";
	public static final String COL_ADDRESS      = "address";
	public static final String COL_WEBSITE      = "website";
	public static final String COL_LONGITUDE    = "longitude";
	public static final String COL_LATITUDE     = "latitude";
	public static final String COL_VETSET       = "vetset";

	private static final String[] TABLE_COLUMNS = {"syncstatus", "id", COL_FULL_NAME, COL_EMAIL, COL_SCHEDULE, COL_PHONE_NUMBER, COL_ADDRESS, COL_WEBSITE, COL_LONGITUDE, COL_LATITUDE, COL_VETSET};

	private static VetDatabase instance = null;

	private VetDatabase(Context context)
	{
		super(context);
	}

	/**
	 * Synchronized lazy creation keeps a single instance per process. Once it exists, the Context
	 * passed to later calls is not used.
	 */
	public static synchronized VetDatabase getInstance(Context context)
	{
		if(instance == null)
			instance = new VetDatabase(context);

		return instance;
	}
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- IMPLEMENTATION -------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected String getDatabaseName()
	{
		return "vet.db";
	}

	@Override
	protected int getDatabaseVersion()
	{
		return 1;
	}

	@Override
	protected String getCreationSQL()
	{
		// Eleven columns in TABLE_COLUMNS order. longitude and latitude are FLOAT and vetset is
		// INTEGER, which matches the getFloat and getInt reads in createResourceFromCursor.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, "
		                                    + "id" + " INTEGER PRIMARY KEY, "
		                                    + COL_FULL_NAME + " CHAR, "
		                                    + COL_EMAIL + " CHAR, "
		                                    + COL_SCHEDULE + " CHAR, "
		                                    + COL_PHONE_NUMBER + " CHAR, "
		                                    + COL_ADDRESS + " CHAR, "
		                                    + COL_WEBSITE + " CHAR, "
		                                    + COL_LONGITUDE + " FLOAT, "
		                                    + COL_LATITUDE + " FLOAT, "
		                                    + COL_VETSET + " INTEGER);";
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
		// Builds a Vet from the cursor's current row by position, leaving the cursor where it is.
		Vet vet = new Vet(this);

		vet.syncstatus = cursor.getInt(NUM_COL_SYNCSTATUS);
		vet.id = cursor.getInt(NUM_COL_ID);
		vet.full_name = cursor.getString(NUM_COL_FULL_NAME);
		vet.email = cursor.getString(NUM_COL_EMAIL);
		vet.schedule = cursor.getString(NUM_COL_SCHEDULE);
		vet.phone_number = cursor.getString(NUM_COL_PHONE_NUMBER);
		vet.address = cursor.getString(NUM_COL_ADDRESS);
		vet.website = cursor.getString(NUM_COL_WEBSITE);
		vet.longitude = cursor.getFloat(NUM_COL_LONGITUDE);
		vet.latitude = cursor.getFloat(NUM_COL_LATITUDE);
		vet.vetset = cursor.getInt(NUM_COL_VETSET);

		return vet;
	}

	@Override
	protected ContentValues createContentValuesFromResource(Resource resource)
	{
		ContentValues values = new ContentValues();
		// Any Resource that is not a Vet makes this cast throw ClassCastException. syncstatus and
		// id come from the base Resource, and every other field from the Vet.
		Vet vet = (Vet)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);
		values.put(COL_FULL_NAME, vet.full_name);
		values.put(COL_EMAIL, vet.email);
		values.put(COL_SCHEDULE, vet.schedule);
		values.put(COL_PHONE_NUMBER, vet.phone_number);
		values.put(COL_ADDRESS, vet.address);
		values.put(COL_WEBSITE, vet.website);
		values.put(COL_LONGITUDE, vet.longitude);
		values.put(COL_LATITUDE, vet.latitude);
		values.put(COL_VETSET, vet.vetset);

		return values;
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- LINKED DATABASES -----------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	public Database[] getLinkedDatabases(Context context)
	{
		// Returns the pet database as the only linked database. It pairs by position with the
		// single name returned by getLinkedDatabaseColumns.
		return new Database[]{ PetDatabase.getInstance(context) };
	}

	@Override
	public String[] getLinkedDatabaseColumns()
	{
		// One entry, matching the one database above. If more links are added, both arrays must
		// keep the same order.
		return new String[]{ "vet" };
	}
}
