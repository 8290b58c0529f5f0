/*
 * Base for tasks that create a resource. Before the call it stores the managed resource marked as
 * to-create and keeps the value the store returns. The subclass delegate sends the request only
 * when the resource reports itself synchronizable. On success the row stored under that value is
 * deleted, the resource is saved again as up to date, and live views and linked tables are moved
 * from the old id to the resource's current id.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.content.Context;
import android.util.Log;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

import java.io.IOException;

import retrofit.RetrofitError;

public abstract class CreateResourceTask extends DataTask {

    /**
     * Value returned by markAsCreate before the call; after success it serves as the previous id
     * when deleting the local row and re-pointing references.
     */
    protected int clientId;

    public CreateResourceTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        super(login, password, c, db, listener);
    }

    @Override
    protected final void populateLocalResourcesBeforeExecution() {
        // do nothing is ok
    }

    @Override
    protected void updateResourcesBeforeExecution(DataStrategy strategy) {
        clientId = markAsCreate(getManagedResource());
    }

    @Override
    protected final RetrofitError callWebservice() {
        RetrofitError e;
        // No request is sent for an unsynchronizable resource. A synthetic network error takes its
        // place, so onPostExecute follows the network-error path: onConnectionError, or
        // webserviceError with noNetwork true under NETWORK_REQUIRED.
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
    protected void updateResourcesAfterSuccess(DataTask.DataStrategy strategy) {
        Resource res = getManagedResource();
        // The row under clientId is removed first and the resource is then written again with its
        // current id and up-to-date status.
        delete(clientId);
        markAsUpToDate(res);

        // update living resources & depending resources
        getDatabase().notifyLivingResources(clientId, "id", res.id);
        updateDependingResources(clientId, res.id);
    }

    /**
     * Columns and databases are paired by index: column i of this table's links is rewritten in
     * database i. The column array must be at least as long as the database array, and a null
     * column array means no table links here.
     */
    private void updateDependingResources(int previousId, int newId){
        String[] dbColumns = getDatabase().getLinkedDatabaseColumns();
        if(dbColumns == null) return;

        Database[] databases = getDatabase().getLinkedDatabases(context);
        for (int i = 0; i < databases.length; i++) {
            databases[i].updateColumn(dbColumns[i], previousId, newId);
        }
    }

    @Override
    protected void onHttpError(int code, String reason) {
        // The weak reference may already be cleared; noNetwork is false because this is an HTTP
        // status, not a connectivity failure.
        DataTaskListener l = listener.get();
        if (l != null) {
            l.webserviceError(this, false, code, reason);
        }
    }
}
