/*
 * Static helpers that start TaskManager tasks for a pet's reminders: list by pet id, read one by
 * id, create, update and delete. Each short overload fills in NORM_PRIORITY and LOCAL_ONLY and
 * forwards to a full overload. Every full overload creates its task with the login and password
 * fetched from UserPrefUtils on that call, plus the context, listener and the id or Reminder. No
 * state is kept between calls.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.tasks.CreateReminderTask;
import com.dorvenex.mobile.data.tasks.DeleteReminderTask;
import com.dorvenex.mobile.data.tasks.ReadReminderTask;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask;
import com.dorvenex.mobile.data.tasks.UpdateReminderTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class ReminderProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadRemindersTask.ReadRemindersListener listener, int petId) {
        // The short list read forwards to readByPetId, not to an overload named read. The full
        // form must therefore be called by that name when a priority or strategy is needed.
        readByPetId(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, petId);
    }

    public static void readByPetId(Context context, ReadRemindersTask.ReadRemindersListener listener, int priority,
            DataTask.DataStrategy strategy, int petId) {
        // Credentials are fetched on every call, so tasks started after the stored login changes
        // use the new values.
        DataTask task = new ReadRemindersTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, petId);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadReminderTask.ReadReminderListener listener, int id) {
        // Shares its (Context, listener, int) shape with the list read. The listener type alone
        // decides which overload runs and whether the int is a pet id or a reminder id.
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, id);
    }

    public static void read(Context context, ReadReminderTask.ReadReminderListener listener, int priority,
            DataTask.DataStrategy strategy, int id) {
        DataTask task = new ReadReminderTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ CREATE ONE ------------------ //

    public static void create(Context context, CreateReminderTask.CreateReminderListener listener, Reminder reminder) {
        create(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, reminder);
    }

    public static void create(Context context, CreateReminderTask.CreateReminderListener listener,
                              int priority, DataTask.DataStrategy strategy, Reminder reminder) {
        // The Reminder is passed to the task as given; no field is checked here.
        DataTask task = new CreateReminderTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, reminder);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ UPDATE ONE ------------------ //

    public static void update(Context context, UpdateReminderTask.UpdateReminderListener listener, Reminder reminder) {
        update(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, reminder);
    }

    public static void update(Context context, UpdateReminderTask.UpdateReminderListener listener, int priority,
                              DataTask.DataStrategy strategy, Reminder reminder) {
        // Update and delete take the whole Reminder rather than an id, so the caller must already
        // hold the record.
        DataTask task = new UpdateReminderTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, reminder);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------- DELETE ONE ------------------//

    public static void delete(Context context, DeleteReminderTask.DeleteReminderListener listener, Reminder reminder) {
        delete(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, reminder);
    }

    public static void delete(Context context, DeleteReminderTask.DeleteReminderListener listener, int priority,
                              DataTask.DataStrategy strategy, Reminder reminder) {
        // With the short overload this runs at NORM_PRIORITY (5) under LOCAL_ONLY.
        DataTask task = new DeleteReminderTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, reminder);
        TaskManager.start(task, priority, strategy);
    }
}
