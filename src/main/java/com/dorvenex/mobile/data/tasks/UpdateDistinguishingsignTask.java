package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.DistinguishingsignWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.UpdateResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to update a {@link Distinguishingsign}.
 */
public class UpdateDistinguishingsignTask extends UpdateResourceTask {

    /**
     * Held weakly; callbacks do nothing once the listener has been collected.
     */
    private WeakReference<UpdateDistinguishingsignListener> listener;
    /**
     * Holds the caller's object until the update succeeds. It is then replaced by the server's
     * response, so listeners receive the server copy.
     */
    private Distinguishingsign distinguishingsign;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface UpdateDistinguishingsignListener extends DataTaskListener {

        void updateDistinguishingsignSuccess(Distinguishingsign distinguishingsign);
    }

    /**
     * Creates a task that will update a distinguishingsign remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param distinguishingsign The {@link Distinguishingsign} to update.
     */
    public UpdateDistinguishingsignTask(
            String login,
            String password,
            Context context,
            UpdateDistinguishingsignListener listener,
            Distinguishingsign distinguishingsign) {

        super(login,
                password,
                context,
                DistinguishingsignDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.distinguishingsign = distinguishingsign;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected Resource getManagedResource() {

        // Before a successful call this is the caller's object; afterwards it is the server's.
        return distinguishingsign;
    }

    @Override
    protected RetrofitError callWebserviceDelegate() {

        // Attempt to update the server distinguishingsign
        RetrofitError error = null;
        DistinguishingsignWebservice distinguishingsignService =
                buildRestAdapter().create(DistinguishingsignWebservice.class);
        // id, value and pet are read from the field before the request. A null distinguishingsign
        // throws NullPointerException here, which is not caught.
        try {

            // Update the distinguishingsign
            distinguishingsign = distinguishingsignService.updateDistinguishingsign(
                    credentials(),
                    distinguishingsign.id,
                    distinguishingsign.value,
                    distinguishingsign.pet);

        } catch (RetrofitError retrofitError) {
            // On failure the field keeps the caller's unchanged object.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onConnectionError() {

        // Delegate the distinguishingsign update success to the listener
        UpdateDistinguishingsignListener listener = this.listener.get();
        if (listener != null) {
            // A connection failure is reported through the success callback, with the caller's
            // unchanged object rather than a server copy.
            listener.updateDistinguishingsignSuccess(distinguishingsign);
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the distinguishingsign update success to the listener
        UpdateDistinguishingsignListener listener = this.listener.get();
        if (listener != null) {
            // After success this is the object returned by updateDistinguishingsign.
            listener.updateDistinguishingsignSuccess(distinguishingsign);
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
