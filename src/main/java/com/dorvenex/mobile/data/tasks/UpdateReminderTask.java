/*
 * Sends a reminder update as a form-encoded PUT through ReminderWebservice and hands the result to
 * an UpdateReminderListener. The task holds the reminder given at construction;
 * callWebserviceDelegate swaps it for the server's reply only when the call does not throw.
 * onSuccess and onConnectionError both pass on whichever reminder is held at that moment. Each
 * request carries the headers of Configuration.CUSTOM_HEADERS.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.ReminderWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.UpdateResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to update a {@link Reminder}.
 */
public class UpdateReminderTask extends UpdateResourceTask {

    /**
     * Held weakly so the task does not keep the caller alive; each callback checks for null and
     * then sends nothing.
     */
    private WeakReference<UpdateReminderListener> listener;
    /**
     * The caller's object, replaced by the server's reply once the update succeeds.
     */
    private Reminder reminder;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface UpdateReminderListener extends DataTaskListener {

        void updateReminderSuccess(Reminder reminder);
    }

    public UpdateReminderTask(
            String login,
            String password,
            Context context,
            UpdateReminderListener listener,
            Reminder reminder) {

        // The base task gets the login, the password and the reminder database for this context.
        super(login,
                password,
                context,
                ReminderDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.reminder = reminder;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected Resource getManagedResource() {
        // Returns the current field: the caller's reminder before a successful call, the server's
        // reply after it.
        return reminder;
    }

    @Override
    protected RetrofitError callWebserviceDelegate() {

        RetrofitError error = null;
        // A new REST adapter and service proxy are built for each call.
        ReminderWebservice reminderService = buildRestAdapter().create(ReminderWebservice.class);
        try {

            // The id goes in the path and the other fields in the form; if the call throws, this
            // assignment does not happen and the caller's reminder stays.
            reminder = reminderService.updateReminder(
                    credentials(),
                    reminder.id,
                    reminder.pet,
                    reminder.type,
                    reminder.end_date,
                    reminder.comment,
                    reminder.recurrence);

        } catch (RetrofitError retrofitError) {
            // The error is returned rather than thrown; null means the call went through.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onConnectionError() {

        // As for the other updates, a connection failure is reported as a success
        UpdateReminderListener listener = this.listener.get();
        if (listener != null) {
            // Here the reminder is still the caller's own object, since the server reply never
            // arrived.
            listener.updateReminderSuccess(reminder);
        }
    }

    @Override
    protected void onSuccess() {

        UpdateReminderListener listener = this.listener.get();
        if (listener != null) {
            // After a successful call this is the reminder the server returned.
            listener.updateReminderSuccess(reminder);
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
