/*
 * Holds a reminder tied to a pet by id, with a type, comment, end date and recurrence code. Only
 * reminders whose pet is positive are synchronizable.
 */
package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

//it is your resource class: it contains the corresponding fields 
public class Reminder extends Resource {

	private static final long serialVersionUID = -1713968849801743862L;

	/**
	 * These are the recurrence codes: 0 means none, 1 means every month, and 12 is the top value
	 * the codes reach.
	 */
	public static final int RECURRENCE_NONE = 0;
	public static final int RECURRENCE_EVERYMONTH = 1;
	public static final int RECURRENCE_MAX = 12;

	public String type;
	public String comment;
	public String end_date;
	public int pet;
	public int recurrence;
	
	public Reminder(ReminderDatabase database) {
		super(database);
	}

	@Override
	public boolean isSynchronizable() {
		return pet>0;
	}
}
