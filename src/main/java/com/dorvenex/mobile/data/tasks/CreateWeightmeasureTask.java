/*
 * Creates a weight measure on the server from its value, date and pet, and replaces the held
 * measure with the reply. The base CreateResourceTask is given the weight measure database and the
 * listener, and it reads the measure through getManagedResource. A success and a connection error
 * both end in createWeightmeasureSuccess, with whatever measure the task holds at that point.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.WeightmeasureWebservice;
import com.zalveza.tkmbusiness.datatasks.CreateResourceTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class CreateWeightmeasureTask extends CreateResourceTask
{
	public interface CreateWeightmeasureListener extends DataTaskListener
	{
		void createWeightmeasureSuccess(Weightmeasure weightmeasure);
	}

	private WeakReference<CreateWeightmeasureListener> listener;
	/**
	 * Starts as the caller's measure and becomes the server's after a successful call.
	 */
	private Weightmeasure weightmeasure;

	public CreateWeightmeasureTask(String login, String password, Context context, CreateWeightmeasureListener listener, Weightmeasure weightmeasure)
	{
		super(login, password, context, WeightmeasureDatabase.getInstance(context), listener);
		this.listener = new WeakReference<CreateWeightmeasureListener>(listener);
		this.weightmeasure = weightmeasure;
	}

	@Override
	protected Resource getManagedResource()
	{
		return weightmeasure;
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		WeightmeasureWebservice webservice = buildRestAdapter().create(WeightmeasureWebservice.class);
		RetrofitError error = null;

		try
		{
			// Arguments go in the order value, date, pet, which must match the webservice method;
			// on RetrofitError the local measure is kept.
			weightmeasure = webservice.createWeightmeasure(credentials(), weightmeasure.value, weightmeasure.date, weightmeasure.pet);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		// The weak listener may be gone by now, in which case the result is dropped.
		CreateWeightmeasureListener createListener = listener.get();

		if(createListener != null)
		{
			createListener.createWeightmeasureSuccess(weightmeasure);
		}
	}

	@Override
	protected void onSuccess()
	{
		CreateWeightmeasureListener createListener = listener.get();

		if(createListener != null)
		{
			createListener.createWeightmeasureSuccess(weightmeasure);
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
