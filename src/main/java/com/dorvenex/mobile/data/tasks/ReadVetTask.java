package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.VetDatabase;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.VetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a {@link Vet}.
 */
public class ReadVetTask extends ReadResourceTask {

    /**
     * Held weakly so the task does not keep the listener alive; callbacks silently do nothing once
     * it is collected.
     */
    private WeakReference<ReadVetListener> listener;
    /**
     * Starts as the locally cached vet, possibly null, and is overwritten by the server copy when
     * readVet returns.
     */
    private Vet vet;
    private int id;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadVetListener extends DataTaskListener {

        void readVetSuccess(Vet vet);
    }

    /**
     * Creates a task that will read a vet remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param id The id of the {@link Vet} to read.
     */
    public ReadVetTask(
            String login,
            String password,
            Context context,
            ReadVetListener listener,
            int id) {

        super(login,
                password,
                context,
                VetDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.id = id;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected void populateLocalResourcesBeforeExecution() {

        // Prefetch the local vet.
        vet = (Vet) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {

        return vet;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server vet
        RetrofitError error = null;
        // readVet is sent with the id only, without credentials().
        VetWebservice vetService = buildRestAdapter().create(VetWebservice.class);
        try {

            // Update the current in memory vet
            vet = vetService.readVet(id);

        } catch (RetrofitError retrofitError) {
            // The assignment never happened, so vet still holds the local copy.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the vet load errors to the listener
        ReadVetListener listener = this.listener.get();
        if (listener != null) {
            // A null vet means nothing was cached, and only then is the HTTP error passed on.
            // Otherwise the cached vet is delivered as a success.
            if (vet == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readVetSuccess(vet);
            }
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the vet load result to the listener
        ReadVetListener listener = this.listener.get();
        if (listener != null) {
            // Same fallback for connection failures, which are reported with the flag true, status
            // 0 and no reason.
            if (vet == null) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readVetSuccess(vet);
            }
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the vet load success to the listener
        ReadVetListener listener = this.listener.get();
        if (listener != null) {
            listener.readVetSuccess(vet);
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
