/*
 * Base for single-resource reads. Before the call the resource is marked to-read, which markAs
 * ignores if a local change is pending. After success it is marked up to date only if its stored
 * row still has no pending create, update or delete, so a local edit made meanwhile keeps its
 * status.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.content.Context;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public abstract class ReadResourceTask extends DataTask {

    public ReadResourceTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        super(login, password, c, db, listener);
    }

    @Override
    protected final void updateResourcesBeforeExecution(DataStrategy strategy) {
        markAsRead(getManagedResource());
    }

    @Override
    protected void updateResourcesAfterSuccess(DataStrategy strategy) {
        Resource resource = getManagedResource();
        if (isConsistentSyncstatus(resource)) {
            markAsUpToDate(resource);
        }
    }

    /**
     * Reads the status from the database, not the object. A null resource gives false. Any status
     * outside the three pending ones, including -1 for an unknown id, gives true.
     */
    private boolean isConsistentSyncstatus(Resource resource) {
        boolean ret = false;
        if (resource != null) {
            int currentStatus = getDatabase().getSyncstatus(resource.id);
            switch (currentStatus) {
                case Resource.SYNCSTATUS__TO_CREATE: // created
                case Resource.SYNCSTATUS__TO_DELETE: // deleted
                case Resource.SYNCSTATUS__TO_UPDATE: // updated
                    break;
                default:
                    ret = true;
            }
        }
        return ret;
    }
}
