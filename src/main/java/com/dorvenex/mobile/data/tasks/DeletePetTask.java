/*
 * Deletes a pet on the server by its id. Through executeSpecificTreatment it also removes the
 * local distinguishing signs, reminders and weight measures whose pet filter matches that id. The
 * base DeleteResourceTask is given the pet database and the pet, and the server's reply replaces
 * the held pet. Both success and connection error end in deletePetSuccess.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.PetWebservice;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.DeleteResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class DeletePetTask extends DeleteResourceTask
{
	public interface DeletePetListener extends DataTaskListener
	{
		void deletePetSuccess();
	}

	private WeakReference<DeletePetListener> listener;
	private Pet pet;

	public DeletePetTask(String login, String password, Context context, DeletePetListener listener, Pet pet)
	{
		super(login, password, context, PetDatabase.getInstance(context), listener);
		this.listener = new WeakReference<DeletePetListener>(listener);
		this.pet = pet;
	}

	@Override
	protected Resource getManagedResource()
	{
		return pet;
	}

	@Override
	protected void executeSpecificTreatment()
	{
		// Reads pet.id, so the pet must be non-null here; the same map serves all three queries,
		// one "pet" filter at a time.
		Map<String, String> filters = new HashMap<String, String>();

		// pet distinguishing sign
		String petId = Integer.toString(pet.id);
		// For example, pet id 5 gives the filter pet = "5", and every matching row in each
		// database is fetched and deleted.
		filters.put("pet", petId);
		Database database = DistinguishingsignDatabase.getInstance(context);
		// Database.NO_PAGE and 0 are passed as given to getResources, and the resulting list goes
		// straight to delete.
		database.delete(database.getResources(filters, Database.NO_PAGE, 0));

		// pet reminder
		filters.clear();
		filters.put("pet", petId);
		database = ReminderDatabase.getInstance(context);
		database.delete(database.getResources(filters, Database.NO_PAGE, 0));

		// pet weightmeasure
		filters.clear();
		filters.put("pet", petId);
		database = WeightmeasureDatabase.getInstance(context);
		database.delete(database.getResources(filters, Database.NO_PAGE, 0));
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		PetWebservice petsWebservice = buildRestAdapter().create(PetWebservice.class);
		RetrofitError error = null;

		try
		{
			// The reply replaces the pet; on RetrofitError the original is kept and the error is
			// returned.
			pet = petsWebservice.deletePet(credentials(), pet.id);
		} catch (RetrofitError e)
		{
			error = e;
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		DeletePetListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			// Connection errors give the same no-argument notification as success.
			deleteListener.deletePetSuccess();
		}
	}

	@Override
	protected void onSuccess()
	{
		DeletePetListener deleteListener = listener.get();

		if(deleteListener != null)
		{
			deleteListener.deletePetSuccess();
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
