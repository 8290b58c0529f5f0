package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.ReminderWebservice;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourcesTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read {@link com.dorvenex.mobile.data.resources.Reminder}s.
 */
public class ReadRemindersTask extends ReadResourcesTask {

    /**
     * Held weakly so a pending task does not keep the listener alive; every callback checks it
     * first and drops the result if it is gone.
     */
    private WeakReference<ReadRemindersListener> listener;
    /**
     * Filled from the local database before the call and refilled in place after the merge, so it
     * is never null once execution starts.
     */
    private List<Reminder> reminders;
    private int petId;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadRemindersListener extends DataTaskListener {

        void readRemindersSuccess(List<Reminder> reminders);
    }

    /**
     * Creates a task that will read reminders of a pet remotely.
     *
     * @param login The login of the user accessing the API.
     * @param password The password of the user accessing the API.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param petId The id of the {@link com.dorvenex.mobile.data.resources.Pet} for
     *                 which to read reminders.
     */
    public ReadRemindersTask(
            String login,
            String password,
            Context context,
            ReadRemindersListener listener,
            int petId) {

        super(login,
                password,
                context,
                ReminderDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.petId = petId;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected void populateLocalResourcesBeforeExecution() {

        // Prefetch the local reminders.
        reminders = new ArrayList<>();
        Map<String, String> filters = new HashMap<>();
        filters.put("pet", Integer.toString(petId));
        // Only rows for this pet are loaded, and each is cast to Reminder, so this database must
        // hold nothing but reminders.
        for (Resource reminder : getDatabase().getResources(filters, Database.NO_PAGE, 0)) {
            reminders.add((Reminder)reminder);
        }
    }

    @Override
    protected List<? extends Resource> getManagedResources() {
        return reminders;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server reminders for this pet
        RetrofitError error = null;
        ReminderWebservice remindersService =
                buildRestAdapter().create(ReminderWebservice.class);
        try {

            // Update the current in memory reminders
            List<Resource> merged = mergeLocalWithServerResources(reminders,
                    remindersService.readReminders(credentials(), petId));
            // Clearing happens only after the server call and the merge have both returned. If
            // readReminders throws, the local prefetch stays intact for the error callbacks.
            reminders.clear();
            for (Resource res : merged) {
                reminders.add((Reminder) res);
            }

        } catch (RetrofitError retrofitError) {
            // The failure is returned instead of thrown, and reminders still holds the local rows.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the reminder load errors to the listener
        ReadRemindersListener listener = this.listener.get();
        if (listener != null) {
            // An HTTP error is reported only when nothing was cached locally. Otherwise the cached
            // reminders are delivered as a success, unsorted, unlike onSuccess.
            if (reminders.isEmpty()) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readRemindersSuccess(reminders);
            }
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the reminder load result to the listener
        ReadRemindersListener listener = this.listener.get();
        if (listener != null) {
            // Same fallback as onHttpError. The flag true, status 0 and null reason mark a
            // connection failure.
            if (reminders.isEmpty()) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readRemindersSuccess(reminders);
            }
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the reminder load success to the listener
        ReadRemindersListener listener = this.listener.get();
        if (listener != null) {
            // Sorts in place by Reminder's natural order, and only on this path.
            Collections.sort(reminders);
            listener.readRemindersSuccess(reminders);
        }
    }

    @Override
    protected String getServerURL() {
        return "https://api.petcare.example/bloodhound";
    }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }
}
