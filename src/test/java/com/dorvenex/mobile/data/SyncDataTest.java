package com.dorvenex.mobile.data;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.sync.SynchronizationReceiver;
import com.dorvenex.mobile.data.sync.SynchronizationService;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.data.tasks.CreateReminderTask.CreateReminderListener;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask.ReadRemindersListener;
import com.zalveza.tkmbusiness.resources.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: pending local creations pushed by the synchronization, server ids replacing local ones. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest extends DataTestSupport {

    @Test
    public void aLocalPetAndItsReminderArePushed() throws Exception {
        int owner = register().id;
        Pet rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, pet("Rex", owner, null)))[0];
        Reminder reminder = new Reminder(ReminderDatabase.getInstance(ctx));
        reminder.pet = rex.id;
        reminder.type = "vaccine";
        reminder.end_date = "2015-06-01T00:00:00.000+02:00";
        expect("createReminderSuccess", CreateReminderListener.class, l -> ReminderProvider.create(ctx, l, reminder));
        assertTrue(rex.id < 0 && reminder.id < 0);

        // a child may wait for its parent's id until the next run, so the network comes back twice
        synchronize();
        waitFor(() -> PetDatabase.getInstance(ctx).getResourcesBySyncstatus(0).size() == 1);
        drainTasks();
        synchronize();
        waitFor(() -> ReminderDatabase.getInstance(ctx).getResourcesBySyncstatus(0).size() == 1);
        drainTasks();

        Pet pushed = (Pet) only(PetDatabase.getInstance(ctx).getResources());
        Reminder local = (Reminder) only(ReminderDatabase.getInstance(ctx).getResources());
        assertEquals(0, pushed.syncstatus);
        assertEquals(pushed.id, local.pet);
        assertTrue(local.id > 0);
        List<?> onServer = (List<?>) expect("readRemindersSuccess", ReadRemindersListener.class,
                l -> ReminderProvider.readByPetId(ctx, l, 5, NET, pushed.id))[0];
        assertEquals(local.id, ((Reminder) onServer.get(0)).id);
    }

    /** A connectivity broadcast to the receiver, then the service it asks for, started as Android would. */
    private void synchronize() {
        new SynchronizationReceiver().onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(SynchronizationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(SynchronizationService.class, started).create().startCommand(0, 1);
    }

    private static Resource only(List<Resource> resources) {
        assertEquals(1, resources.size());
        return resources.get(0);
    }
}
