package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.WeightmeasureWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a {@link Weightmeasure}.
 */
public class ReadWeightmeasureTask extends ReadResourceTask {

    /**
     * Held weakly; callbacks do nothing once the listener is collected.
     */
    private WeakReference<ReadWeightmeasureListener> listener;
    /**
     * Starts as the locally cached weightmeasure, possibly null, and is replaced by the server
     * copy when the read returns.
     */
    private Weightmeasure weightmeasure;
    private int id;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadWeightmeasureListener extends DataTaskListener {

        void readWeightmeasureSuccess(Weightmeasure weightmeasure);
    }

    /**
     * Creates a task that will read a weightmeasure remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param id The id of the {@link Weightmeasure} to read.
     */
    public ReadWeightmeasureTask(
            String login,
            String password,
            Context context,
            ReadWeightmeasureListener listener,
            int id) {

        super(login,
                password,
                context,
                WeightmeasureDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.id = id;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected void populateLocalResourcesBeforeExecution() {

        // Prefetch the local weightmeasure.
        weightmeasure = (Weightmeasure) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {

        return weightmeasure;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server weightmeasure
        RetrofitError error = null;
        // Unlike the vet reads, this request carries credentials().
        WeightmeasureWebservice weightmeasureService =
                buildRestAdapter().create(WeightmeasureWebservice.class);
        try {

            // Update the current in memory weightmeasure
            weightmeasure = weightmeasureService.readWeightmeasure(credentials(), id);

        } catch (RetrofitError retrofitError) {
            // The assignment never ran, so weightmeasure keeps the local copy.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the weightmeasure load errors to the listener
        ReadWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            // A null value means nothing was cached, and only then is the HTTP error passed on.
            // Otherwise the cached weightmeasure is delivered as a success.
            if (weightmeasure == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readWeightmeasureSuccess(weightmeasure);
            }
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the weightmeasure load result to the listener
        ReadWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            // Same fallback for connection failures, with the flag true, status 0 and a null
            // reason.
            if (weightmeasure == null) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readWeightmeasureSuccess(weightmeasure);
            }
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the weightmeasure load success to the listener
        ReadWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            // Here weightmeasure is the object returned by readWeightmeasure.
            listener.readWeightmeasureSuccess(weightmeasure);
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
