package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.VetsetDatabase;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.VetsetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a {@link Vetset}.
 */
public class ReadVetsetTask extends ReadResourceTask {

    /**
     * Held weakly; callbacks do nothing once the listener is collected.
     */
    private WeakReference<ReadVetsetListener> listener;
    /**
     * Starts as the locally cached vetset, possibly null, and is replaced by the server copy when
     * readVetset returns.
     */
    private Vetset vetset;
    private int id;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadVetsetListener extends DataTaskListener {

        void readVetsetSuccess(Vetset vetset);
    }

    /**
     * Creates a task that will read a vetset remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param id The id of the {@link Vetset} to read.
     */
    public ReadVetsetTask(
            String login,
            String password,
            Context context,
            ReadVetsetListener listener,
            int id) {

        super(login,
                password,
                context,
                VetsetDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.id = id;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected void populateLocalResourcesBeforeExecution() {

        // Prefetch the local vetset.
        vetset = (Vetset) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {

        return vetset;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server vetset
        RetrofitError error = null;
        // readVetset is sent with the id only, without credentials().
        VetsetWebservice vetsetService = buildRestAdapter().create(VetsetWebservice.class);
        try {

            // Update the current in memory vetset
            vetset = vetsetService.readVetset(id);

        } catch (RetrofitError retrofitError) {
            // The assignment never ran, so vetset keeps the local copy.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the vetset load errors to the listener
        ReadVetsetListener listener = this.listener.get();
        if (listener != null) {
            // The HTTP error reaches the listener only when nothing was cached. A cached vetset is
            // delivered as a success instead.
            if (vetset == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readVetsetSuccess(vetset);
            }
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the vetset load result to the listener
        ReadVetsetListener listener = this.listener.get();
        if (listener != null) {
            // Same fallback for connection failures: the flag is true, status 0 and reason null.
            if (vetset == null) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readVetsetSuccess(vetset);
            }
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the vetset load success to the listener
        ReadVetsetListener listener = this.listener.get();
        if (listener != null) {
            // Here vetset is whatever readVetset returned.
            listener.readVetsetSuccess(vetset);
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
