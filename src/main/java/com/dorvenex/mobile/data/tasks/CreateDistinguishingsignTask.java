/*
 * Deletes nothing and stores nothing locally itself: it creates a distinguishing sign on the
 * server through the CreateResourceTask flow. The superclass is given the sign database and the
 * listener, and getManagedResource hands it the sign. callWebserviceDelegate posts the sign's pet
 * and value with the task credentials and replaces the held sign with the server's reply. A
 * success and a connection error both reach the listener through createDistinguishingsignSuccess.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.DistinguishingsignWebservice;
import com.zalveza.tkmbusiness.datatasks.CreateResourceTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class CreateDistinguishingsignTask extends CreateResourceTask
{
	/**
	 * Callback contract for callers; createDistinguishingsignSuccess is the only method of it this
	 * task calls directly.
	 */
	public interface CreateDistinguishingsignListener extends DataTaskListener
	{
		void createDistinguishingsignSuccess(Distinguishingsign distinguishingsign);
	}

	/**
	 * Held weakly so a closed screen can be collected; each callback checks for null and silently
	 * drops the result when the listener is gone.
	 */
	private WeakReference<CreateDistinguishingsignListener> listener;
	private Distinguishingsign distinguishingsign;

	public CreateDistinguishingsignTask(String login, String password, Context context, CreateDistinguishingsignListener listener, Distinguishingsign distinguishingsign)
	{
		super(login, password, context, DistinguishingsignDatabase.getInstance(context), listener);
		this.listener = new WeakReference<CreateDistinguishingsignListener>(listener);
		this.distinguishingsign = distinguishingsign;
	}

	@Override
	protected Resource getManagedResource()
	{
		return distinguishingsign;
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		DistinguishingsignWebservice webservice = buildRestAdapter().create(DistinguishingsignWebservice.class);
		RetrofitError error = null;

		try
		{
			// On success the field is overwritten with the server's object; on RetrofitError the
			// local sign stays and the error is returned for the superclass to act on.
			distinguishingsign = webservice.createDistinguishingsign(credentials(), distinguishingsign.pet, distinguishingsign.value);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		// Hands the sign as it stands (still the local one if the call failed) to the same success
		// callback that onSuccess uses.
		CreateDistinguishingsignListener createListener = listener.get();

		if(createListener != null)
		{
			createListener.createDistinguishingsignSuccess(distinguishingsign);
		}
	}

	@Override
	protected void onSuccess()
	{
		CreateDistinguishingsignListener createListener = listener.get();

		if(createListener != null)
		{
			// The listener receives the server's copy of the sign, not the one passed to the
			// constructor.
			createListener.createDistinguishingsignSuccess(distinguishingsign);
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
