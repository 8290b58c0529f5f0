/*
 * Base for delete tasks: marks the managed resource to-delete before the call and deletes its
 * local row after success. With a negative id no request is sent and null is returned, so the row
 * is deleted as if the call had succeeded.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.content.Context;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

import retrofit.RetrofitError;

public abstract class DeleteResourceTask extends DataTask {

    private int resourceId;

    public DeleteResourceTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        super(login, password, c, db, listener);
    }

    @Override
    protected final void populateLocalResourcesBeforeExecution() {
        // do nothing is ok
    }

    @Override
    protected final void updateResourcesBeforeExecution(DataStrategy strategy) {
        // The managed resource must not be null here. Its id is kept because
        // updateResourcesAfterSuccess deletes by that id after the status change.
        Resource res = getManagedResource();
        this.resourceId = res.id;
        markAsDelete(res);
    }

    @Override
    protected RetrofitError callWebservice() {
        // Example: id -3 skips the delegate and returns null; id 12 calls it.
        return resourceId >= 0 ? callWebserviceDelegate() : null;
    }

    protected abstract RetrofitError callWebserviceDelegate();

    @Override
    protected final void updateResourcesAfterSuccess(DataStrategy strategy) {
        delete(resourceId);
    }

    @Override
    protected void onHttpError(int code, String reason) {
        DataTaskListener l = listener.get();
        if (l != null) {
            l.webserviceError(this, false, code, reason);
        }
    }
}
