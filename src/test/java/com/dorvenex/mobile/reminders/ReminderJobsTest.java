/*
 * Robolectric tests of ReminderActivity's add, edit and remove paths and of what a saved reminder
 * sets up: a local database row, an alarm at noon of its due date aimed at LocalNotifReceiver, and
 * an event in a stub calendar provider. Each test starts with Rex stored and the calendar stub
 * registered, and Joda-Time's clock is reset to the system clock afterwards. Helpers open list and
 * date-picker popups and tap rows in them; results are read back from the reminder database, the
 * shadow alarm manager, the calendar provider and the shadow notification manager. The last test
 * moves the phone's time to fire an alarm and follow the notification back to the screen.
 */
package com.dorvenex.mobile.reminders;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.DataTestSupport;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.data.tasks.CreateReminderTask.CreateReminderListener;
import com.dorvenex.mobile.presentation.activities.ReminderActivity;
import com.dorvenex.mobile.services.LocalNotifReceiver;
import com.zalveza.tkmbusiness.resources.Resource;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.calendar.CalendarStubProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder added, edited and removed in ReminderActivity, its alarm, calendar event and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvenex.mobile.services") // its System.currentTimeMillis follows SystemClock
public class ReminderJobsTest extends DataTestSupport {

    /**
     * Computed once when the class loads, from the real clock, so it stays ten days ahead of the
     * time the tests that use it run under.
     */
    private static final LocalDate DUE = LocalDate.now().plusDays(10);
    private Pet rex;

    @Before
    public void rexAndCalendar() throws Exception {
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
        // Rex is recreated before each test through the create overload without a strategy.
        rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, pet("Rex", 0, null)))[0];
    }

    @After
    public void systemTime() {
        // Clears the fixed time that phoneClock gives Joda-Time so it does not leak into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void addAReminder() throws Exception {
        // a removed pet's key preselects no pet; saving then asks for one; the open date picker's state parcels
        ActivityController<ReminderActivity> removedPet = Robolectric.buildActivity(ReminderActivity.class,
                ReminderActivity.newInstance(ctx, rex.id + 1)).setup();
        // rex.id + 1 belongs to no stored pet yet, Tom being created only later; draining lets the
        // pet read finish, after which the button keeps the choose-pet label.
        drainTasks();
        ReminderActivity noPet = removedPet.get();
        assertEquals(noPet.getString(R.string.reminder_choose_pet), ((TextView) noPet.findViewById(R.id.btn_reminder_pet)).getText().toString());
        choose(noPet, R.id.btn_reminder_type, "Vaccine");
        pickDate(noPet, DUE);
        // Saving without a pet turns the pet label red and keeps the screen open.
        noPet.findViewById(R.id.btn_reminder_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, ((TextView) noPet.findViewById(R.id.tv_reminder_pet)).getCurrentTextColor());
        assertFalse(noPet.isFinishing());
        // Reopening the date picker makes the saved state include a showing dialog fragment;
        // writing that state to a Parcel throws if anything in it cannot be parceled.
        noPet.findViewById(R.id.btn_reminder_date).performClick();
        shadowOf(getMainLooper()).idle();
        Bundle state = new Bundle();
        removedPet.saveInstanceState(state);
        Parcel.obtain().writeBundle(state);

        Pet tom = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, pet("Tom", 0, null)))[0];
        ReminderActivity screen = open(ReminderActivity.newInstance(ctx, rex.id));
        // Tom replaces Rex, who was preselected by the intent.
        choose(screen, R.id.btn_reminder_pet, "Tom");
        choose(screen, R.id.btn_reminder_type, "Vaccine");
        // Saving with no date turns only the date label red and opens a popup, closed by
        // btn_popup_1.
        screen.findViewById(R.id.btn_reminder_save).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tv_reminder_date)).getCurrentTextColor());
        assertTrue(Color.RED != ((TextView) screen.findViewById(R.id.tv_reminder_type)).getCurrentTextColor());
        popup.getView().findViewById(R.id.btn_popup_1).performClick();

        pickDate(screen, DUE);
        choose(screen, R.id.btn_reminder_recurrence, "Every 3 months");
        ((TextView) screen.findViewById(R.id.et_reminder_comment)).setText("booster");
        screen.findViewById(R.id.btn_reminder_save).performClick();
        // The screen finishes on the click itself; draining then runs the create task.
        assertTrue(screen.isFinishing());
        drainTasks();

        // Only one row exists: the screen without a pet never saved.
        Reminder saved = (Reminder) only(ReminderDatabase.getInstance(ctx).getResources());
        assertEquals(tom.id, saved.pet);
        assertEquals("vaccine", saved.type);
        // The first 10 characters of the stored date are its yyyy-MM-dd part.
        assertEquals(DUE, new LocalDate(saved.end_date.substring(0, 10)));
        assertEquals(3, saved.recurrence);
        assertEquals("booster", saved.comment);
        // The reminder stays pending creation on the server, since nothing here syncs it.
        assertEquals(Resource.SYNCSTATUS__TO_CREATE, saved.syncstatus);
        ScheduledAlarm alarm = only(alarms().getScheduledAlarms());
        // The alarm fires at local noon of the due date, not at its start of day.
        assertEquals(noon(DUE), alarm.triggerAtTime);
        assertEquals(LocalNotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The event's rule repeats monthly with an interval of 3, matching "Every 3 months".
        assertEquals("Vaccine|" + noon(DUE) + "|FREQ=MONTHLY;INTERVAL=3;", only(events()));
    }

    @Test
    public void editThenRemoveAReminder() throws Exception {
        // The reminder starts with a three-monthly recurrence, which the edit below removes.
        Reminder reminder = added(DUE, 3);
        ReminderActivity screen = open(ReminderActivity.newInstance(ctx, reminder));
        LocalDate later = DUE.plusDays(5);
        pickDate(screen, later);
        choose(screen, R.id.btn_reminder_recurrence, "No recurrence");
        screen.findViewById(R.id.btn_reminder_save).performClick();
        drainTasks();

        Reminder edited = (Reminder) only(ReminderDatabase.getInstance(ctx).getResources());
        assertEquals(later, new LocalDate(edited.end_date.substring(0, 10)));
        assertEquals(0, edited.recurrence);
        // Exactly one alarm remains, so the edit replaced the earlier one.
        assertEquals(noon(later), only(alarms().getScheduledAlarms()).triggerAtTime);
        // With no recurrence the event's rule column is null, which string concatenation prints as
        // "null".
        assertEquals("Vaccine|" + noon(later) + "|null", only(events()));

        screen = open(ReminderActivity.newInstance(ctx, edited));
        screen.findViewById(R.id.btn_reminder_remove_or_done).performClick();
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.btn_popup_2).performClick();
        // The confirmation popup's btn_popup_2 removes the reminder; draining runs the delete
        // task.
        drainTasks();

        assertTrue(ReminderDatabase.getInstance(ctx).getResources().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(events().isEmpty());
    }

    @Test
    public void theAlarmNotifiesAndQueuesTheNextOccurrence() throws Exception {
        // a monthly reminder due today, saved in the afternoon: its first alarm is next month's noon
        LocalDate today = new LocalDate(2030, 3, 10);
        // 3 * 3600000 ms is three hours, so the clock reads 15:00 on 2030-03-10 and today's noon
        // has already passed; the first alarm is therefore 2030-04-10 at noon.
        phoneClock(noon(today) + 3 * 3600000L);
        Reminder reminder = added(today, 1);
        ScheduledAlarm alarm = only(alarms().getScheduledAlarms());
        assertEquals(noon(today.plusMonths(1)), alarm.triggerAtTime);
        // Setting the clock to the trigger time lets the receiver compute the following occurrence
        // from that moment.
        phoneClock(alarm.triggerAtTime);
        // fireAlarm delivers the alarm's pending broadcast to LocalNotifReceiver.
        alarms().fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        System.gc(); // the pet read's answer comes after a collection
        drainTasks();

        // The notification's title is the pet's name and its text the reminder type's label.
        Notification shown = only(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        assertEquals("Rex", shadowOf(shown).getContentTitle());
        assertEquals("Vaccine", shadowOf(shown).getContentText());
        // Firing queued the next monthly occurrence, 2030-05-10 at noon.
        assertEquals(noon(today.plusMonths(2)), only(alarms().getScheduledAlarms()).triggerAtTime);

        shown.contentIntent.send();
        // Sending the content intent only records the start on the application, so
        // ReminderActivity is built from that intent here.
        Intent tap = shadowOf(CevaApplication.getInstance()).getNextStartedActivity();
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, tap).setup().get();
        assertEquals(reminder.id, ((Reminder) tap.getSerializableExtra("reminder")).id);
        assertEquals("Vaccine", ((TextView) screen.findViewById(R.id.btn_reminder_type)).getText().toString());
    }

    /** A reminder stored and announced to the reminder manager as the app's other screens do. */
    private Reminder added(LocalDate due, int recurrence) {
        // A vaccine for Rex, due at the start of the given day, stored with the create overload
        // that takes no strategy.
        Reminder reminder = new Reminder(ReminderDatabase.getInstance(ctx));
        reminder.pet = rex.id;
        reminder.type = "vaccine";
        reminder.end_date = due.toDateTimeAtStartOfDay().toString();
        reminder.recurrence = recurrence;
        Reminder saved = (Reminder) expect("createReminderSuccess", CreateReminderListener.class,
                l -> ReminderProvider.create(ctx, l, reminder))[0];
        // Announcing the reminder is what schedules the alarm and the calendar event the tests
        // read back.
        CevaApplication.getReminderManager().onLocalReminderAdded(ctx, saved);
        return saved;
    }

    private ReminderActivity open(Intent intent) throws Exception {
        // Draining after setup lets the screen's reads finish before it is inspected.
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        drainTasks();
        return screen;
    }

    /** Opens the button's list popup and taps the row showing that label. */
    private static void choose(ReminderActivity screen, int button, String label) {
        // The list is the last child of the popup's content layout and its rows are Map.Entry
        // items whose value is the shown label; if no row matches, the popup stays open and the
        // assertion fails with the label as its message.
        screen.findViewById(button).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) popup.findViewById(R.id.generic_popup_rl_content)).getChildAt(
                ((ViewGroup) popup.findViewById(R.id.generic_popup_rl_content)).getChildCount() - 1);
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(((Map.Entry<?, ?>) list.getItemAtPosition(i)).getValue())) list.performItemClick(null, i, i);
        assertTrue(label, !popup.isShowing());
    }

    private static void pickDate(ReminderActivity screen, LocalDate date) {
        screen.findViewById(R.id.btn_reminder_date).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Joda months run 1 to 12 and DatePicker months 0 to 11, so March, 3 in Joda, becomes 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The phone's time, as the app reads it: Joda-Time and the receiver's System.currentTimeMillis. */
    private static void phoneClock(long millis) {
        // The receiver's package is instrumented by the class's Config, so its
        // System.currentTimeMillis reads the time set on SystemClock.
        DateTimeUtils.setCurrentMillisFixed(millis);
        SystemClock.setCurrentTimeMillis(millis);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** The calendar's events as "title|start|rule". */
    private List<String> events() {
        // All events are read with no selection; try-with-resources closes the cursor.
        List<String> events = new ArrayList<String>();
        try (Cursor c = ctx.getContentResolver().query(Events.CONTENT_URI, new String[] {Events.TITLE, Events.DTSTART, Events.RRULE},
                null, null, null)) {
            while (c.moveToNext()) events.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getString(2));
        }
        return events;
    }

    private static long noon(LocalDate date) {
        // Local start of day with the hour set to 12, for example 2030-03-10 gives 12:00 of that
        // day in the default time zone.
        return date.toDateTimeAtStartOfDay().withHourOfDay(12).getMillis();
    }
}
