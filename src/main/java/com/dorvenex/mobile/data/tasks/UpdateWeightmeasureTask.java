/*
 * Sends a weight measure update as a form-encoded PUT through WeightmeasureWebservice and reports
 * the result to an UpdateWeightmeasureListener. The measure given at construction is replaced by
 * the server's reply only when the call does not throw. Both onSuccess and onConnectionError pass
 * on the measure held at that moment, so a connection failure delivers the caller's unchanged
 * object. Each request carries Configuration.CUSTOM_HEADERS.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.WeightmeasureWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.UpdateResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to update a {@link Weightmeasure}.
 */
public class UpdateWeightmeasureTask extends UpdateResourceTask {

    /**
     * A weak reference, so a caller that has been collected simply gets no callback; each use
     * checks for null.
     */
    private WeakReference<UpdateWeightmeasureListener> listener;
    /**
     * The caller's object, replaced by the server's reply once the update succeeds.
     */
    private Weightmeasure weightmeasure;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface UpdateWeightmeasureListener extends DataTaskListener {

        void updateWeightmeasureSuccess(Weightmeasure weightmeasure);
    }

    public UpdateWeightmeasureTask(
            String login,
            String password,
            Context context,
            UpdateWeightmeasureListener listener,
            Weightmeasure weightmeasure) {

        // The base task is given the credentials and the weight measure database for this context.
        super(login,
                password,
                context,
                WeightmeasureDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.weightmeasure = weightmeasure;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected Resource getManagedResource() {
        // The current field, which becomes the server's reply once callWebserviceDelegate
        // succeeds.
        return weightmeasure;
    }

    @Override
    protected RetrofitError callWebserviceDelegate() {

        RetrofitError error = null;
        // Adapter and service proxy are built anew on every call.
        WeightmeasureWebservice weightmeasureService = buildRestAdapter().create(WeightmeasureWebservice.class);
        try {

            // Sends the id in the path with value, date and pet; the field is reassigned only if
            // no RetrofitError is thrown.
            weightmeasure = weightmeasureService.updateWeightmeasure(
                    credentials(),
                    weightmeasure.id,
                    weightmeasure.value,
                    weightmeasure.date,
                    weightmeasure.pet);

        } catch (RetrofitError retrofitError) {
            // Returned rather than rethrown; a null return means the update went through.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onConnectionError() {

        // As for the other updates, a connection failure is reported as a success
        UpdateWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            // No reply came, so this is still the measure the caller passed in.
            listener.updateWeightmeasureSuccess(weightmeasure);
        }
    }

    @Override
    protected void onSuccess() {

        UpdateWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            // After success this is the measure as the server returned it.
            listener.updateWeightmeasureSuccess(weightmeasure);
        }
    }

    @Override
    protected String getServerURL() {
        return "https://api.petcare.example/bloodhound";
    }

    @Override
    protected Map<String, String> getCustomHeaders() {
        // The same unmodifiable map every task sends.
        return Configuration.CUSTOM_HEADERS;
    }
}
