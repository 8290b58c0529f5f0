/*
 * Base type for records kept in a Database and synchronized with a server. Each instance registers
 * itself with its database when built, and carries an id and a syncstatus that says which pending
 * operation (create, read, update, delete or none) it awaits. valueHasChanged can rewrite its int
 * fields by name, and equality and ordering both go by id alone.
 */
package com.zalveza.tkmbusiness.resources;

import com.zalveza.tkmbusiness.databases.Database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Class to define Ws resources.<br>
 * They are recommended to implement {@link Comparable} so that they can be
 * sorted when needed.
 */
public class Resource implements Serializable,Comparable<Resource> {

	public static final int SYNCSTATUS__UP_TO_DATE = 0;
	public static final int SYNCSTATUS__TO_READ = 20;
	public static final int SYNCSTATUS__TO_CREATE = 30;
	public static final int SYNCSTATUS__TO_UPDATE = 10;
	public static final int SYNCSTATUS__TO_DELETE = 40;

	public int syncstatus = SYNCSTATUS__UP_TO_DATE;

	public int id = Integer.MIN_VALUE;

	private static final long serialVersionUID = -4675262766640105257L;

	/**
	 * The db argument must not be null, and it receives this instance before any subclass
	 * constructor has run.
	 */
	public Resource(Database db) {
		db.addLivingResource(this);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName()).append(" ").append(id).append(" [");
		// getFields lists public fields, inherited ones included, so id and syncstatus appear too;
		// the output ends with ", ]" when any field is listed.
		for (Field f : getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				try {
					b.append(f.getName()).append("=").append(f.get(this)).append(", ");
					
				} catch (IllegalAccessException e) {
				}
			}
		}
		b.append(']');
		return b.toString();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Resource) ? id == ((Resource) o).id : super.equals(o);
	}

	/**
	 * To call when a value has changed in the data base.
	 */
	public void valueHasChanged(int resId, String fieldname, int newValue) {
		// Calls for another id are ignored. Example: on a resource with id -3, valueHasChanged(-3,
		// "id", 42) sets id to 42 and marks it up to date; any reflection failure is rethrown as
		// an Error.
		if (resId == id) {
			try {
				getClass().getField(fieldname).setInt(this, newValue);
				if ("id".equals(fieldname)) {
					syncstatus = SYNCSTATUS__UP_TO_DATE;
				}
			} catch (Exception e) {
				throw new Error(e);
			}
		}
	}

	public boolean isSynchronizable() {
		return true;
	}
	

	@Override
	public int compareTo(Resource another) {
		// The resulting order is positive ids ascending, then 0, then negative ids from -1
		// downward, as in 2, 7, 0, -1, -5. A null argument sorts after this.
		if (another != null) {
			if (id < 0 && another.id < 0) {
				return (id < another.id) ? 1 : (id == another.id) ? 0 : -1;
			} else if (id > 0 && another.id > 0) {
				return (id < another.id) ? -1 : (id == another.id) ? 0 : 1;
			} else {
				return (id < another.id) ? 1 : (id == another.id) ? 0 : -1;
			}
		} else {
			return -1;
		}
	}
}
