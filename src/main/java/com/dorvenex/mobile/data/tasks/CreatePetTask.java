/*
 * Creates a pet on the server as a multipart request. callWebserviceDelegate wraps each text field
 * in a TypedString and the picture path in a JPEG TypedFile. It turns absent optional values into
 * null parts and replaces the held pet with the server's reply. The superclass gets the pet
 * database and, through getManagedResource, the pet. onSuccess and onConnectionError both hand the
 * current pet to createPetSuccess, and debug logs mark each stage.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;
import android.util.Log;

import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.PetWebservice;
import com.zalveza.tkmbusiness.datatasks.CreateResourceTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class CreatePetTask extends CreateResourceTask
{
	public interface CreatePetListener extends DataTaskListener
	{
		void createPetSuccess(Pet pet);
	}

	private WeakReference<CreatePetListener> listener;
	private Pet pet;

	public CreatePetTask(String login, String password, Context context, CreatePetListener listener, Pet pet)
	{
		super(login, password, context, PetDatabase.getInstance(context), listener);
		this.listener = new WeakReference<CreatePetListener>(listener);
		this.pet = pet;
	}

	@Override
	protected Resource getManagedResource()
	{
		return pet;
	}

	@Override
	protected RetrofitError callWebserviceDelegate()
	{
		PetWebservice webservice = buildRestAdapter().create(PetWebservice.class);
		RetrofitError error = null;

		try
		{
			// Optional text fields become null instead of being wrapped when the pet has no value
			// for them.
			TypedString name = (pet.name == null) ? null : new TypedString(pet.name);

			// kind is wrapped unconditionally, unlike the optional fields around it.
			TypedString kind = new TypedString(pet.kind);

			// picture holds a local file path; the file at that path is sent with the image/jpeg
			// type.
			TypedFile picture = (pet.picture == null) ? null : new TypedFile("image/jpeg", new File(pet.picture));

			TypedString breed = (pet.breed == null) ? null : new TypedString(pet.breed);

			TypedString breed_group = (pet.breed_group == null) ? null : new TypedString(pet.breed_group);

			TypedString birth_date = (pet.birth_date == null) ? null : new TypedString(pet.birth_date);

			TypedString gender = new TypedString(pet.gender);

			// The primitive boolean is sent as the text "true" or "false".
			TypedString neutered = new TypedString(Boolean.toString(pet.neutered));

			TypedString tatoo = (pet.tatoo == null) ? null : new TypedString(pet.tatoo);

			TypedString electronic_id = (pet.electronic_id == null) ? null : new TypedString(pet.electronic_id);

			TypedString comment = (pet.comment == null) ? null : new TypedString(pet.comment);

			// vet is an int where 0 stands for no vet, so 0 gives a null part; for example, vet 7
			// is sent as "7".
			TypedString vet = (pet.vet == 0) ? null : new TypedString(Integer.toString(pet.vet));

			// owner is always sent, even when its value is 0.
			TypedString owner = new TypedString(Integer.toString(pet.owner));

			// The reply replaces the pet; on RetrofitError the local pet stays and the error is
			// returned to the superclass.
			pet = webservice.createPet(credentials(), name, kind, picture, breed, breed_group, birth_date, gender, neutered, tatoo, electronic_id, comment, vet, owner);
		} catch (RetrofitError e)
		{
			error = e;
			Log.d("CreatePetTask", "!?! RetrofitError");
		}

		return error;
	}

	@Override
	protected void onConnectionError()
	{
		Log.d("CreatePetTask", "!?! onConnectionError");
		CreatePetListener createListener = listener.get();

		if(createListener != null)
		{
			// Uses the same success callback as onSuccess, with the pet as the task holds it at
			// that point.
			createListener.createPetSuccess(pet);
		}
	}

	@Override
	protected void onSuccess()
	{
		Log.d("CreatePetTask", "!?! onSuccess");
		CreatePetListener createListener = listener.get();

		if(createListener != null)
		{
			createListener.createPetSuccess(pet);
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

	@Override
	protected void updateResourcesAfterSuccess(DataTask.DataStrategy strategy)
	{
		// Only adds a debug log after the base step has stored the result.
		super.updateResourcesAfterSuccess(strategy);
		Log.d("CreatePetTask", "!?! updateResourcesAfterSuccess");
	}
}
