/*
 * Deletes one weight measure through the REST service and reports the outcome to a listener. The
 * constructor binds the task to the weight measure database and keeps the measure to delete. The
 * base delete task gets that measure back from getManagedResource and runs the remote call through
 * callWebserviceDelegate, which returns the caught RetrofitError or null. Listener callbacks go
 * through a weak reference and are skipped once the listener is collected.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.WeightmeasureWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.DeleteResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

public class DeleteWeightmeasureTask extends DeleteResourceTask
{

    public interface DeleteWeightmeasureListener extends DataTaskListener
    {
        public void deleteWeightmeasureSuccess();
    }

    /**
     * Weak, so this task's own reference never keeps the listener alive. Each callback reads it
     * once and does nothing if it has been collected.
     */
    private WeakReference<DeleteWeightmeasureListener> listener;
    private Weightmeasure weightmeasure;

    public DeleteWeightmeasureTask(String login, String password, Context context, DeleteWeightmeasureListener listener,
                                     Weightmeasure weightmeasure)
    {
        super(login, password, context, WeightmeasureDatabase.getInstance(context), listener);

        this.listener = new WeakReference<DeleteWeightmeasureListener>(listener);
        this.weightmeasure = weightmeasure;
    }

    @Override
    protected Resource getManagedResource()
    {
        return weightmeasure;
    }

    @Override
    protected RetrofitError callWebserviceDelegate()
    {
        RetrofitError retrofitError = null;
        WeightmeasureWebservice webservice = buildRestAdapter().create(WeightmeasureWebservice.class);

        try {
            // The measure is replaced by whatever the delete call returns. When the call throws,
            // the assignment is skipped and the original object, with its id, stays in place.
            weightmeasure = webservice.deleteWeightmeasure(credentials(), weightmeasure.id);
        }
        catch (RetrofitError re) {
            retrofitError = re;
        }

        // Null means the call went through; a failure is handed back as a value rather than
        // thrown.
        return retrofitError;
    }

    @Override
    protected void onConnectionError()
    {
        DeleteWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            listener.deleteWeightmeasureSuccess();
        }
    }

    @Override
    protected void onSuccess()
    {
        DeleteWeightmeasureListener listener = this.listener.get();
        if (listener != null) {
            listener.deleteWeightmeasureSuccess();
        }

    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }

}
