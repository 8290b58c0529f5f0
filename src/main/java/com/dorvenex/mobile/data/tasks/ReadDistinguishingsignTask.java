/*
 * Reads one distinguishing sign by id, preferring the server copy but falling back to the cached
 * one. The local copy is loaded from the distinguishing sign database into the shared field, and
 * the webservice call overwrites it only when it succeeds. The error callbacks then deliver
 * whatever the field holds. So a caller gets readDistinguishingsignSuccess with the stored data
 * when the sign was cached, and webserviceError only when no sign is available at all.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.DistinguishingsignWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class ReadDistinguishingsignTask extends ReadResourceTask
{

    public interface ReadDistinguishingsignListener extends DataTaskListener
    {
        public void readDistinguishingsignSuccess(Distinguishingsign distinguishingsign);
    }

    private WeakReference<ReadDistinguishingsignListener> listener;
    private Distinguishingsign distinguishingsign;
    /**
     * Serves as the id for both the local lookup and the server request.
     */
    private int              id;

    public ReadDistinguishingsignTask(String login, String password, Context context, ReadDistinguishingsignListener listener, int id)
    {
        super(login, password, context, DistinguishingsignDatabase.getInstance(context), listener);
        this.listener = new WeakReference<ReadDistinguishingsignListener>(listener);
        this.id = id;
    }

    @Override
    protected void populateLocalResourcesBeforeExecution() {
        // Loads the cached copy, which may be null when the sign was never stored; the error
        // handlers later branch on that null.
        distinguishingsign = (Distinguishingsign) getResource(id);
    }

    @Override
    protected Resource getManagedResource() {
        return distinguishingsign;
    }

    @Override
    protected RetrofitError callWebservice() {
        RetrofitError retrofitError = null;
        DistinguishingsignWebservice webservice = buildRestAdapter().create(DistinguishingsignWebservice.class);
        try {
            // A throwing call skips this assignment, so the field keeps the cached copy read
            // during population.
            distinguishingsign = webservice.readDistinguishingsign(credentials(), id);
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }

        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadDistinguishingsignListener listener = this.listener.get();
        if (listener != null) {
            // Null means neither the cache nor the server gave a sign, so the error is reported.
            // Otherwise the cached sign is delivered as a success despite the HTTP failure.
            if (distinguishingsign == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readDistinguishingsignSuccess(distinguishingsign);
            }
        }
    }

    @Override
    protected void onConnectionError() {
        ReadDistinguishingsignListener listener = this.listener.get();
        if (listener != null) {
            if (distinguishingsign == null) {
                // Same fallback as for HTTP errors, but flagged as a connection failure with no
                // status or reason.
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readDistinguishingsignSuccess(distinguishingsign);
            }
        }
    }

    @Override
    protected void onSuccess() {
        ReadDistinguishingsignListener listener = this.listener.get();
        if (listener != null) {
            listener.readDistinguishingsignSuccess(distinguishingsign);
        }
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
