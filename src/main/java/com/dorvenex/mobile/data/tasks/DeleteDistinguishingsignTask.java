/*
 * Deletes a distinguishing sign on the server by its id within the DeleteResourceTask flow. That
 * flow receives the sign database, the listener, and the sign through getManagedResource. The
 * server's reply overwrites the held sign. The no-argument deleteDistinguishingsignSuccess is
 * invoked after success and also after a connection error, so callers get no detail about which
 * happened.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.DistinguishingsignWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.DeleteResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class DeleteDistinguishingsignTask extends DeleteResourceTask
{
	public interface DeleteDistinguishingsignListener extends DataTaskListener
	{
		/**
		 * Takes no argument, so callers needing the deleted sign must keep their own reference.
		 */
		void deleteDistinguishingsignSuccess();
	}

	private WeakReference<DeleteDistinguishingsignListener> listener;
	private Distinguishingsign distinguishingsign;

	public DeleteDistinguishingsignTask(String login, String password, Context context, DeleteDistinguishingsignListener listener, Distinguishingsign distinguishingsign)
	{
		super(login, password, context, DistinguishingsignDatabase.getInstance(context), listener);
		this.listener = new WeakReference<DeleteDistinguishingsignListener>(listener);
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
			// Only the id is sent; the returned object replaces the field, and on RetrofitError
			// the original sign remains.
			distinguishingsign = webservice.deleteDistinguishingsign(credentials(), distinguishingsign.id);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		DeleteDistinguishingsignListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			// Same notification as onSuccess, given only while the weakly held listener is alive.
			deleteListener.deleteDistinguishingsignSuccess();
		}
	}

	@Override
	protected void onSuccess()
	{
		DeleteDistinguishingsignListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			deleteListener.deleteDistinguishingsignSuccess();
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
