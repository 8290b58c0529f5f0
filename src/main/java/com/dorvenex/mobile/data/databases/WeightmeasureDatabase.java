/*
 * Stores weight measurements in their own SQLite file, one row per measurement, by filling in the
 * hooks of the shared Database base class. Each row holds a value, a date string and a pet number.
 * The class supplies the schema and column list and converts between cursor rows, Weightmeasure
 * objects and ContentValues. One lazily created instance is shared through getInstance.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public class WeightmeasureDatabase extends Database
{
	private static final String TABLE_NAME = "weightmeasure_table";

	/**
	 * Cursor positions equal to each name's index in TABLE_COLUMNS, where syncstatus and id take 0
	 * and 1. value is the third entry, so it sits at index 2.
	 */
	private static final int NUM_COL_VALUE = 2;
	private static final int NUM_COL_DATE = 3;
	private static final int NUM_COL_PET = 4;

	public static final String COL_VALUE = "value";
	public static final String COL_DATE = "date";
	public static final String COL_PET = "pet";

	private static final String[] TABLE_COLUMNS = {"syncstatus", "id", COL_VALUE, COL_DATE, COL_PET};

	private static WeightmeasureDatabase instance = null;

	private WeightmeasureDatabase(Context context)
	{
		super(context);
	}

	/**
	 * Synchronized lazy creation. After the first call, the Context argument is not used.
	 */
	public static synchronized WeightmeasureDatabase getInstance(Context context)
	{
		if(instance == null)
			instance = new WeightmeasureDatabase(context);

		return instance;
	}
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- IMPLEMENTATION -------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected String getDatabaseName()
	{
		return "weightmeasure.db";
	}

	@Override
	protected int getDatabaseVersion()
	{
		return 1;
	}

	@Override
	protected String getCreationSQL()
	{
		// Five columns in TABLE_COLUMNS order. value is INTEGER, so it is read with getInt and a
		// fractional weight could not be stored as one.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, "
		                                    + "id" + " INTEGER PRIMARY KEY, "
		                                    + COL_VALUE + " INTEGER, "
		                                    + COL_DATE + " CHAR, "
		                                    + COL_PET + " INTEGER);";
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
		// Fills a new Weightmeasure from the cursor's current row by position; the cursor is not
		// moved.
		Weightmeasure weightmeasure = new Weightmeasure(this);

		weightmeasure.syncstatus = cursor.getInt(NUM_COL_SYNCSTATUS);
		weightmeasure.id = cursor.getInt(NUM_COL_ID);
		weightmeasure.value = cursor.getInt(NUM_COL_VALUE);
		weightmeasure.date = cursor.getString(NUM_COL_DATE);
		weightmeasure.pet = cursor.getInt(NUM_COL_PET);

		return weightmeasure;
	}

	@Override
	protected ContentValues createContentValuesFromResource(Resource resource)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException if the Resource is not a Weightmeasure. syncstatus
		// and id are read from the base Resource.
		Weightmeasure weightmeasure = (Weightmeasure)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);
		values.put(COL_VALUE, weightmeasure.value);
		values.put(COL_DATE, weightmeasure.date);
		values.put(COL_PET, weightmeasure.pet);

		return values;
	}
}
