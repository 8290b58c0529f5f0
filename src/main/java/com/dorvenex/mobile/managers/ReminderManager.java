package com.dorvenex.mobile.managers;

import android.content.Context;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.services.LocalNotifReceiver;
import com.dorvenex.mobile.utils.Constants;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * Keeps local notifications and, where available, device calendar events in step with reminders.
 */
public class ReminderManager {

	private final static int EVENT_DURATION_IN_HOUR = 1;

	private CalendarManager calendarManager = new CalendarManager();

	// Reminder type to label map, used as calendar event titles
	private Map<String, String> remindersTitle;

	public ReminderManager(Context context) {
		this.remindersTitle = StringUtils.parseStringArrayToHashMap(context, R.array.reminder_map);
	}

	/**
	 * Server-originated reminders only schedule a notification; no calendar event is created for
	 * them.
	 */
	public void onReminderAddedFromServer(Context context, Reminder reminder) {
		LocalNotifReceiver.queueNextNotification(context, reminder);
	}

	public void onLocalReminderAdded(Context context, Reminder reminder) {
		LocalNotifReceiver.queueNextNotification(context, reminder);

		// If we can create calendar reminder
		if (calendarManager.isCalendarAvailable()) {
			// The event is placed at noon on the reminder's end date and lasts
			// EVENT_DURATION_IN_HOUR, so 12:00 to 13:00.
			DateTime startDate = DateUtils.stringToDate(reminder.end_date).withHourOfDay(Constants.NOTIF_HOUR).withMinuteOfHour(0).withSecondOfMinute(0);
			long start = startDate.getMillis();

			// Check if we are not in the past
			long today = DateUtils.getToday().getMillis();

			// If event is valid, insert it into calendar
			if (start - today > 0) {
				long end = startDate.plusHours(EVENT_DURATION_IN_HOUR).getMillis();

				// A type missing from the map gives a null title. A null login falls back to the
				// default account name.
				calendarManager.addEvent(context, reminder.id, UserPrefUtils.getLogin(context), remindersTitle.get(reminder.type),
						reminder.comment, start, end, reminder.recurrence);
			}
		}
	}

	public void onLocalReminderUpdated(Context context, Reminder previousReminder, Reminder reminder) {
		LocalNotifReceiver.updateNotifyReminder(context, previousReminder, reminder);

		// If we can update calendar reminder
		if (calendarManager.isCalendarAvailable()) {
			DateTime startDate = DateUtils.stringToDate(reminder.end_date).withHourOfDay(Constants.NOTIF_HOUR).withMinuteOfHour(0).withSecondOfMinute(0);
			long start = startDate.getMillis();

			// Check if we are not in the past
			long today = DateUtils.getToday().getMillis();

			// If event is valid, update it in calendar
			if (start - today > 0) {
				long end = startDate.plusHours(EVENT_DURATION_IN_HOUR).getMillis();

				// Only edits an event already stored for this reminder id. A reminder that had no
				// calendar event still gets none.
				calendarManager.updateEvent(context, reminder.id, remindersTitle.get(reminder.type),
						reminder.comment, start, end, reminder.recurrence);
			}
		}
	}

	/**
	 * A reminder created on the server keeps its alarm and calendar event under the server's id.
	 */
	public void onReminderCreatedOnServer(Context context, int localId, Reminder reminder) {
		LocalNotifReceiver.moveNotifyReminder(context, localId, reminder);
		calendarManager.moveEvent(context, localId, reminder.id);
	}

	/**
	 * Only the notification is removed; any calendar event is left in place.
	 */
	public void onReminderDeletedFromServer(Context context, Reminder reminder) {
		LocalNotifReceiver.deleteNotifyReminder(context, reminder);
	}

	public void onLocalReminderDeleted(Context context, Reminder reminder) {
		LocalNotifReceiver.deleteNotifyReminder(context, reminder);

		// If we can delete calendar reminder
		if (calendarManager.isCalendarAvailable()) {
			// Does nothing when no event id is stored for this reminder.
			calendarManager.deleteEvent(context, reminder.id);
		}
	}
}
