/*
 * Loads all distinguishing signs of one pet, merging the locally stored list with the server's.
 * populateLocalResourcesBeforeExecution creates the shared list and fills it from the database.
 * callWebservice then replaces its contents with the merged result, and the callbacks hand that
 * same list to a weakly held listener. Because callWebservice and the handlers use the list
 * without a null check, the population step must run before them. When the server fails, a
 * non-empty local list is still delivered as a success.
 */
package com.dorvenex.mobile.data.tasks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.DistinguishingsignWebservice;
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

public class ReadDistinguishingsignsTask extends ReadResourcesTask
{

    public interface ReadDistinguishingsignsListener extends DataTaskListener
    {
        public void readDistinguishingsignsSuccess(List<Distinguishingsign> distinguishingsigns);
    }

    private WeakReference<ReadDistinguishingsignsListener> listener;
    private List<Distinguishingsign> distinguishingsigns;
    private int petId;

    public ReadDistinguishingsignsTask(String login, String password, Context context, ReadDistinguishingsignsListener listener, int petId)
    {
        super(login, password, context, DistinguishingsignDatabase.getInstance(context), listener);
        this.listener = new WeakReference<ReadDistinguishingsignsListener>(listener);
        this.petId = petId;
    }

    @Override
    protected void populateLocalResourcesBeforeExecution()
    {
        // A fresh list on each run, so a second population does not keep entries from a previous
        // one.
        distinguishingsigns = new ArrayList<Distinguishingsign>();
        Map<String, String> filters = new HashMap<String, String>();
        // The database filter key is the pet id as a decimal string, so pet 42 becomes "42".
        filters.put("pet", Integer.toString(petId));
        for (Resource resource : getDatabase().getResources(filters, Database.NO_PAGE, 0)) {
            distinguishingsigns.add((Distinguishingsign) resource);
        }
    }

    @Override
    protected List<? extends Resource> getManagedResources()
    {
        return distinguishingsigns;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected RetrofitError callWebservice()
    {
        RetrofitError retrofitError = null;
        DistinguishingsignWebservice webservice = buildRestAdapter().create(DistinguishingsignWebservice.class);
        try
        {
            // The server list is fetched first. If that call throws, neither the merge nor the
            // clear below runs, so the list keeps the local entries for the error handlers.
            List<Resource> merged = mergeLocalWithServerResources(distinguishingsigns,webservice.readDistinguishingsigns(credentials(), petId));
            // The list is cleared and refilled in place rather than reassigned, so anyone already
            // holding this list object, such as a caller of getManagedResources, sees the merged
            // contents.
            distinguishingsigns.clear();
            for (Resource resource : merged)
            {
                distinguishingsigns.add((Distinguishingsign)resource);
            }
        }
        catch (RetrofitError re)
        {
            retrofitError = re;
        }

        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadDistinguishingsignsListener listener = this.listener.get();
        if (listener != null)
        {
            // An empty list means there is nothing local or merged to show, so the HTTP error is
            // reported. Otherwise the list is delivered as a success.
            if (distinguishingsigns.isEmpty())
            {
                listener.webserviceError(this,
                        false,
                        statusCode,
                        reason);
            } else {
                listener.readDistinguishingsignsSuccess(distinguishingsigns);
            }
        }
    }

    @Override
    protected void onConnectionError()
    {
        ReadDistinguishingsignsListener listener = this.listener.get();
        if (listener != null)
        {
            if (distinguishingsigns.isEmpty())
            {
                // Same empty-list rule as for HTTP errors, but flagged as a connection failure
                // with status 0 and no reason.
                listener.webserviceError(this, true, 0, null);
            }
            else
            {
                listener.readDistinguishingsignsSuccess(distinguishingsigns);
            }
        }
    }

    @Override
    protected void onSuccess()
    {
        ReadDistinguishingsignsListener listener = this.listener.get();
        if (listener != null)
        {
            // Sorted by the signs' own natural order. Only this path sorts; the error fallbacks
            // deliver the list in the order it already has.
            Collections.sort(distinguishingsigns);
            listener.readDistinguishingsignsSuccess(distinguishingsigns);
        }
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
