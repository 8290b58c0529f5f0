package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.PetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.UpdateResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Data task to update a {@link Pet}, as a multipart request like its creation.
 */
public class UpdatePetTask extends UpdateResourceTask {

    private WeakReference<UpdatePetListener> listener;
    /**
     * The caller's object, replaced by the server's reply once the update succeeds.
     */
    private Pet pet;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface UpdatePetListener extends DataTaskListener {

        void updatePetSuccess(Pet pet);
    }

    public UpdatePetTask(
            String login,
            String password,
            Context context,
            UpdatePetListener listener,
            Pet pet) {

        super(login,
                password,
                context,
                PetDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.pet = pet;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected Resource getManagedResource() {
        return pet;
    }

    @Override
    protected RetrofitError callWebserviceDelegate() {

        RetrofitError error = null;
        PetWebservice petService = buildRestAdapter().create(PetWebservice.class);
        try {

            // The picture is sent only when it is a local file; a server URL is left as it is
            File file = (pet.picture == null || pet.picture.startsWith("http")) ? null : new File(pet.picture);
            TypedFile picture = (file != null && file.exists()) ? new TypedFile("image/jpeg", file) : null;

            pet = petService.updatePet(
                    credentials(),
                    pet.id,
                    text(pet.name),
                    new TypedString(pet.kind),
                    picture,
                    text(pet.breed),
                    text(pet.breed_group),
                    text(pet.birth_date),
                    new TypedString(pet.gender),
                    new TypedString(Boolean.toString(pet.neutered)),
                    text(pet.tatoo),
                    text(pet.electronic_id),
                    text(pet.comment),
                    new TypedString(Integer.toString(pet.vet)),
                    new TypedString(Integer.toString(pet.owner)));

            // As in ReadPetTask, the server's picture URL becomes the picture
            if (pet.picture_url != null) {
                pet.picture = pet.picture_url;
            }

        } catch (RetrofitError retrofitError) {
            error = retrofitError;
        }
        return error;
    }

    private static TypedString text(String value) {
        return (value == null) ? null : new TypedString(value);
    }

    @Override
    protected void onConnectionError() {

        // As for the other updates, a connection failure is reported as a success
        UpdatePetListener listener = this.listener.get();
        if (listener != null) {
            listener.updatePetSuccess(pet);
        }
    }

    @Override
    protected void onSuccess() {

        UpdatePetListener listener = this.listener.get();
        if (listener != null) {
            listener.updatePetSuccess(pet);
        }
    }

    @Override
    protected String getServerURL() {
        return "https://api.petcare.example/bloodhound";
    }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }
}
