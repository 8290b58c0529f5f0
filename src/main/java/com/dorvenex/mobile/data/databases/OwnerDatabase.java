/*
 * Stores the owner account in its own SQLite database: the table columns, the mapping between
 * cursor rows and Owner fields, and a lookup by email and password. getInstance gives one shared
 * instance; the Database base class uses the overridden name, version, creation SQL and column
 * list, while getResource queries the table directly. Pets are declared as linked data through the
 * pet database and its owner column.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvenex.mobile.data.resources.Owner;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

/**
 * Database of Owner
 */
public class OwnerDatabase extends Database {

	private static OwnerDatabase instance = null;

	/**
	 * Lazily builds the single instance under the class lock; only the first call's context
	 * reaches the constructor.
	 */
	public synchronized static OwnerDatabase getInstance(Context context) {

		if (instance == null)
			instance = new OwnerDatabase(context);

		return instance;
	}

	/* PUBLIC STATIC */
	public static final String COL_EMAIL = "email";
	public static final String COL_PASSWORD = "password";
	public static final String COL_ACCOUNT_TYPE = "account_type";
	public static final String COL_SOCIAL_ID = "social_id";
	public static final String COL_FULL_NAME = "full_name";
	public static final String COL_ADDRESS = "address";
	public static final String COL_ZIP_CODE = "zip_code";
	public static final String COL_CITY = "city";
	public static final String COL_COUNTRY = "country";
	public static final String COL_PHONE_NUMBER = "phone_number";

	/* PRIVATE */
	private static final String TABLE_NAME = "owner_table";
	
	/**
	 * Column order matters: the NUM_COL_ indices below read the cursor by position in this array,
	 * with syncstatus and id first.
	 */
	private static final String[] TABLE_COLUMNS = { "syncstatus", "id", 
		COL_EMAIL, COL_PASSWORD, COL_ACCOUNT_TYPE, COL_SOCIAL_ID, COL_FULL_NAME, COL_ADDRESS, 
		COL_ZIP_CODE, COL_CITY, COL_COUNTRY, COL_PHONE_NUMBER};


	private static final int NUM_COL_EMAIL = 2;
	private static final int NUM_COL_PASSWORD = 3;
	private static final int NUM_COL_ACCOUNT_TYPE = 4;
	private static final int NUM_COL_SOCIAL_ID = 5;
	private static final int NUM_COL_FULL_NAME = 6;
	private static final int NUM_COL_ADDRESS = 7;
	private static final int NUM_COL_ZIP_CODE = 8;
	private static final int NUM_COL_CITY = 9;
	private static final int NUM_COL_COUNTRY = 10;
	private static final int NUM_COL_PHONE_NUMBER = 11;

	private OwnerDatabase(Context context) {
		super(context);
	}


	
	// ************************************************************
	// *************** DATABASE GENERIC METHODS *********************
	// ************************************************************

	@Override
	protected String getDatabaseName() {
		return "owner.db";
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

	@Override
	protected String getCreationSQL() {
		// Every field except id and syncstatus is stored as CHAR text; id is the INTEGER PRIMARY
		// KEY.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, " + 
	"id" + " INTEGER PRIMARY KEY, " + COL_EMAIL + " CHAR, " + COL_PASSWORD + 
	" CHAR, " + COL_ACCOUNT_TYPE + " CHAR, " + COL_SOCIAL_ID + " CHAR, " + COL_FULL_NAME 
	+ " CHAR, " + COL_ADDRESS + " CHAR, " + COL_ZIP_CODE + " CHAR, " + COL_CITY + " CHAR, " + 
		COL_COUNTRY + " CHAR, " + COL_PHONE_NUMBER + " CHAR);";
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

		// Each field is read by its fixed cursor position, so the cursor must have been produced
		// with getTableColumns.
		Owner resource = new Owner(this);
		resource.syncstatus = c.getInt(NUM_COL_SYNCSTATUS);
		resource.id = c.getInt(NUM_COL_ID);

		resource.email = c.getString(NUM_COL_EMAIL);
		resource.password = c.getString(NUM_COL_PASSWORD);
		resource.account_type = c.getString(NUM_COL_ACCOUNT_TYPE);
		resource.social_id = c.getString(NUM_COL_SOCIAL_ID);
		resource.full_name = c.getString(NUM_COL_FULL_NAME);
		resource.address = c.getString(NUM_COL_ADDRESS);
		resource.zip_code = c.getString(NUM_COL_ZIP_CODE);
		resource.city = c.getString(NUM_COL_CITY);
		resource.country = c.getString(NUM_COL_COUNTRY);
		resource.phone_number = c.getString(NUM_COL_PHONE_NUMBER);

		return resource;
	}
	
	@Override
	protected ContentValues createContentValuesFromResource(Resource resource) {

		ContentValues values = new ContentValues();
		// The cast throws ClassCastException if a resource of another type is passed.
		Owner res = (Owner)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);

		values.put(COL_EMAIL, res.email);
		values.put(COL_PASSWORD, res.password);
		values.put(COL_ACCOUNT_TYPE, res.account_type);
		values.put(COL_SOCIAL_ID, res.social_id);
		values.put(COL_FULL_NAME, res.full_name);
		values.put(COL_ADDRESS, res.address);
		values.put(COL_ZIP_CODE, res.zip_code);
		values.put(COL_CITY, res.city);
		values.put(COL_COUNTRY, res.country);
		values.put(COL_PHONE_NUMBER, res.phone_number);

		return values;
	}

	@Override
	public Database[] getLinkedDatabases(Context context) {
		// Paired by position with getLinkedDatabaseColumns: the pet database is linked to owners
		// through its owner column.
		return new Database[] { PetDatabase.getInstance(context) };
	}

	/**
	 * Holds column names of the linked databases, not of this table.
	 */
	@Override
	public String[] getLinkedDatabaseColumns() {
		return new String[] {PetDatabase.COL_OWNER};
	}

	
	// ************************************************************
	// *************** PUBLIC METHODS *********************
	// ************************************************************

	/**
	 * Find owner by login and password.
	 * @param login
	 * @param password
	 * @return resource (or null if not found).
	 */
	public synchronized Resource getResource(String login, String password){

		SQLiteDatabase db = table.getReadableDatabase();
		// Wildcards in the login are escaped so that it is matched literally; the password hash must match exactly
		Cursor c = db.query(getTableName(), getTableColumns(), COL_EMAIL + " LIKE ? ESCAPE '\\' AND " + COL_PASSWORD + " = ?", new String[] {escapeLikePattern(login), password}, null, null, null);

		// Stays null when no row matches; with SQLite's default LIKE, the email comparison ignores
		// case for ASCII letters.
		Resource resource = null;

		// Only the first matching row is turned into a resource; any further matches are ignored.
		if (c.moveToFirst())
			resource = createResourceFromCursor(c);

		// The cursor can be closed before returning because the resource already holds the values
		// read from it.
		c.close();
		return resource;
	}

	/**
	 * Escape the LIKE wildcards of a value.
	 * @param value
	 * @return escaped value (or null if value is null).
	 */
	private static String escapeLikePattern(String value) {
		// Returns null unchanged rather than calling replace on it.
		if (value == null)
			return null;
		// Backslash is doubled first so the backslashes added for % and _ are not escaped again;
		// for example "a_b%" becomes "a\_b\%", matching those characters literally.
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
