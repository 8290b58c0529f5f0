package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.VetDatabase;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.VetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourcesTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a set of {@link Vet}.
 */
public class ReadVetsTask extends ReadResourcesTask {

    /**
     * Held weakly; every callback is skipped once the listener has been collected.
     */
    private WeakReference<ReadVetsListener> listener;
    /**
     * Stays null until readVets returns, because nothing is prefetched from the local database.
     */
    private List<Vet> vets;
    /**
     * Left at Java's default 0 by the first constructor, and that 0 is what readVets then
     * receives.
     */
    private int vetSetId;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadVetsListener extends DataTaskListener {

        void readVetsSuccess(List<Vet> vets);
    }

    /**
     * Creates a task that will read all vets remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     */
    public ReadVetsTask(
            String login,
            String password,
            Context context,
            ReadVetsListener listener) {

        super(login,
                password,
                context,
                VetDatabase.getInstance(context),
                listener);

        // vetSetId is not assigned here, so it stays 0.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Creates a task that will read a set of vets remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param vetSetId The id of the {@link com.dorvenex.mobile.data.resources.Vetset} for
     *                 which to read vets.
     */
    public ReadVetsTask(
            String login,
            String password,
            Context context,
            ReadVetsListener listener,
            int vetSetId) {

        super(login,
                password,
                context,
                VetDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.vetSetId = vetSetId;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected boolean isValidStrategy(DataTask.DataStrategy strategy) {
        // Vets are never read from the local database alone
        return strategy != DataTask.DataStrategy.LOCAL_ONLY;
    }

    /**
     * Nothing to prefetch: LOCAL_ONLY is rejected above, and vets come only from the server.
     */
    @Override
    protected void populateLocalResourcesBeforeExecution() {
    }

    @Override
    protected List<? extends Resource> getManagedResources() {
        return vets;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server vets
        RetrofitError error = null;
        VetWebservice vetsService =
                buildRestAdapter().create(VetWebservice.class);
        try {

            // Update the current in memory vets
            vets = vetsService.readVets(vetSetId);

        } catch (RetrofitError retrofitError) {
            // On failure vets keeps its previous value, which is null on a first run.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the vet load errors to the listener
        ReadVetsListener listener = this.listener.get();
        if (listener != null) {
            // There is no local fallback, so every HTTP error reaches the listener.
            listener.webserviceError(this, false, statusCode, reason);
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the vet load errors to the listener
        ReadVetsListener listener = this.listener.get();
        if (listener != null) {
            // The flag true, status 0 and null reason mark a connection failure rather than an
            // HTTP one.
            listener.webserviceError(this, true, 0, null);
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the vet load success to the listener
        ReadVetsListener listener = this.listener.get();
        if (listener != null) {
            // The list is passed exactly as readVets returned it, with no merging or sorting.
            listener.readVetsSuccess(vets);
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
