/*
 * Runs one data operation on a pool thread. Its local steps change sync statuses only through
 * markAs*, which enforce the allowed transitions before writing to the Database. The error (null
 * meaning success) is posted to the main looper. There onPostExecute tells the listener the task
 * ended, then routes the outcome by error kind and HTTP status to the subclass hooks or the
 * listener. It also builds the Retrofit adapter and Basic credentials that subclasses use for
 * their calls.
 */
package com.zalveza.tkmbusiness.datatasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;
import com.zalveza.tkmbusiness.utils.TaskInProgressUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Runnable to process data locally and/or on remote REST server.
 * <p/>
 * Any task has its own retrieval strategy (@see DataStrategy).
 * <p/>
 * This class defines the following organization for tasks :
 * executeSpecificTreatment
 * -> populateLocalResourcesBeforeExecution
 * -> updateResourcesBeforeExecution
 * -> callWebservice (network strategies only)
 * -> updateResourcesAfterSuccess
 * -> notifyListener
 */
public abstract class DataTask implements Runnable {

    /**
     * TaskManager.start sets the strategy before execution; run() calls the web service only for
     * the two network values.
     */
    public enum DataStrategy {
        /**
         * Marks the task with proper sync status & executes the task locally
         */
        LOCAL_ONLY,
        /**
         * First try to process this task using network, if failed, then report a connection error
         */
        NETWORK_FIRST,
        /**
         * This task needs network access to be processed
         */
        NETWORK_REQUIRED
    }

    private static final String TAG = DataTask.class.getSimpleName();
    public static final int READ_WRITE_TIMEOUT_IN_SECONDS = 70;
    public static final int CONNECT_TIMEOUT_IN_SECONDS = 30;
    protected Context context;
    private Database database;
    /**
     * Weak so a finished screen is not kept alive by a queued task; every callback checks get()
     * for null before use.
     */
    protected WeakReference<DataTaskListener> listener;
    protected String login, password;
    /**
     * When true, run() increments the in-progress counter on entry and decrements it just before
     * posting the result, both on the worker thread.
     */
    private boolean comeFromSynchronizer;
    private int priority;
    protected DataStrategy strategy;
    /**
     * Set only at the end of onPostExecute on the main thread, so it turns true after the listener
     * has been notified.
     */
    private boolean finished;

    /**
     * Bound to the main looper so onPostExecute and every listener callback run on the UI thread,
     * whichever pool thread ran run().
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            onPostExecute((RetrofitError) msg.obj);
        }
    };

    public DataTask(String login, String password, Context c, Database db, DataTaskListener listener) {
        // The application context is kept so that a task waiting in the queue does not hold on to
        // an Activity.
        this.context = c.getApplicationContext();
        this.database = db;
        this.listener = new WeakReference<DataTaskListener>(listener);
        this.login = login;
        this.password = password;
        this.comeFromSynchronizer = false;
        this.priority = Thread.NORM_PRIORITY;
        // Defaults only; TaskManager.start overwrites priority and strategy before execution.
        this.strategy = DataStrategy.NETWORK_FIRST;
        this.finished = false;
    }

    /**
     * Webservice specific treatments
     */
    protected void executeSpecificTreatment() {}

    /**
     * Populates the db with local resource(s).
     */
    protected abstract void populateLocalResourcesBeforeExecution();

    /**
     * Effectively does the REST call using the internal retrofit RestAdapter created from getServerURL() value.
     * Returns null in case of success, the error otherwise
     */
    protected abstract RetrofitError callWebservice();

    /**
     * Updates locally the data manipulated by this task after successful REST call
     */
    protected abstract void updateResourcesAfterSuccess(DataStrategy strategy);

    /**
     * Updates locally the data to be manipulated by this task before REST call
     */
    protected abstract void updateResourcesBeforeExecution(DataStrategy strategy);

    protected abstract Resource getManagedResource();

    protected abstract void onHttpError(int code, String reason);

    protected abstract void onConnectionError();

    /**
     * Sub class such as ReadResource, CreateResource, UpdateResource & DeleteResource
     * listener MUST be notified on success !
     */
    protected abstract void onSuccess();

    /**
     * Server URL
     */
    protected abstract String getServerURL();

    /**
     * Additional headers
     */
    protected abstract Map<String, String> getCustomHeaders();

    @Override
    public void run() {
        if (comeFromSynchronizer) {
            TaskInProgressUtils.getInstance(context).increment();
        }
        Log.v(TAG, this + " => Running");
        // Pool threads are reused, and each run sets the priority of the thread it lands on.
        Thread.currentThread().setPriority(priority);

        // Subclasses override isValidStrategy to refuse strategies they cannot serve; the check
        // fails before any database change.
        if (!isValidStrategy(strategy)) {
            throw new Error("Critical! Invalid strategy (" + strategy + ") for task " + this.getClass().getSimpleName());
        }

        // specific treatments (ex: login instance data)
        executeSpecificTreatment();

        // populate local database before calling REST ws
        populateLocalResourcesBeforeExecution();

        // Prepare DB for successful or failed requests
        updateResourcesBeforeExecution(strategy);

        RetrofitError error = null;
        switch (strategy) {
            case NETWORK_FIRST:
            case NETWORK_REQUIRED:
                // Null means success. Under LOCAL_ONLY the error stays null, so the local marking
                // alone is reported as success.
                error = callWebservice();
                if (error == null) {
                    // success ! update resources according to created, updated, deleted sync statuss
                    updateResourcesAfterSuccess(strategy);
                }
                break;
            case LOCAL_ONLY:
                // nothing to do more
                break;
            default:
        }
        if (comeFromSynchronizer) {
            TaskInProgressUtils.getInstance(context).decrement();
        }
        // msg.obj carries the error or null; the what value 0 is not read by handleMessage.
        handler.obtainMessage(0, error).sendToTarget();
    }

    /**
     * Called on a 404. It drops the local row of the managed resource, then tells the listener.
     * List tasks return null from getManagedResource, so for them only the listener hears of it.
     */
    private void onResourceDeleted() {
        Resource res = getManagedResource();
        // Inconsistent state with server ! delete from db (if exists)
        if (res != null) {
            delete(res.id);
        }
        //notify listeners
        DataTaskListener l = listener.get();
        if (l != null) {
            l.resourceDoesNotExist(this);
        }
    }

    protected void onAuthenticationError() {
        DataTaskListener l = listener.get();
        if (l != null) {
            l.authenticationError(this);
        }
    }

    ///////////////////////////////
    // Listener notifications
    ///////////////////////////////
    private final void onPostExecute(RetrofitError error) {
        int code;
        String reason;
        DataTaskListener l = listener.get();

        // notify end of task
        if (l != null) {
            // ended is sent before any outcome callback, successes included.
            l.ended(this);
        }


        if (error == null) {// Success !
            Log.d(null, "??? DATATASK call onSuccess = " + this + " & Listener = " + l);
            onSuccess();
        } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
            Log.i(TAG, this + " => Network error while calling " + error.getUrl());
            if (strategy == DataStrategy.NETWORK_REQUIRED) {
                if (l != null) {
                    l.webserviceError(this, true, 0, null);
                }
            } else {
                onConnectionError();
            }

        } else {
            Response response = error.getResponse();
            // An unexpected error carries no response: it goes on as code 0 with no reason.
            code = response == null ? 0 : response.getStatus();
            reason = response == null ? null : response.getReason();
            // Example: 401 goes to onAuthenticationError and 404 to onResourceDeleted. Anything
            // else, such as 500 or the 0 of a response-less error, goes to onHttpError.
            switch (code) {
                case 401:
                    Log.i(TAG, this + " => Authentication error while calling " + error.getUrl());
                    onAuthenticationError();
                    break;
                case 404:
                    Log.i(TAG, this + " => This resource does not exist on server");
                    onResourceDeleted();
                    break;
                default:
                    Log.i(TAG, this + " => Http error while calling " + error.getUrl() + ": " + code + ": " + reason);
                    onHttpError(code, reason);
            }
        }
        // Set on every path, including when no listener remains.
        finished = true;
    }

    /**
     * Each call builds a new OkHttp client with a 30 s connect timeout and 70 s read and write
     * timeouts, pointed at getServerURL().
     */
    protected final RestAdapter buildRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getServerURL());

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.setClient(new OkClient(client));

        // custom headers
        final Map<String, String> headers = getCustomHeaders();
        // getCustomHeaders must return a non-null map; an empty map means no interceptor is
        // installed.
        if (!headers.isEmpty()) {
            builder = builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            });
        }
        return builder.build();
    }

    /**
     * Basic authentication value: login and password joined by a colon and Base64-encoded without
     * line breaks, then prefixed with "Basic ".
     */
    protected final String credentials() {
        byte[] auth = (login + ":" + password).getBytes();
        return "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP);
    }

    protected final void delete(int id) {
        database.delete(id);
    }

    protected final Database getDatabase() {
        return database;
    }

    public void setDatabase(Database db) {
        database = db;
    }

    protected final Resource getResource(int id) {
        return database.getResource(id);
    }

    protected final List<Resource> getResources() {
        return database.getResources();
    }

    protected final List<Resource> getResources(int startIndex, int count) {
        return database.getResources(startIndex, count);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Base version accepts every strategy.
     */
    protected boolean isValidStrategy(DataStrategy strategy) {
        return true;
    }

    /////////////////////////////
    // Synch methods
    /////////////////////////////
    private void changeSyncStatus(Resource resource, int syncstatus) {
        // Transition rules: up-to-date, to-create and to-delete always overwrite. To-update is
        // ignored on a to-create or to-delete resource, and to-read applies only when no create,
        // update or delete is pending. Example: a TO_CREATE resource marked TO_UPDATE keeps
        // TO_CREATE.
        switch (syncstatus) {
            case Resource.SYNCSTATUS__UP_TO_DATE:  // up to date
            case Resource.SYNCSTATUS__TO_CREATE: // created
            case Resource.SYNCSTATUS__TO_DELETE: // deleted
                // always updates
                resource.syncstatus = syncstatus;
                break;
            case Resource.SYNCSTATUS__TO_UPDATE: // updated
                // Created resources cannot be updated !
                // Deleted resources cannot be updated !
                if (resource.syncstatus != Resource.SYNCSTATUS__TO_CREATE && resource.syncstatus != Resource.SYNCSTATUS__TO_DELETE) {
                    resource.syncstatus = syncstatus;
                }
                break;
            case Resource.SYNCSTATUS__TO_READ: // read, ahead of server
                // Deleted & Created & Updated resources cannot be marked as Ahead of Server !
                if (resource.syncstatus != Resource.SYNCSTATUS__TO_CREATE
                        && resource.syncstatus != Resource.SYNCSTATUS__TO_DELETE
                        && resource.syncstatus != Resource.SYNCSTATUS__TO_UPDATE
                        ) {
                    resource.syncstatus = syncstatus;
                }
                break;

            // An unknown status throws before anything is written.
            default:
                throw new Error("Critital! Unknown syncstatus " + syncstatus);
        }
    }

    /**
     * returns inserted/updated count
     */
    private int markAs(Resource resource, int syncstatus) {
        int count;
        // A null resource writes nothing and gives 0; otherwise the result is whatever
        // insertOrUpdate returns.
        if (resource == null) {
            count = 0;
        } else {
            changeSyncStatus(resource, syncstatus);
            count = database.insertOrUpdate(resource);
        }
        return count;
    }

    private void markAs(List<? extends Resource> listresource, int syncstatus) {
        // A null or empty list does nothing. Otherwise each status is changed in memory first,
        // then the whole list is written in one call.
        if (listresource != null && !listresource.isEmpty()) {
            for (Resource res : listresource) {
                changeSyncStatus(res, syncstatus);
            }
            database.insertOrUpdate(listresource);
        }
    }

    protected final int markAsCreate(Resource resource) {
        return markAs(resource, Resource.SYNCSTATUS__TO_CREATE);
    }

    protected final int markAsRead(Resource resource) {
        return markAs(resource, Resource.SYNCSTATUS__TO_READ);
    }

    protected final void markAsRead(List<? extends Resource> listresource) {
        markAs(listresource, Resource.SYNCSTATUS__TO_READ);
    }

    protected final int markAsUpdate(Resource resource) {
        return markAs(resource, Resource.SYNCSTATUS__TO_UPDATE);
    }

    protected final int markAsDelete(Resource resource) {
        return markAs(resource, Resource.SYNCSTATUS__TO_DELETE);
    }

    protected final int markAsUpToDate(Resource resource) {
        return markAs(resource, Resource.SYNCSTATUS__UP_TO_DATE);
    }

    protected final void markAsUpToDate(List<? extends Resource> listresource) {
        markAs(listresource, Resource.SYNCSTATUS__UP_TO_DATE);
    }


    //////////////////
    // Setters
    //////////////////
    public final void setListener(DataTaskListener listener) {
        this.listener = new WeakReference<DataTaskListener>(listener);
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setStrategy(DataStrategy strategy) {
        this.strategy = strategy;
    }

    public DataStrategy getStrategy() {
        return strategy;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder(this.getClass().getSimpleName());
        b.append(" [");
        // NORM_PRIORITY has no break but falls into the empty default, so the output is the same.
        // Example: priority 5 with NETWORK_FIRST gives "Name [NORMAL
        // PRIORITY,NETWORK_FIRST,resource]", and other priorities leave the first field empty.
        switch (priority) {
            case Thread.MAX_PRIORITY:
                b.append("MAX PRIORITY");
                break;
            case Thread.MIN_PRIORITY:
                b.append("MIN PRIORITY");
                break;
            case Thread.NORM_PRIORITY:
                b.append("NORMAL PRIORITY");
            default:;
        }
        b.append(",");
        b.append(strategy);
        b.append(",");
        // Calls the subclass's getManagedResource, and run and onPostExecute log this string.
        b.append(getManagedResource());
        b.append("]");
        return b.toString();
    }

    /**
     * Read by run(); TaskManager.start sets it before handing the task to the pool.
     */
    public void setComeFromSynchronizer(boolean fromSynchronizer) {
        this.comeFromSynchronizer = fromSynchronizer;
    }
}
