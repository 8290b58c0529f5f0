/*
 * Deletes a reminder on the server by its id within the DeleteResourceTask flow, which receives
 * the reminder database, the listener, and the reminder through getManagedResource. The server's
 * reply replaces the held reminder. The listener's no-argument deleteReminderSuccess is called
 * after success and after a connection error alike, provided the weakly held listener still
 * exists.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.ReminderWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.DeleteResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class DeleteReminderTask extends DeleteResourceTask
{
	public interface DeleteReminderListener extends DataTaskListener
	{
		void deleteReminderSuccess();
	}

	private WeakReference<DeleteReminderListener> listener;
	private Reminder reminder;

	public DeleteReminderTask(String login, String password, Context context, DeleteReminderListener listener, Reminder reminder)
	{
		super(login, password, context, ReminderDatabase.getInstance(context), listener);
		this.listener = new WeakReference<DeleteReminderListener>(listener);
		this.reminder = reminder;
	}

	@Override
	protected Resource getManagedResource()
	{
		return reminder;
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		ReminderWebservice webservice = buildRestAdapter().create(ReminderWebservice.class);
		RetrofitError error = null;

		try
		{
			// Only the id is sent; on RetrofitError the original reminder stays and the error is
			// returned to the superclass.
			reminder = webservice.deleteReminder(credentials(), reminder.id);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		DeleteReminderListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			// Same callback as onSuccess, so callers cannot tell the two outcomes apart.
			deleteListener.deleteReminderSuccess();
		}
	}

	@Override
	protected void onSuccess()
	{
		DeleteReminderListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			deleteListener.deleteReminderSuccess();
		}
	}

	@Override
	protected String getServerURL()
	{
		return "https://api.petapp.example/service";
	}

	@Override
	protected Map<String, String> getCustomHeaders()
	{
		return Configuration.CUSTOM_HEADERS;
	}
}
