/*
 * Reads one reminder by id, preferring the server copy and falling back to the one in the reminder
 * database. The cached reminder is loaded into a shared field, and the webservice call overwrites
 * it only when it succeeds. The error handlers deliver that field as a success when it is not
 * null, so webserviceError reaches the listener only when no reminder is known. The listener is
 * held weakly, and callbacks are dropped once it is collected.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.ReminderWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class ReadReminderTask extends ReadResourceTask
{

    public interface ReadReminderListener extends DataTaskListener
    {
        public void readReminderSuccess(Reminder reminder);
    }

    private WeakReference<ReadReminderListener> listener;
    private Reminder reminder;
    private int id;

    public ReadReminderTask(String login, String password, Context context, ReadReminderListener listener, int id)
    {
        super(login, password, context, ReminderDatabase.getInstance(context), listener);
        this.listener = new WeakReference<ReadReminderListener>(listener);
        this.id = id;
    }

    @Override
    protected void populateLocalResourcesBeforeExecution() {
        // Null when the reminder was never stored, which leaves the error handlers no fallback.
        reminder = (Reminder) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {
        return reminder;
    }

    @Override
    protected RetrofitError callWebservice() {
        RetrofitError retrofitError = null;
        ReminderWebservice webservice = buildRestAdapter().create(ReminderWebservice.class);
        try {
            // A throwing call skips this assignment, so the cached reminder stays available to the
            // error handlers.
            reminder = webservice.readReminder(credentials(), id);
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }
        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadReminderListener listener = this.listener.get();
        if (listener != null) {
            // With a cached reminder the HTTP failure is not passed on, and the stored copy is
            // delivered as a success.
            if (reminder == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readReminderSuccess(reminder);
            }
        }
    }

    @Override
    protected void onConnectionError() {
        ReadReminderListener listener = this.listener.get();
        if (listener != null) {
            if (reminder == null) {
                // Connection failures carry no status or reason, so 0 and null are passed.
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readReminderSuccess(reminder);
            }
        }
    }

    @Override
    protected void onSuccess() {
        ReadReminderListener listener = this.listener.get();
        if (listener != null) {
            // On success this is the server copy, which replaced any cached reminder.
            listener.readReminderSuccess(reminder);
        }
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
