/*
 * Mirrors reminders as events in a local device calendar through CalendarContract. It keeps the
 * returned ids in private SharedPreferences: one calendar id, plus one event id per reminder id.
 * addEvent creates the calendar on first use, inserts the event and stores its id. updateEvent,
 * deleteEvent and moveEvent look up that stored id and do nothing when none exists.
 */
package com.dorvenex.mobile.managers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;

import java.util.TimeZone;

public class CalendarManager {

	/**
	 * The preference file name comes from the class name, so every instance shares the same stored
	 * ids.
	 */
	private static final String PREFS_NAME = CalendarManager.class.getName() + ".PREFERENCES";
	private static final String CALENDAR_ID = "calendar_id";
	private static final String EVENT_ID = "event_id";

	private static final String DEFAULT_ACCOUNT_NAME = "planning";
	// Monthly recurrence, every 'x' months
	private static final String MONTHLY_RECURRENCE_RULE = "FREQ=MONTHLY;INTERVAL=%d;";

	/**
	 * Sentinel returned by the preference lookups when no calendar or event id has been stored.
	 */
	private static final int NO_ID = -1;

	/**
	 * Resolved once when the class loads, using the application instance, so CevaApplication must
	 * exist before this class is first used.
	 */
	private static final String CALENDAR_NAME = CevaApplication.getInstance().getString(R.string.app_name);

	public boolean isCalendarAvailable() {
		// CalendarContract only exists from the Ice Cream Sandwich API level onward, so older
		// devices report that no calendar is available.
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public void addEvent(Context context, int reminderId, String userName, String title, String description, long startMillis, long endMillis, int timeInMonth) {
		ContentValues values = getContentValues(title, description, startMillis, endMillis, timeInMonth);

		// A null user name falls back to the default account. The same name is used for the
		// calendar and for the event URI, so the event lands in that account.
		if (userName == null) {
			userName = DEFAULT_ACCOUNT_NAME;
		}

		// Only the first call creates the calendar; later calls reuse the stored id, even when
		// they pass a different user name.
		long calendarId = getCalendarId(context);
		if (calendarId == NO_ID) {
			calendarId = createCalendar(context, userName);
		}

		values.put(Events.CALENDAR_ID, calendarId);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		ContentResolver cr = context.getContentResolver();
		Uri uri = cr.insert(buildEventUri(userName), values);

		// The new event's row id is the last path segment of the returned URI, so .../events/42
		// gives 42. It is stored under the reminder id so that later update, delete and move calls
		// can find it.
		long eventID = Long.parseLong(uri.getLastPathSegment());

		this.saveEventId(context, reminderId, eventID);
	}

	private ContentValues getContentValues(String title, String description, long startMillis,
										   long endMillis, int timeInMonth) {
		ContentValues values = new ContentValues();

		values.put(Events.TITLE, title);

		values.put(Events.DTSTART, startMillis);
		values.put(Events.DTEND, endMillis);
		values.put(Events.DESCRIPTION, description);
		// Zero or negative gives a one-off event with no recurrence rule (cleared on update).
		if (timeInMonth > 0) {
			// For example, timeInMonth 3 gives FREQ=MONTHLY;INTERVAL=3;, which means the event
			// repeats every three months.
			values.put(Events.RRULE, String.format(MONTHLY_RECURRENCE_RULE, timeInMonth));
		} else {
			values.putNull(Events.RRULE);
		}

		return values;
	}

	public int updateEvent(Context context, int reminderId, String title, String description, long startMillis, long endMillis, int timeInMonth) {
		// Returns 0 when no event id is stored for the reminder, otherwise the provider's
		// updated-row count. Only title, description, times and rule are written, so the calendar
		// and timezone keep the values set at insert.
		long eventID = getEventId(context, reminderId);

		int updateCount = 0;
		if (eventID != NO_ID) {
			ContentValues values = getContentValues(title, description, startMillis, endMillis, timeInMonth);

			Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
			updateCount = context.getContentResolver().update(eventUri, values, null, null);
		}

		return updateCount;
	}

	public int deleteEvent(Context context, int reminderId) {
		// Returns 0 when no event id is stored. The stored id stays in preferences after the row
		// is deleted.
		long eventId = getEventId(context, reminderId);

		int deleteCount = 0;
		if (eventId != NO_ID) {
			ContentResolver cr = context.getContentResolver();
			Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
			deleteCount = cr.delete(eventUri, null, null);
		}

		return deleteCount;
	}

	/**
	 * The event stored for the previous reminder id is kept under the new one.
	 */
	public void moveEvent(Context context, int previousReminderId, int reminderId) {
		// For example, an event stored under event_id:5 moves to event_id:12: the old key is
		// removed before the new one is written. Nothing changes when the previous id has no
		// event.
		long eventId = getEventId(context, previousReminderId);

		if (eventId != NO_ID) {
			getCalendarPreferences(context).edit().remove(getEventKey(previousReminderId)).apply();
			this.saveEventId(context, reminderId, eventId);
		}
	}

	private long createCalendar(Context context, String userName) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();

		// We set the calendar to be a local one
		values.put(Calendars.ACCOUNT_NAME, userName);
		values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(Calendars.NAME, CALENDAR_NAME);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
		values.put(Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.purple_light));
		values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_READ);
		values.put(Calendars.OWNER_ACCOUNT, userName);
		values.put(Calendars.VISIBLE, 1);
		values.put(Calendars.SYNC_EVENTS, 1);

		Uri calUri = buildCalendarUri(userName);
		Uri newCalendarUri = cr.insert(calUri, values);
		// The id is parsed from the returned URI and persisted, so later addEvent calls reuse this
		// calendar.
		long calendarId = Long.parseLong(newCalendarUri.getLastPathSegment());
		this.saveCalendarId(context, calendarId);
		return calendarId;
	}

	@SuppressWarnings("unused")
	private void deleteCalendar(Context context, String userName) {
		long calendarId = getCalendarId(context);

		if (calendarId != NO_ID) {
			Uri calUri = ContentUris.withAppendedId(buildCalendarUri(userName), calendarId);

			ContentResolver cr = context.getContentResolver();
			cr.delete(calUri, null, null);

			this.clearCalendarId(context);
		}
	}

	private Uri buildCalendarUri(String userName) {
		// The sync-adapter flag and the account name and type let the provider write as that local
		// account. This builder and the event URI builder differ only in their base content URI.
		return CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, userName)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
	}

	private Uri buildEventUri(String userName) {
		return CalendarContract.Events.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, userName)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
	}

	private void saveCalendarId(Context context, long calendarId) {
		SharedPreferences preferences = getCalendarPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(CALENDAR_ID, calendarId);
		editor.apply();
	}

	private void clearCalendarId(Context context) {
		SharedPreferences preferences = getCalendarPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(CALENDAR_ID);
		editor.apply();
	}

	private long getCalendarId(Context context) {
		SharedPreferences preferences = getCalendarPreferences(context);
		return preferences.getLong(CALENDAR_ID, NO_ID);
	}

	private void saveEventId(Context context, int reminderId, long eventId) {
		SharedPreferences preferences = getCalendarPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(getEventKey(reminderId), eventId);
		editor.apply();
	}

	private long getEventId(Context context, int reminderId) {
		SharedPreferences preferences = getCalendarPreferences(context);
		return preferences.getLong(getEventKey(reminderId), NO_ID);
	}

	private SharedPreferences getCalendarPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String getEventKey(int reminderId) {
		// Keys look like event_id:7 for reminder id 7, and they share one file with the calendar
		// id.
		return String.format("%s:%d", EVENT_ID, reminderId);
	}
}
