package com.zalveza.tkmbusiness.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database file and creates its single table from the given SQL.
 */
public class Table extends SQLiteOpenHelper {

	private final String creationSQL;

	public Table(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String creationSQL) {
		super(context, name, factory, version);
		this.creationSQL = creationSQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(creationSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// every database is still at version 1
	}
}
