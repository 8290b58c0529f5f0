/*
 * Reads one pet by id, preferring the server copy and falling back to the one stored in the pet
 * database. The cached pet is loaded into a shared field, and the webservice call overwrites it
 * only when it succeeds. The error handlers deliver that field as a success whenever it is not
 * null. When a server pet has a picture_url, it is copied into picture before the result is used.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.PetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class ReadPetTask extends ReadResourceTask
{

    public interface ReadPetListener extends DataTaskListener
    {
        public void readPetSuccess(Pet pet);
    }

    private WeakReference<ReadPetListener> listener;
    private Pet pet;
    private int id;

    public ReadPetTask(String login, String password, Context context, ReadPetListener listener, int id)
    {
        super(login, password, context, PetDatabase.getInstance(context), listener);
        this.listener = new WeakReference<ReadPetListener>(listener);
        this.id = id;
    }

    @Override
    protected void populateLocalResourcesBeforeExecution() {
        // May be null when the pet was never stored; the error handlers branch on that null.
        pet = (Pet) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {
        return pet;
    }

    @Override
    protected RetrofitError callWebservice()
    {
        RetrofitError retrofitError = null;
        PetWebservice webservice = buildRestAdapter().create(PetWebservice.class);

        try {
            pet = webservice.readPet(credentials(), id);
            // Only a non-null picture_url is copied, so a pet without one keeps the picture value
            // from the response.
            if (pet.picture_url != null){
                pet.picture = pet.picture_url;
            }
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }

        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadPetListener listener = this.listener.get();
        if (listener != null) {
            // With no cached or fetched pet the HTTP error is reported; otherwise the existing pet
            // is delivered as a success.
            if (pet == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readPetSuccess(pet);
            }
        }
    }

    @Override
    protected void onConnectionError() {
        ReadPetListener listener = this.listener.get();
        if (listener != null) {
            if (pet == null) {
                // Connection failures carry no status or reason, so 0 and null are passed.
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readPetSuccess(pet);
            }
        }
    }

    @Override
    protected void onSuccess() {
        ReadPetListener listener = this.listener.get();
        if (listener != null) {
            // On success the pet is the server copy, with its picture already set.
            listener.readPetSuccess(pet);
        }
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
