/*
 * Maps pets to rows of their own SQLite table, converting between cursor rows, Pet fields and
 * ContentValues through fixed column positions. getInstance shares one instance; the Database base
 * class works from the overridden name, version, creation SQL and column list. Weight measures,
 * distinguishing signs and reminders are declared as linked databases, each paired with the column
 * that holds the pet id.
 */
package com.dorvenex.mobile.data.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvenex.mobile.data.resources.Pet;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

/**
 * Database of Pet
 */
public class PetDatabase extends Database {

	private static PetDatabase instance = null;

	/**
	 * Lazily builds the single instance under the class lock; later calls ignore their context
	 * argument.
	 */
	public synchronized static PetDatabase getInstance(Context context) {

		if (instance == null)
			instance = new PetDatabase(context);

		return instance;
	}

	/* PUBLIC STATIC */
	public static final String COL_NAME = "name";
	public static final String COL_KIND = "kind";
	public static final String COL_PICTURE = "picture";
	public static final String COL_BREED = "breed";
	public static final String COL_BREED_GROUP = "breed_group";
	public static final String COL_BIRTH_DATE = "birth_date";
	public static final String COL_GENDER = "gender";
	public static final String COL_NEUTERED = "neutered";
	public static final String COL_TATOO = "tatoo";
	public static final String COL_ELECTRONIC_ID = "electronic_id";
	public static final String COL_COMMENT = "comment";
	public static final String COL_VET = "vet";
	public static final String COL_OWNER = "owner";
	public static final String COL_SYNC_INPROGRESS = "sync_inprogress";

	/* PRIVATE */
	private static final String TABLE_NAME = "pet_table";
	
	/**
	 * Sixteen columns; the NUM_COL_ indices below follow this order after syncstatus and id.
	 */
	private static final String[] TABLE_COLUMNS = { "syncstatus", "id", 
		COL_NAME, COL_KIND, COL_PICTURE, COL_BREED, COL_BREED_GROUP, COL_BIRTH_DATE, COL_GENDER, 
		COL_NEUTERED, COL_TATOO, COL_ELECTRONIC_ID, COL_COMMENT, COL_VET, COL_OWNER, COL_SYNC_INPROGRESS};


	private static final int NUM_COL_NAME = 2;
	private static final int NUM_COL_KIND = 3;
	private static final int NUM_COL_PICTURE = 4;
	private static final int NUM_COL_BREED = 5;
	private static final int NUM_COL_BREED_GROUP = 6;
	private static final int NUM_COL_BIRTH_DATE = 7;
	private static final int NUM_COL_GENDER = 8;
	private static final int NUM_COL_NEUTERED = 9;
	private static final int NUM_COL_TATOO = 10;
	private static final int NUM_COL_ELECTRONIC_ID = 11;
	private static final int NUM_COL_COMMENT = 12;
	private static final int NUM_COL_VET = 13;
	private static final int NUM_COL_OWNER = 14;
	private static final int NUM_COL_SYNC_INPROGRESS = 15;

	private PetDatabase(Context context) {
		super(context);
	}


	
	// ************************************************************
	// *************** DATABASE GENERIC METHODS *********************
	// ************************************************************

	@Override
	protected String getDatabaseName() {
		return "pet.db";
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

	@Override
	protected String getCreationSQL() {
		// neutered and sync_inprogress use BOOLEAN, which SQLite stores with numeric affinity, so
		// booleans are kept as 0 or 1.
		return "CREATE TABLE " + TABLE_NAME + " (" + "syncstatus" + " INTEGER, " + 
	"id" + " INTEGER PRIMARY KEY, " + COL_NAME + " CHAR, " + COL_KIND + 
	" CHAR, " + COL_PICTURE + " CHAR, " + COL_BREED + " CHAR, " + COL_BREED_GROUP + " CHAR, " + 
	COL_BIRTH_DATE + " CHAR, " + COL_GENDER + " CHAR, " + COL_NEUTERED + " BOOLEAN, " + COL_TATOO + 
		" CHAR, " + COL_ELECTRONIC_ID + " CHAR, " + COL_COMMENT + " CHAR, " + COL_VET + " INTEGER, " + 
		COL_OWNER + " INTEGER, " + COL_SYNC_INPROGRESS + " BOOLEAN);";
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

		// Each field is read by fixed position, so the cursor must come from a query over
		// TABLE_COLUMNS in this order.
		Pet resource = new Pet(this);
		resource.syncstatus = c.getInt(NUM_COL_SYNCSTATUS);
		resource.id = c.getInt(NUM_COL_ID);

		resource.name = c.getString(NUM_COL_NAME);
		resource.kind = c.getString(NUM_COL_KIND);
		// A null picture column keeps whatever value the Pet constructor gave the field instead of
		// overwriting it with null.
		resource.picture = (c.getString(NUM_COL_PICTURE) != null) ? c.getString(NUM_COL_PICTURE) : resource.picture;
		resource.breed = c.getString(NUM_COL_BREED);
		resource.breed_group = c.getString(NUM_COL_BREED_GROUP);
		resource.birth_date = c.getString(NUM_COL_BIRTH_DATE);
		resource.gender = c.getString(NUM_COL_GENDER);
		// Any value above 0 counts as neutered, so 1 gives true and 0 gives false.
		resource.neutered = c.getInt(NUM_COL_NEUTERED) > 0;
		resource.tatoo = c.getString(NUM_COL_TATOO);
		resource.electronic_id = c.getString(NUM_COL_ELECTRONIC_ID);
		resource.comment = c.getString(NUM_COL_COMMENT);
		resource.vet = c.getInt(NUM_COL_VET);
		resource.owner = c.getInt(NUM_COL_OWNER);

		return resource;
	}
	
	@Override
	protected ContentValues createContentValuesFromResource(Resource resource) {

		ContentValues values = new ContentValues();
		// The cast throws ClassCastException when given a resource of another type; syncstatus and
		// id are read through the base Resource.
		Pet res = (Pet)resource;

		values.put("syncstatus", resource.syncstatus);
		values.put("id", resource.id);

		values.put(COL_NAME, res.name);
		values.put(COL_KIND, res.kind);
		values.put(COL_PICTURE, res.picture);
		values.put(COL_BREED, res.breed);
		values.put(COL_BREED_GROUP, res.breed_group);
		values.put(COL_BIRTH_DATE, res.birth_date);
		values.put(COL_GENDER, res.gender);
		// ContentValues stores the Boolean, and it lands in the BOOLEAN column as 1 or 0, matching
		// the greater-than-0 test when read back.
		values.put(COL_NEUTERED, res.neutered);
		values.put(COL_TATOO, res.tatoo);
		values.put(COL_ELECTRONIC_ID, res.electronic_id);
		values.put(COL_COMMENT, res.comment);
		values.put(COL_VET, res.vet);
		values.put(COL_OWNER, res.owner);

		return values;
	}

	@Override
	public Database[] getLinkedDatabases(Context context) {
		// Order matters: each linked database here pairs with the column at the same position in
		// getLinkedDatabaseColumns.
		return new Database[] { WeightmeasureDatabase.getInstance(context), DistinguishingsignDatabase.getInstance(context), ReminderDatabase.getInstance(context) };
	}

	@Override
	public String[] getLinkedDatabaseColumns() {
		// The weight-measure and reminder entries use the literal "pet", while the
		// distinguishing-sign entry uses its COL_PET constant, whose value is also "pet".
		return new String[] {"pet", DistinguishingsignDatabase.COL_PET, "pet"};
	}
}
