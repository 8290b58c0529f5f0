/*
 * Registers a new owner on the server. Only the NETWORK_REQUIRED strategy is accepted, and nothing
 * is stored before the call. callWebserviceDelegate sends the owner's fields and replaces the held
 * owner with the reply. On failure it deletes the local record under clientId and clears the
 * owner. On success the password from user preferences is copied onto the returned owner before
 * the superclass step runs. Connection errors reach the listener as webserviceError, and success
 * reaches it as createOwnerSuccess.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;
import android.util.Log;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.OwnerWebservice;
import com.zalveza.tkmbusiness.datatasks.CreateResourceTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class CreateOwnerTask extends CreateResourceTask
{
	public interface CreateOwnerListener extends DataTaskListener
	{
		void createOwnerSuccess(Owner owner);
	}

	private WeakReference<CreateOwnerListener> listener;
	private Owner owner;

	public CreateOwnerTask(String login, String password, Context context, CreateOwnerListener listener, Owner owner)
	{
		super(login, password, context, OwnerDatabase.getInstance(context), listener);
		this.listener = new WeakReference<CreateOwnerListener>(listener);
		this.owner = owner;
	}

	/**
	 * Returns true for NETWORK_REQUIRED alone, so every other strategy is refused by the base
	 * task.
	 */
	@Override
	protected boolean isValidStrategy(DataTask.DataStrategy strategy)
	{
		return (strategy == DataTask.DataStrategy.NETWORK_REQUIRED);
	}

	@Override
	protected void updateResourcesBeforeExecution(DataTask.DataStrategy strategy)
	{
		// the owner is only stored once the server has created it
	}

	@Override
	protected Resource getManagedResource()
	{
		return owner;
	}

	@Override
	protected void updateResourcesAfterSuccess(DataTask.DataStrategy strategy)
	{
		// The owner was replaced by the server reply, so the stored password is set on it again
		// before super.updateResourcesAfterSuccess; the null check covers the owner cleared after
		// a failed call.
		if (owner != null)
		{
			owner.password = UserPrefUtils.getPassword(context);
		}

		super.updateResourcesAfterSuccess(strategy);
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		OwnerWebservice usersWebservice = buildRestAdapter().create(OwnerWebservice.class);
		RetrofitError error = null;

		try
		{
			Log.d("SUPPR", "creating: " + owner.toString());
			// No credentials() argument is passed here; the owner's own email and password travel
			// as request fields, in the order the webservice method declares.
			owner = usersWebservice.createOwner(owner.email, owner.password, owner.account_type, owner.social_id, owner.full_name, owner.address, owner.zip_code, owner.city, owner.country, owner.phone_number);
		} catch (RetrofitError e)
		{
			error = e;
			// Removes the local row keyed by clientId and sets owner to null, so no partly created
			// owner is left and later steps see null.
			delete(clientId);
			owner = null;

			Log.e("SUPPR", "retrofit error", e);
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		CreateOwnerListener createListener = listener.get();

		if (createListener != null)
		{
			// Reports through webserviceError rather than the success callback, passing this task,
			// true, 0 and null.
			createListener.webserviceError(this, true, 0, null);
		}
	}

	@Override
	protected void onSuccess()
	{
		CreateOwnerListener createListener = listener.get();

		if (createListener != null)
		{
			createListener.createOwnerSuccess(owner);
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
