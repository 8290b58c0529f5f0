/*
 * Base for list reads. The subclass provides the resource list. Before the call each item is
 * marked to-read, subject to markAs transition rules. After success the stored statuses of all ids
 * are fetched in one query, and only items with no pending create, update or delete are marked up
 * to date. mergeLocalWithServerResources combines a local list and a server list by id, so that
 * pending local deletions and updates win over server data.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReadResourcesTask extends DataTask {

    public ReadResourcesTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        super(login, password, c, db, listener);
    }

    @Override
    protected final void updateResourcesBeforeExecution(DataStrategy strategy) {
        markAsRead(getManagedResources());
    }

    @Override
    protected final void updateResourcesAfterSuccess(DataStrategy strategy) {
        // A null or empty list skips the lookup and writes nothing.
        List<? extends Resource> resources = getManagedResources();
        if (resources != null && !resources.isEmpty()) {
            List<Integer> ids = new ArrayList<Integer>();
            for (Resource resource : resources) {
                ids.add(resource.id);
            }
            List<Resource> dbResources = getDatabase().getSyncstatuses(ids);

            List<Resource> upToDateResources = new ArrayList<Resource>();
            for (Resource resource : resources) {
                if (isConsistentSyncstatus(resource, dbResources)) {
                    upToDateResources.add(resource);
                }
            }
            markAsUpToDate(upToDateResources);
        }
    }

    /**
     * A resource missing from the fetched statuses counts as consistent and is marked up to date;
     * a null resource never is.
     */
    private boolean isConsistentSyncstatus(Resource resource, List<Resource> databaseResources) {
        boolean ret = false;
        if (resource != null) {
            Resource dbRes = getResourceForId(resource.id, databaseResources);
            if (dbRes != null) {
                switch (dbRes.syncstatus) {
                    case Resource.SYNCSTATUS__TO_CREATE: // created
                    case Resource.SYNCSTATUS__TO_DELETE: // deleted
                    case Resource.SYNCSTATUS__TO_UPDATE: // updated
                        break;
                    default:
                        ret = true;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Linear search, so checking n resources against m rows costs n times m comparisons; the first
     * match wins.
     */
    private Resource getResourceForId(int id, List<Resource> databaseResources) {
        Resource ret = null;
        for (Resource res : databaseResources) {
            if (id == res.id) {
                ret = res;
                break;
            }
        }
        return ret;
    }

    /**
     * Null, so single-resource steps such as onResourceDeleted and toString see no resource for
     * list tasks.
     */
    @Override
    protected Resource getManagedResource() {
        // single instance useless
        return null;
    }

    protected abstract List<? extends Resource> getManagedResources();

    @SuppressLint("UseSparseArrays")
    protected List<Resource> mergeLocalWithServerResources(List<? extends Resource> localResources, List<? extends Resource> serverResources) {
        Database db = getDatabase();
        Map<Integer, Resource> resourcesById = new HashMap<Integer, Resource>();

        // fill list with local resources first
        if (localResources != null)
            for (Resource res : localResources) {
                resourcesById.put(res.id, res);
            }

        // 2nd: merge server resources according to local sync status
        for (Resource res : serverResources) {
            // -1 is read as an id not present in the database.
            int syncstatus = db.getSyncstatus(res.id);
            switch (syncstatus) {
                case -1:
                    // new resource
                    resourcesById.put(res.id, res);
                    break;
                case Resource.SYNCSTATUS__UP_TO_DATE:  // up to date
                case Resource.SYNCSTATUS__TO_READ: // ahead of server
                    // overwrite
                    resourcesById.put(res.id, res);
                    break;
                // Removed even when it came from the local list, so a pending deletion hides the
                // server copy.
                case Resource.SYNCSTATUS__TO_DELETE: // deleted
                    resourcesById.remove(res.id);
                    break;
                // The local entry stays; if there was none, the id is left out.
                case Resource.SYNCSTATUS__TO_UPDATE: // updated
                    // keep local version
                    break;
                // The server version replaces the local one for a to-create id.
                case Resource.SYNCSTATUS__TO_CREATE: // created
                    resourcesById.put(res.id, res);
                    break;
                default:
                    // Any other status throws, ending the task.
                    throw new Error("unimplemented");
            }
        }


        // Built from a HashMap, so the order is not the input order.
        return new ArrayList<Resource>(resourcesById.values());
    }

}
