/*
 * Asks the server to send a new password to an email address, in the given locale. It extends the
 * generic data task but manages no resource: the local update and population hooks are empty and
 * getManagedResource returns null, so the only work is the remote lostPassword call. Outcomes go
 * to a weakly held listener. Success passes the email back, while connection and HTTP failures go
 * to webserviceError.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.OwnerWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class OwnerLostPasswordTask extends DataTask
{

    public interface OwnerLostPasswordListener extends DataTaskListener
    {
        public void newPasswordSent(String email);
    }

    private WeakReference<OwnerLostPasswordListener> listener;

    private String email;
    private String locale;

    public OwnerLostPasswordTask(String login, String password, Context context, OwnerLostPasswordListener listener,
                                 String email, String locale)
    {
        super(login, password, context, OwnerDatabase.getInstance(context), listener);

        this.listener = new WeakReference<OwnerLostPasswordListener>(listener);
        this.email = email;
        this.locale = locale;
    }

    @Override
    protected void onConnectionError()
    {
        OwnerLostPasswordListener listener = this.listener.get();
        if (listener != null) {
            // True marks a connection failure. With no HTTP response there is no status, so 0 and
            // a null reason are sent.
            listener.webserviceError(this, true, 0, null);
        }
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        OwnerLostPasswordListener listener = this.listener.get();
        if (listener != null) {
            // False marks an HTTP failure, and the server's status and reason are forwarded
            // unchanged.
            listener.webserviceError(this, false, statusCode, reason);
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

    @Override
    protected void updateResourcesBeforeExecution(DataStrategy strategy) {
    }

    @Override
    protected void populateLocalResourcesBeforeExecution()
    {
    }

    @Override
    protected RetrofitError callWebservice()
    {
        RetrofitError retrofitError = null;
        OwnerWebservice webservice = buildRestAdapter().create(OwnerWebservice.class);

        try {
            // Only email and locale are sent, not credentials(), and the return value is ignored.
            // Success is judged only by the absence of a RetrofitError.
            webservice.lostPassword(email, locale);
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }

        return retrofitError;
    }

    @Override
    protected void updateResourcesAfterSuccess(DataStrategy strategy) {
    }

    @Override
    protected void onSuccess()
    {
        OwnerLostPasswordListener listener = this.listener.get();
        if (listener != null) {
            // Passes back the same email that was given to the constructor.
            listener.newPasswordSent(email);
        }
    }

    @Override
    protected Resource getManagedResource() {
        return null;
    }

}
