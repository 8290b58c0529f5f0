package com.dorvenex.mobile.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.tasks.ReadPetTask;
import com.dorvenex.mobile.presentation.activities.ReminderActivity;
import com.dorvenex.mobile.utils.Constants;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;

import org.joda.time.DateTime;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles reminder alarms: it reschedules recurring reminders, then reads the reminder's pet from
 * local storage and shows a notification.
 */
public class LocalNotifReceiver extends BroadcastReceiver {

    private static final String REMINDER = "REMINDER";
    // Tasks hold their listeners weakly: each pet read's listener stays here until its answer.
    private static final Set<DataListener> pendingListeners = new HashSet<DataListener>();
    private Context context;
    private Reminder reminder;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Expects the Reminder extra set by createReminderPendingIntent.
        reminder = (Reminder) intent.getExtras().get(REMINDER);

	// Rescheduling happens before the pet lookup, so the recurrence continues even if the pet is
	// not found.
	if (reminder.recurrence > 0) {
	    // Reset timer for next recurrence
	    queueNextNotification(context, reminder);
	}

        // Read associated pet
        DataListener listener = new DataListener();
        pendingListeners.add(listener);
        PetProvider.read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, reminder.pet);
    }

    private void notifyUser(Pet pet) {
        // Display a notification
        String reminderTitle = StringUtils.parseStringArrayToHashMap(context, R.array.reminder_map).get(reminder.type);

        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        Intent intent = ReminderActivity.newInstance(context, reminder);
        // reminder.id serves as both the request code and the notification id. A later alarm for
        // the same reminder therefore replaces the earlier notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, reminder.id, intent,
		PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentTitle(pet.name)
                .setContentText(reminderTitle)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setDeleteIntent(resultPendingIntent);
        mNotifyManager.notify(reminder.id, mBuilder.build());
    }

   /**
    * This is a convenience method that enables cancelling notifications in case of removal or modification
    */
    public static void cancelNotification(Context ctx, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        // Cancels both the scheduled alarm and the PendingIntent itself.
        pendingIntent.cancel();
    }

    /**
     * This is a convenience method that enables cancelling notifications in case of removal
     *
     * @param rem    Reminder object to be removed from notifications
     */
    public static void deleteNotifyReminder(Context ctx, Reminder rem) {
        PendingIntent pi = createReminderPendingIntent(ctx, rem);

        cancelNotification(ctx, pi);
    }

    /**
     * This is a convenience method that enables replacing notifications in case of modification
     *
     * @param previousRem   Reminder object to be removed from notifications list
     * @param rem    Reminder object to be added to notifications list
     */
    public static void updateNotifyReminder(Context ctx, Reminder previousRem, Reminder rem) {
        // The previous reminder's id rebuilds the matching PendingIntent so its alarm can be
        // cancelled before the new one is queued.
        PendingIntent pi = createReminderPendingIntent(ctx, previousRem);

        cancelNotification(ctx, pi);
        queueNextNotification(ctx, rem);
    }

    /**
     * Moves a reminder's alarm from its local id to the id the server gave it
     */
    public static void moveNotifyReminder(Context ctx, int localId, Reminder rem) {
        cancelNotification(ctx, PendingIntent.getBroadcast(ctx, localId, new Intent(ctx, LocalNotifReceiver.class), 0));
        queueNextNotification(ctx, rem);
    }

    /**
     * Queue an alarm for delivery at the next occurrence of a reminder
     *
     * @param context Where that alarm should pop out
     * @param rem    Reminder object
     */
    public static void queueNextNotification(Context context, Reminder rem) {
        String dateFixedWithRecurrence = DateUtils.getNextOccurrence(rem);

        // Alarms fire at 12:00:00 on the date of the next occurrence.
        long dateMilliSec = DateUtils.stringToDate(dateFixedWithRecurrence).withHourOfDay(Constants.NOTIF_HOUR).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        long currentMilliSec = System.currentTimeMillis();
        // A recurring reminder whose noon has passed is queued one period on.
        if (rem.recurrence > 0 && dateMilliSec <= currentMilliSec) {
            dateMilliSec = new DateTime(dateMilliSec).plusMonths(rem.recurrence).getMillis();
        }
        long timeRemaining = (dateMilliSec - currentMilliSec);

        // If noon on that date has already passed (a one-off reminder), nothing is scheduled.
        if (timeRemaining > 0) {
            PendingIntent pi = createReminderPendingIntent(context, rem);

            // Schedule the alarm!
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.RTC_WAKEUP, dateMilliSec, pi);
        }
    }

    private static PendingIntent createReminderPendingIntent(Context ctx, Reminder rem) {
        Intent intent = new Intent(ctx, LocalNotifReceiver.class);
        intent.putExtra(LocalNotifReceiver.REMINDER, rem);

        // Matching uses rem.id and the target, not the extras. With flag 0, an existing matching
        // PendingIntent is returned with its original extras.
        return PendingIntent.getBroadcast(ctx, rem.id, intent, 0);
    }

    /**
     * A notification appears only after a successful pet read. Other outcomes do nothing.
     */
    private class DataListener extends AbstractDataListener implements ReadPetTask.ReadPetListener {

        @Override
        public void readPetSuccess(Pet pet) {
            pendingListeners.remove(this);
            notifyUser(pet);
        }
    }

    private class AbstractDataListener implements DataTaskListener {
        @Override
        public void ended(DataTask dataTask) {

        }

        @Override
        public void authenticationError(DataTask dataTask) {

        }

        @Override
        public void resourceDoesNotExist(DataTask dataTask) {
        }

        @Override
        public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorStatusCode, String message) {
        }
    }

}
