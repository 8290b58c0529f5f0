/*
 * Provides a base for SQLite-backed stores of Resource rows. Subclasses supply the database name,
 * version, creation SQL, table name, columns and the mapping between a Resource and its
 * ContentValues or Cursor. This class builds the open helper and runs inserts, replaces, filtered
 * and paged queries, deletes and bulk column updates. Resources whose id is still
 * Integer.MIN_VALUE get negative local ids below the table minimum. Live Resource objects register
 * through addLivingResource and are held weakly, and updateColumn pushes its changed values to
 * them.
 */
package com.zalveza.tkmbusiness.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Database {
	
	/**
	 * Page value meaning every matching row is returned, with no paging.
	 */
	public static final int NO_PAGE	= -1;
	
	public static final String COL_ID				  = "id";
	
	protected static final String COL_SYNCSTATUS	  = "syncstatus";
	
	protected static final int NUM_COL_SYNCSTATUS	= 0;
	protected static final int NUM_COL_ID			= 1;
	
	protected Context context;
	
	/**
	 * Weak references mean registering does not keep a Resource alive; cleared entries are pruned
	 * in notifyLivingResources.
	 */
	private List<WeakReference<Resource>> livingResources;

	protected SQLiteOpenHelper table;
	
	protected Database(Context context) {
		// The abstract getters run from this constructor, so subclass overrides execute before
		// subclass fields are initialized and must not depend on them.
		table = new Table(context, getDatabaseName(), null, getDatabaseVersion(), getCreationSQL());
		livingResources = new ArrayList<WeakReference<Resource>>();
	}
	
	protected abstract String getDatabaseName();
	protected abstract int getDatabaseVersion();
	protected abstract String getCreationSQL();

	protected abstract ContentValues createContentValuesFromResource(Resource r);
	protected abstract Resource createResourceFromCursor(Cursor c);

	protected abstract String getTableName();
	protected abstract String[] getTableColumns();
	
	public void addLivingResource(Resource res) {
		livingResources.add(new WeakReference<Resource>(res));
	}
	
	/**
	 * Calls valueHasChanged on each Resource still reachable and removes cleared references only
	 * after the loop, since removing them inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	public synchronized void notifyLivingResources(int id, String field, int value) {
		Resource res;
		ArrayList<WeakReference<Resource>> obsoletes = new ArrayList<WeakReference<Resource>>();
		
		for (WeakReference<Resource> ref : livingResources) {
			if((res = ref.get())!=null)	res.valueHasChanged(id, field, value);
			else 						obsoletes.add(ref);
		}
		
		livingResources.removeAll(obsoletes);
	}
	
	/**
	 * Returns the resource id. insertOrThrow and replaceOrThrow return a row id, and an Error is
	 * thrown if that is -1 or differs from r.id, so the row id must equal the resource id.
	 */
	public synchronized int insertOrUpdate(Resource r) {
		int ret;
		SQLiteDatabase db = table.getWritableDatabase();
		final String tableName = getTableName();
		
		if(r.id==Integer.MIN_VALUE)	{
			// The id must be set before the ContentValues are built so that the inserted row
			// carries it.
			r.id = createLocalID(db);
			ContentValues values = createContentValuesFromResource(r);
			ret = (int)db.insertOrThrow(tableName, null, values);
		}
		else {
			ContentValues values = createContentValuesFromResource(r);
			ret = (int)db.replaceOrThrow(tableName, null, values);
		}
		
		if(ret==-1)			throw new Error("Critical: cannot replace resource in database (row id == -1)");
		if(ret!=r.id)		throw new Error("Critical! ID has changed (" + ret + " vs " + r.id + ")");
		
		return r.id;
	}
	
	/**
	 * Builds all ContentValues first, then runs every insert before every replace in one
	 * transaction; a thrown Error skips setTransactionSuccessful, so endTransaction rolls the
	 * whole batch back.
	 */
	public synchronized void insertOrUpdate(List<? extends Resource> resources) {
		int id, localID = 0;
		
		List<ContentValues> insert	= new ArrayList<ContentValues>();
		List<ContentValues> replace	= new ArrayList<ContentValues>();
		
		SQLiteDatabase db = table.getWritableDatabase();
		
		for(Resource r: resources) {
			// createLocalID never returns 0, so 0 marks that no local id has been fetched yet.
			// Example: with table minimum -5 the first new resource gets -6, the next -7, then -8,
			// from a single query, because the new rows are not in the table until after the loop.
			if(r.id==Integer.MIN_VALUE)	{
				// Rows are inserted after the loop: each new one takes the id below the one before.
				r.id = localID = localID==0 ? createLocalID(db) : localID-1;
				insert.add(createContentValuesFromResource(r));
			}
			else {
				replace.add(createContentValuesFromResource(r));
			}
		}

		db.beginTransaction();
		
		final String tableName = getTableName();
		
		try {
			for(ContentValues cv: insert) {
				id = (int) db.insertOrThrow(tableName, null, cv);
				
				if(id==-1)							throw new Error("Critical: cannot replace resource in database (row id == -1)");
				// Compares against the value the subclass put under COL_ID; if that value is
				// missing, unboxing the null Integer throws.
				if(id!=cv.getAsInteger(COL_ID))		throw new Error("Critical! ID has changed (" + id + " vs " + cv.getAsInteger(COL_ID) + ")");
			}
			
			for(ContentValues cv: replace) {
				id = (int) db.replaceOrThrow(tableName, null, cv);
				
				if(id==-1)							throw new Error("Critical: cannot replace resource in database (row id == -1)");
				if(id!=cv.getAsInteger(COL_ID))		throw new Error("Critical! ID has changed (" + id + " vs " + cv.getAsInteger(COL_ID) + ")");
				
			}

			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}
	
	// Local (not yet synced) resources get negative ids below the current minimum.
	protected synchronized int createLocalID(SQLiteDatabase db) {
		// Gives -2 whenever the minimum is -1 or higher (minimum 12 gives -2) and otherwise one
		// less than the minimum (minimum -7 gives -8), so -1 and 0 are never handed out.
		Cursor c = db.query(getTableName(), new String[] { "min(" + COL_ID + ")" }, null, null, null, null, null);
		c.moveToFirst();
		
		int minID = c.getInt(0);
		c.close();
		return minID>=-1?-2:(minID-1);
	}
	
	/**
	 * The WHERE clause excludes rows marked SYNCSTATUS__TO_DELETE and adds one "key LIKE ?" per
	 * filter entry, joined with AND. Values are bound as arguments, but keys go into the SQL as
	 * column names. Example: filter {name: "a%"} gives "syncstatus != ? AND name LIKE ?".
	 */
	public synchronized List<Resource> getResources(Map<String, String> filter, int page, int pagination) {
		StringBuilder selection = new StringBuilder();
		final List<String> args = new ArrayList<String>();
		
		selection.append(COL_SYNCSTATUS).append(" != ?");
		args.add(Integer.toString(Resource.SYNCSTATUS__TO_DELETE));
		
		if(filter!=null) {
			selection.append(" AND ");
			
			Iterator<Map.Entry<String, String>> iter = filter.entrySet().iterator();
			
			while(iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				selection.append(entry.getKey()).append(" LIKE ?");
				if(iter.hasNext())
					selection.append(" AND ");
				args.add(entry.getValue());
			}
		}
		
		String[] selectionArgs = new String[args.size()];
		args.toArray(selectionArgs);

		SQLiteDatabase db = table.getReadableDatabase();
		Cursor c = db.query(getTableName(), getTableColumns(), selection.toString(), selectionArgs, null, null, null);
		
		List<Resource> result = new ArrayList<Resource>();
		
		if(page==NO_PAGE) {
			if(c.moveToFirst()) {
				do {
					Resource r = createResourceFromCursor(c);
					result.add(r);
				} while(c.moveToNext());
			}
		}
		else {
			// The cursor starts at position -1, so moving page*pagination+1 lands on index
			// page*pagination. Example: page 2 with pagination 10 reads rows 20 to 29. If the page
			// starts past the end, move fails and the list is empty.
			if(c.move(page*pagination + 1)) {
				do {
					Resource r = createResourceFromCursor(c);
					result.add(r);
					pagination--;
				} while(c.moveToNext() && pagination>0);
			}
		}
		c.close();
		
		return result;
	}
	
	public List<Resource> getResources() {
		return getResources(null, NO_PAGE, 0);
	}
	
	public List<Resource> getResources(int page, int pagination) {
		return getResources(null, page, pagination);
	}
	
	/**
	 * Compares the decimal text with LIKE and no wildcards, so 1 matches only a status of exactly
	 * 1; unlike getResources, rows marked for deletion are included.
	 */
	public synchronized List<Resource> getResourcesBySyncstatus(int syncstatus) {
		final String selection =  COL_SYNCSTATUS + " LIKE ? ";
		final String[] selectionArgs = {Integer.toString(syncstatus)};
		
		SQLiteDatabase db = table.getReadableDatabase();
		Cursor c = db.query(getTableName(), getTableColumns(), selection, selectionArgs, null, null, null);
		List<Resource> ret = new ArrayList<Resource>();
		if (c.moveToFirst()) {
			do {	
				Resource r = createResourceFromCursor(c);
				ret.add(r);
			} while(c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the first row whose id matches, or null when none does.
	 */
	public synchronized Resource getResource(int id) {
		SQLiteDatabase db = table.getReadableDatabase();
		Cursor c = db.query(getTableName(), getTableColumns(), COL_ID + " LIKE \"" + id + "\"", null, null, null, null);
		
		Resource res = null;
		if (c.moveToFirst())
			res = createResourceFromCursor(c);
		
		c.close();
		return res;
	}

	public synchronized int getSyncstatus(int id) {
		SQLiteDatabase db = table.getReadableDatabase();
		Cursor c = db.query(getTableName(), new String[] {COL_SYNCSTATUS}, COL_ID + " LIKE \"" + id + "\"", null, null, null, null);
		// -1 stays as the result when no row has this id.
		int ret = -1;
		if (c.moveToFirst())
			ret = c.getInt(0);
		c.close();
		return ret;
	}

	/**
	 * Returns bare Resources carrying only id and syncstatus. A single id goes through
	 * getSyncstatus and gets status -1 if it is absent. Several ids use one IN query, which leaves
	 * out ids with no row, so the result's length and order come from the query, not from the
	 * input list.
	 */
	public synchronized List<Resource> getSyncstatuses(List<Integer> ids) {
		List<Resource> ret = new ArrayList<Resource>();
		if (ids == null || ids.isEmpty())
			return ret;
		
		if (ids.size() == 1) {
			Resource r = new Resource(this);
			r.id = ids.get(0);
			r.syncstatus = getSyncstatus(r.id);
			ret.add(r);
		} else {
			StringBuilder buf = new StringBuilder("(");
			
			Iterator<Integer> it = ids.iterator();
			
			buf.append('\'').append(it.next()).append('\'');
			
			while (it.hasNext())
				buf.append(',').append('\'').append(it.next()).append('\'');

			buf.append(")");
			
			SQLiteDatabase db = table.getReadableDatabase();
			Cursor c = db.query(getTableName(), new String[] {COL_ID, COL_SYNCSTATUS}, COL_ID + " IN " + buf.toString(), null, null, null, null);
			
			while (c.moveToNext()) {
				Resource r = new Resource(this);
				r.id = c.getInt(0);
				r.syncstatus = c.getInt(1);
				ret.add(r);
			}

			c.close();
		}
		return ret;
	}
	
	public synchronized int delete(long id) {
		SQLiteDatabase db = table.getWritableDatabase();
		return db.delete(getTableName(), COL_ID + " LIKE ?", new String[] { Long.toString(id) });
	}
	
	/**
	 * Deletes by the ids of the given resources in one IN statement and returns the number of rows
	 * removed; an empty list never touches the database.
	 */
	public synchronized int delete(List<Resource> resources) {
		int ret;
		
		if(resources.isEmpty())	ret = 0;
		else {
			StringBuilder buf = new StringBuilder("(");
			
			Iterator<Resource> it = resources.iterator();
			
			buf.append('\'').append(it.next().id).append('\'');
			
			while(it.hasNext())
				buf.append(',').append('\'').append(it.next().id).append('\'');
	
			buf.append(")");
			
			SQLiteDatabase db = table.getWritableDatabase();
			ret = db.delete(getTableName(), COL_ID + " IN " + buf.toString(), null);
		}
		
		return ret;
	}

	public synchronized void clear() {
		SQLiteDatabase db = table.getWritableDatabase();
		db.delete(getTableName(), null, null);
	}

	/**
	 * Any stored value above 0 reads as true; 0 and negatives read as false.
	 */
	public static boolean getBoolean(Cursor c, int id) {
		return c.getInt(id)>0;
	}
	
	/**
	 * The base versions return null; subclasses can override them to name linked databases and
	 * their columns.
	 */
	public Database[] getLinkedDatabases(Context context) { return null; }
	public String[] getLinkedDatabaseColumns() { return null; }
	/**
	 * Finds the non-deleted rows whose columnName matches idFrom, using getResources and therefore
	 * LIKE. It sets that column to idTo in one update, then notifies living Resources once per
	 * changed id so in-memory copies follow. Nothing happens when no row matches.
	 */
	public synchronized void updateColumn(String columnName, int idFrom, int idTo) {
		Map<String, String> filter = new HashMap<String, String>();
		filter.put(columnName, Integer.toString(idFrom));
		
		List<Integer> ids = new ArrayList<Integer>();
		for(Resource r: getResources(filter, NO_PAGE, 0)) {
			ids.add(r.id);
		}
		
		if(!ids.isEmpty()) {
			StringBuilder buf = new StringBuilder("(");
			
			Iterator<Integer> it = ids.iterator();
			
			buf.append('\'').append(it.next()).append('\'');
			
			while(it.hasNext())
				buf.append(',').append('\'').append(it.next()).append('\'');
	
			buf.append(")");
			
			SQLiteDatabase db = table.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(columnName, idTo);

			db.update(getTableName(), values, COL_ID + " IN " + buf.toString(), null);
			
			for(int id: ids)
				notifyLivingResources(id, columnName, idTo);
		}
	}
}
