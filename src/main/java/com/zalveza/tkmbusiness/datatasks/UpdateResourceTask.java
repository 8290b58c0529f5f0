/*
 * Base for update tasks. The managed resource is marked to-update before the call; markAs ignores
 * this if a create or delete is pending. The delegate sends the request only when the resource is
 * synchronizable; otherwise a synthetic network error is returned. After success the resource is
 * saved as up to date.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.content.Context;
import android.util.Log;

import com.zalveza.tkmbusiness.databases.Database;

import java.io.IOException;

import retrofit.RetrofitError;

public abstract class UpdateResourceTask extends DataTask {

    public UpdateResourceTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        super(login, password, c, db, listener);
    }

    @Override
    protected final void populateLocalResourcesBeforeExecution() {
        // do nothing is ok
    }

    @Override
    protected final void updateResourcesBeforeExecution(DataStrategy strategy) {
        markAsUpdate(getManagedResource());
    }

    @Override
    protected void updateResourcesAfterSuccess(DataStrategy strategy) {
        markAsUpToDate(getManagedResource());
    }

    @Override
    protected final RetrofitError callWebservice() {
        RetrofitError e;
        // The synthetic error sends onPostExecute down the network-error path instead of issuing a
        // request.
        if(!getManagedResource().isSynchronizable()){
            Log.d(DataTask.class.getSimpleName(), this + " => do not synchronize to avoid BAD REQUEST: " + getManagedResource());
            e = RetrofitError.networkError(null, new IOException("ManagedResource NOT synchronizable"));
        }else{
            e = callWebserviceDelegate();
        }
        return e;
    }

    protected abstract RetrofitError callWebserviceDelegate();

    @Override
    protected void onHttpError(int code, String reason) {
        // noNetwork is false because an HTTP status came back; a cleared listener is skipped.
        DataTaskListener l = listener.get();
        if (l != null) {
            l.webserviceError(this, false, code, reason);
        }
    }

}
