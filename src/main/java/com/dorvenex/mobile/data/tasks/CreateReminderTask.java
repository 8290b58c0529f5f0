/*
 * Creates a reminder on the server from its pet, type, end date, comment and recurrence, then
 * replaces the held reminder with the reply. After success, if the server's id differs from the
 * task's clientId, the application's reminder manager is told before the listener gets
 * createReminderSuccess. A connection error reports the reminder as it stands through the same
 * callback.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.ReminderWebservice;
import com.zalveza.tkmbusiness.datatasks.CreateResourceTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class CreateReminderTask extends CreateResourceTask
{
	public interface CreateReminderListener extends DataTaskListener
	{
		void createReminderSuccess(Reminder reminder);
	}

	private WeakReference<CreateReminderListener> listener;
	private Reminder reminder;

	public CreateReminderTask(String login, String password, Context context, CreateReminderListener listener, Reminder reminder)
	{
		// The superclass receives the reminder database, which it uses alongside
		// getManagedResource.
		super(login, password, context, ReminderDatabase.getInstance(context), listener);
		this.listener = new WeakReference<CreateReminderListener>(listener);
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
			// On RetrofitError the field keeps the local reminder and the error goes back to the
			// superclass.
			reminder = webservice.createReminder(credentials(), reminder.pet, reminder.type, reminder.end_date, reminder.comment, reminder.recurrence);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		CreateReminderListener createListener = listener.get();

		if(createListener != null)
		{
			// The listener cannot tell this path from onSuccess; it gets whatever reminder the
			// task holds.
			createListener.createReminderSuccess(reminder);
		}
	}

	@Override
	protected void onSuccess()
	{
		// The server's id replaces the local one: the alarm and the calendar event follow it.
		if (reminder.id != clientId)
		{
			// Passes the old clientId together with the server's reminder.
			CevaApplication.getReminderManager().onReminderCreatedOnServer(context, clientId, reminder);
		}

		CreateReminderListener createListener = listener.get();

		if(createListener != null)
		{
			createListener.createReminderSuccess(reminder);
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
