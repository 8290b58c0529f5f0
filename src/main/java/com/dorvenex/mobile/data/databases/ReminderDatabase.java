/*
 * Stores reminders in their own SQLite database file, one row per reminder, by filling in the
 * hooks of the shared Database base class. The class supplies the file name, version, table schema
 * and column list. It converts a cursor row into a Reminder and a Reminder back into
 * ContentValues. One lazily created instance is shared through getInstance.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Reminder;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public class ReminderDatabase extends Database
{
	private static final String TABLE_NAME = "reminder_table";

	/**
	 * Cursor positions of the reminder fields. They equal each name's index in TABLE_COLUMNS,
	 * where syncstatus is at 0 and id at 1, so the fields start at 2. Rows are read by these
	 * positions, so moving a name in TABLE_COLUMNS without renumbering here would load values into
	 * the wrong fields.
	 */
	private static final int NUM_COL_TYPE = 2;
	private static final int NUM_COL_END_DATE = 3;
	private static final int NUM_COL_COMMENT = 4;
	private static final int NUM_COL_PET = 5;
	private static final int NUM_COL_RECURRENCE = 6;

	public static final String COL_TYPE = "type";
	public static final String COL_END_DATE = "end_date";
	public static final String COL_COMMENT = "comment";
	public static final String COL_PET = "pet";
	public static final String COL_RECURRENCE = "recurrence";

	private static final String[] TABLE_COLUMNS = {"syncstatus", "id", COL_TYPE, COL_END_DATE, COL_COMMENT, COL_PET, COL_RECURRENCE};

	private static ReminderDatabase instance = null;

	private ReminderDatabase(Context context)
	{
		super(context);
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances. Only the first
	 * caller's Context is used; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static synchronized ReminderDatabase getInstance(Context context)
	{
		if(instance == null)
			instance = new ReminderDatabase(context);

		return instance;
	}
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------- IMPLEMENTATION -------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected String getDatabaseName()
	{
		return "reminder.db";
	}

	@Override
	protected int getDatabaseVersion()
	{
		return 1;
	}

	@Override
	protected String getCreationSQL()
	{
		// Declares the same seven columns in the same order as TABLE_COLUMNS, with id as the
		// primary key.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, "
		                                    + "id" + " INTEGER PRIMARY KEY, "
		                                    + COL_TYPE + " INTEGER, "
		                                    + COL_END_DATE + " CHAR, "
		                                    + COL_COMMENT + " CHAR, "
		                                    + COL_PET + " INTEGER, "
		                                    + COL_RECURRENCE + " INTEGER);";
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
		// Fills a new Reminder from the cursor's current row without moving the cursor, reading
		// each field by its fixed position.
		Reminder reminder = new Reminder(this);

		reminder.syncstatus = cursor.getInt(NUM_COL_SYNCSTATUS);
		reminder.id = cursor.getInt(NUM_COL_ID);
		reminder.type = cursor.getString(NUM_COL_TYPE);
		reminder.end_date = cursor.getString(NUM_COL_END_DATE);
		reminder.comment = cursor.getString(NUM_COL_COMMENT);
		reminder.pet = cursor.getInt(NUM_COL_PET);
		reminder.recurrence = cursor.getInt(NUM_COL_RECURRENCE);

		return reminder;
	}

	@Override
	protected ContentValues createContentValuesFromResource(Resource resource)
	{
		ContentValues values = new ContentValues();
		// Throws ClassCastException if given a Resource that is not a Reminder. syncstatus and id
		// are taken from the base Resource, and the remaining fields from the cast object, under
		// keys that match the creation SQL.
		Reminder reminder = (Reminder)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);
		values.put(COL_TYPE, reminder.type);
		values.put(COL_END_DATE, reminder.end_date);
		values.put(COL_COMMENT, reminder.comment);
		values.put(COL_PET, reminder.pet);
		values.put(COL_RECURRENCE, reminder.recurrence);

		return values;
	}
}
