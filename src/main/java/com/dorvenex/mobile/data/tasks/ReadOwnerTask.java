/*
 * Reads the signed-in owner's profile, keyed by the login and password rather than by an id. The
 * cached owner is found in the owner database by those credentials, the webservice call replaces
 * it on success, and the result goes to a weakly held listener. Before the base update after a
 * success, the owner's password is set from user preferences. An error with a cached owner still
 * yields readOwnerSuccess, and a successful call that leaves no owner is reported as an
 * authentication error.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.OwnerWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class ReadOwnerTask extends ReadResourceTask
{
    public interface ReadOwnerListener extends DataTaskListener
    {
        public void readOwnerSuccess(Owner owner);
    }

    private WeakReference<ReadOwnerListener> listener;
    private Owner owner;

    public ReadOwnerTask(String login, String password, Context context,
                         ReadOwnerListener listener)
    {
        super(login, password, context, OwnerDatabase.getInstance(context), listener);

        this.listener = new WeakReference<ReadOwnerListener>(listener);
    }

    public ReadOwnerTask(String login, String password, Context context,
                         ReadOwnerListener listener, int id)
    {
        this(login, password, context, listener);
    }

    @Override
    protected void populateLocalResourcesBeforeExecution() {
        // Looks the owner up by login and password. The result is null when no stored owner
        // matches, and the error handlers later test for that.
        owner = (Owner) OwnerDatabase.getInstance(context).getResource(login, password);
    }

    @Override
    protected Resource getManagedResource() {
        return owner;
    }

    @Override
    protected void updateResourcesAfterSuccess(DataTask.DataStrategy strategy) {
        if (owner != null) {
            // Set before super.updateResourcesAfterSuccess, so the base step sees the password
            // from preferences rather than whatever the server copy carried.
            owner.password = UserPrefUtils.getPassword(context);
        }

        super.updateResourcesAfterSuccess(strategy);
    }

    @Override
    protected RetrofitError callWebservice()
    {
        RetrofitError retrofitError = null;
        OwnerWebservice webservice = buildRestAdapter().create(OwnerWebservice.class);

        try {
            // Sends only credentials(). A throwing call skips the assignment and leaves the cached
            // owner in place.
            owner = webservice.readOwner(credentials());
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }
        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadOwnerListener listener = this.listener.get();
        if (listener != null) {
            // Without a cached owner the HTTP error is reported; with one, the stored owner is
            // delivered as a success.
            if (owner == null) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                listener.readOwnerSuccess(owner);
            }
        }
    }

    @Override
    protected void onConnectionError() {
        ReadOwnerListener listener = this.listener.get();
        if (listener != null) {
            if (owner == null) {
                listener.webserviceError(this, true, 0, null);
            } else {
                listener.readOwnerSuccess(owner);
            }
        }
    }

    @Override
    protected void onSuccess() {
        ReadOwnerListener listener = this.listener.get();
        if (listener != null) {
            if (owner == null) {
                // The call succeeded but produced no owner, so this is reported as a failed
                // authentication instead of a success with null.
                listener.authenticationError(this);
            } else {
                listener.readOwnerSuccess(owner);
            }
        }
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
