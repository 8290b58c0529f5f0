/*
 * A single Robolectric test checks that offline changes reach the server when connectivity
 * returns. A registered owner's pet and two reminders are created on the network, then an edit, a
 * deletion, a new pet and its reminder are made locally. A connectivity broadcast sent with the
 * network down starts no service; with wifi up it yields a SynchronizationService start, which the
 * test runs itself and then polls the local databases until the pending statuses clear. A second
 * broadcast pushes the reminder whose pet only received a server id in the first pass, and the
 * server's reminders, the local ids and statuses and the alarm and calendar event under the new id
 * are then checked.
 */
package com.dorvenex.mobile.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract.Events;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.data.DataTestSupport;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.sync.SynchronizationService;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.data.tasks.CreateReminderTask.CreateReminderListener;
import com.dorvenex.mobile.data.tasks.DeleteReminderTask.DeleteReminderListener;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask.ReadRemindersListener;
import com.dorvenex.mobile.data.tasks.UpdateReminderTask.UpdateReminderListener;
import com.zalveza.tkmbusiness.datatasks.DataTask.DataStrategy;
import com.zalveza.tkmbusiness.resources.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubs.calendar.CalendarStubProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's connectivity broadcast starts the sync, which pushes pending creates, updates and deletes. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest extends DataTestSupport {

    @Test
    public void connectivityBroadcastPushesPendingChanges() throws Exception {
        // Rex is created under the registered owner's id so the server accepts his reminders.
        int owner = register().id;
        Pet rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, 5, NET, pet("Rex", owner, null)))[0];
        Reminder kept = reminder(rex.id, "vaccine", NET), dropped = reminder(rex.id, "anniversary", NET);
        // offline: an edit, a removal, a new pet and its reminder, all stored locally
        kept.comment = "booster";
        // Without a strategy the update and delete stay local and pending, which the sync must
        // then push.
        expect("updateReminderSuccess", UpdateReminderListener.class, l -> ReminderProvider.update(ctx, l, kept));
        expect("deleteReminderSuccess", DeleteReminderListener.class, l -> ReminderProvider.delete(ctx, l, dropped));
        Pet tom = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, pet("Tom", owner, null)))[0];
        // The calendar stub is registered just before the reminder manager writes Tom's event.
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
        CevaApplication.getReminderManager().onLocalReminderAdded(ctx, reminder(tom.id, "vaccine", DataStrategy.LOCAL_ONLY));
        // A pet created only locally holds a negative id until the server gives it one.
        assertTrue(tom.id < 0);

        network(false);
        // With wifi and mobile both down, the broadcast starts no service and
        // getNextStartedService returns null.
        assertNull(connectivityChanged());
        network(true);
        startSync(connectivityChanged());
        ReminderDatabase reminders = ReminderDatabase.getInstance(ctx);
        // Pending reminder creates are left out of this wait, since Tom's reminder cannot be
        // pushed until Tom has a server id.
        waitFor(() -> PetDatabase.getInstance(ctx).getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_CREATE).isEmpty()
                && reminders.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_UPDATE).isEmpty()
                && reminders.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_DELETE).isEmpty());
        drainTasks();
        // Tom's reminder waited for Tom's server id: the next connectivity change carries it
        startSync(connectivityChanged());
        waitFor(() -> reminders.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_CREATE).isEmpty());
        drainTasks();

        // the server holds Rex's edited reminder only, and Tom's reminder under the ids it gave
        assertEquals("booster", ((Reminder) only(serverReminders(rex.id))).comment);
        // The Pet object returned at creation now carries a positive server id.
        assertTrue(tom.id > 0);
        Reminder toms = null;
        for (Resource r : reminders.getResources())
            if (((Reminder) r).pet == tom.id) toms = (Reminder) r;
        assertEquals(Resource.SYNCSTATUS__UP_TO_DATE, toms.syncstatus);
        assertEquals(toms.id, ((Reminder) only(serverReminders(tom.id))).id);
        // The two rows left locally are Rex's edited reminder and Tom's reminder.
        assertEquals(2, reminders.getResources().size());
        // its alarm and calendar event follow it to that id: removing it removes both
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        int queued = alarms.getScheduledAlarms().size();
        // One fewer alarm and no events left show that both were moved to the reminder's new id.
        CevaApplication.getReminderManager().onLocalReminderDeleted(ctx, toms);
        assertEquals(queued - 1, alarms.getScheduledAlarms().size());
        try (Cursor events = ctx.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, events.getCount());
        }
    }

    private Reminder reminder(int pet, String type, DataStrategy strategy) {
        Reminder reminder = new Reminder(ReminderDatabase.getInstance(ctx));
        reminder.pet = pet;
        reminder.type = type;
        // A fixed date in UTC, shared by all three reminders.
        reminder.end_date = "2030-06-01T00:00:00.000Z";
        return (Reminder) expect("createReminderSuccess", CreateReminderListener.class,
                l -> ReminderProvider.create(ctx, l, 5, strategy, reminder))[0];
    }

    private List<?> serverReminders(int pet) {
        // Read with the network strategy so the result reflects what the server holds.
        return (List<?>) expect("readRemindersSuccess", ReadRemindersListener.class, l -> ReminderProvider.readByPetId(ctx, l, 5, NET, pet))[0];
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Wifi follows the flag while mobile is always disconnected, so connectivity depends on
        // wifi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, false));
    }

    /** The system's implicit broadcast; returns the service start it led to, if any. */
    private Intent connectivityChanged() {
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to registered receivers before the recorded service start
        // is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf((Application) ctx).getNextStartedService();
    }

    private void startSync(Intent started) {
        assertEquals(SynchronizationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and given the intent
        // here; the test then polls with waitFor rather than assuming the work is done on return.
        Robolectric.buildIntentService(SynchronizationService.class, started).create().startCommand(0, 1);
    }
}
