package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.WeightmeasureWebservice;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourcesTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a set of {@link Weightmeasure}.
 */
public class ReadWeightmeasuresTask extends ReadResourcesTask {

    /**
     * Held weakly so the task does not keep the listener alive; results are dropped once it is
     * collected.
     */
    private WeakReference<ReadWeightmeasuresListener> listener;
    /**
     * Prefetched from the local database, then refilled in place with the merged list, so it is
     * never null during execution.
     */
    private List<Weightmeasure> weightmeasures;
    /**
     * Used both as the local "pet" filter and as the server query, so both sources describe the
     * same pet.
     */
    private int petId;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadWeightmeasuresListener extends DataTaskListener {

        void readWeightmeasuresSuccess(List<Weightmeasure> weightmeasures);
    }

    /**
     * Creates a task that will read all weightmeasures of a pet remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param petId The id of the {@link com.dorvenex.mobile.data.resources.Pet} for
     *                 which to read pet weightmeasures.
     */
    public ReadWeightmeasuresTask(
            String login,
            String password,
            Context context,
            ReadWeightmeasuresListener listener,
            int petId) {

        super(login,
                password,
                context,
                WeightmeasureDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.petId = petId;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected void populateLocalResourcesBeforeExecution() {

        // Prefetch the local weightmeasures.
        weightmeasures = new ArrayList<>();
        Map<String, String> filters = new HashMap<>();
        filters.put("pet", Integer.toString(petId));
        // Only rows for this pet are read, and each is cast to Weightmeasure, so the database must
        // hold nothing else.
        for (Resource weightmeasure : getDatabase().getResources(filters, Database.NO_PAGE, 0)) {
            weightmeasures.add((Weightmeasure)weightmeasure);
        }
    }

    @Override
    protected List<? extends Resource> getManagedResources() {
        return weightmeasures;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server weightmeasures
        RetrofitError error = null;
        WeightmeasureWebservice weightmeasuresService =
                buildRestAdapter().create(WeightmeasureWebservice.class);
        try {

            // Update the current in memory weightmeasures
            List<Resource> merged = mergeLocalWithServerResources(weightmeasures,
                    weightmeasuresService.readWeightmeasures(credentials(), petId));
            // Cleared only after the server read and the merge have both returned. A RetrofitError
            // leaves the local prefetch intact.
            weightmeasures.clear();
            for (Resource res : merged) {
                weightmeasures.add((Weightmeasure) res);
            }

        } catch (RetrofitError retrofitError) {
            // The failure is returned instead of thrown; weightmeasures still holds the local
            // rows.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the weightmeasure load errors to the listener
        ReadWeightmeasuresListener listener = this.listener.get();
        if (listener != null) {
            // The HTTP error reaches the listener only when the local prefetch was empty.
            // Otherwise the local rows are delivered as a success, unsorted.
            if (weightmeasures.isEmpty()) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readWeightmeasuresSuccess(weightmeasures);
            }
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the weightmeasure load result to the listener
        ReadWeightmeasuresListener listener = this.listener.get();
        if (listener != null) {
            // Same fallback for connection failures: the flag is true, status 0 and reason null.
            if (weightmeasures.isEmpty()) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readWeightmeasuresSuccess(weightmeasures);
            }
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the weightmeasure load success to the listener
        ReadWeightmeasuresListener listener = this.listener.get();
        if (listener != null) {
            // Sorts in place by Weightmeasure's natural order, and only on this path.
            Collections.sort(weightmeasures);
            listener.readWeightmeasuresSuccess(weightmeasures);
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
