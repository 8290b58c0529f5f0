package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.VetsetDatabase;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.Page;
import com.dorvenex.mobile.data.webservices.VetsetWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourcesTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to read a set of {@link Vetset}.
 */
public class ReadVetsetsTask extends ReadResourcesTask {

    /**
     * Held weakly; every callback is skipped once the listener is gone.
     */
    private WeakReference<ReadVetsetsListener> listener;
    /**
     * The server page. Its result supplies vetsets, and the whole page is also handed to the
     * listener alongside them.
     */
    private Page page;
    /**
     * A new list is built on every successful call; it stays null before the first one.
     */
    private List<Vetset> vetsets;
    /**
     * The five query values are passed unchanged to readVetsets, with no range checks here.
     */
    private int pageNumber;
    private int pageSize;
    /**
     * A float keeps about seven significant digits, so a coordinate such as 45.12345 keeps roughly
     * five decimals.
     */
    private float latitude;
    private float longitude;
    private int radius;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface ReadVetsetsListener extends DataTaskListener {

        void readVetsetsSuccess(List<Vetset> vetsets, Page page);
    }

    /**
     * Creates a task that will read vetsets remotely.
     *
     * @param login The login of the user accessing the web service.
     * @param password The password of the user accessing the web service.
     * @param context The current context.
     * @param listener The listener that will be notified about the result of the task.
     * @param pageNumber The number of page to fetch.
     * @param pageSize The number of entries in each page.
     * @param latitude The latitude of the current location.
     * @param longitude The longitude of the current location.
     * @param radius The radius around the current location to look for vetsets.
     */
    public ReadVetsetsTask(
            String login,
            String password,
            Context context,
            ReadVetsetsListener listener,
            int pageNumber,
            int pageSize,
            float latitude,
            float longitude,
            int radius) {

        super(login,
                password,
                context,
                VetsetDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected boolean isValidStrategy(DataTask.DataStrategy strategy) {
        // Vetsets are never read from the local database alone
        return strategy != DataTask.DataStrategy.LOCAL_ONLY;
    }

    /**
     * Nothing to prefetch: LOCAL_ONLY is rejected above, and vetsets come only from the server.
     */
    @Override
    protected void populateLocalResourcesBeforeExecution() {
    }

    @Override
    protected List<? extends Resource> getManagedResources() {
        return vetsets;
    }

    @Override
    protected RetrofitError callWebservice() {

        // Attempt to load the server vetsets
        RetrofitError error = null;
        VetsetWebservice clinicsService =
                buildRestAdapter().create(VetsetWebservice.class);
        try {

            // Update the current in memory vetsets
            page = clinicsService.readVetsets(pageNumber, pageSize, latitude, longitude, radius);
            // Each entry of page.result is cast to Vetset. A ClassCastException here is not
            // caught, since only RetrofitError is.
            vetsets = new ArrayList<>();
            for (Vetset vetset : page.result) {
                vetsets.add(vetset);
            }

        } catch (RetrofitError retrofitError) {
            // On failure page and vetsets keep their previous values, null on a first run.
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {

        // Delegate the vetset load errors to the listener
        ReadVetsetsListener listener = this.listener.get();
        if (listener != null) {
            // There is no local fallback, so every HTTP error reaches the listener.
            listener.webserviceError(this, false, statusCode, reason);
        }
    }

    @Override
    protected void onConnectionError() {

        // Delegate the vetset load errors to the listener
        ReadVetsetsListener listener = this.listener.get();
        if (listener != null) {
            // The flag true, status 0 and null reason mark a connection failure.
            listener.webserviceError(this, true, 0, null);
        }
    }

    @Override
    protected void onSuccess() {

        // Delegate the vetset load success to the listener
        ReadVetsetsListener listener = this.listener.get();
        if (listener != null) {
            // List and page come from the same response, so they always describe the same page.
            listener.readVetsetsSuccess(vetsets, page);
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
