package com.dorvenex.mobile.data.tasks;

import android.content.Context;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.OwnerWebservice;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.UpdateResourceTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Data task to update an {@link Owner}, its password included.
 */
public class UpdateOwnerTask extends UpdateResourceTask {

    private WeakReference<UpdateOwnerListener> listener;
    /**
     * The caller's object, replaced by the server's reply once the update succeeds.
     */
    private Owner owner;
    /**
     * The SHA-1 of the password to set; the current one when it does not change.
     */
    private String newPassword;

    /**
     * Callback interface that clients should implement in order to be notified
     * about a successful result.
     */
    public interface UpdateOwnerListener extends DataTaskListener {

        void updateOwnerSuccess(Owner owner);
    }

    public UpdateOwnerTask(
            String login,
            String password,
            Context context,
            UpdateOwnerListener listener,
            Owner owner,
            String newPassword) {

        super(login,
                password,
                context,
                OwnerDatabase.getInstance(context),
                listener);

        this.listener = new WeakReference<>(listener);
        this.owner = owner;
        this.newPassword = newPassword;
    }

    /**
     * Used by the synchronization: the stored owner keeps its own password.
     */
    public UpdateOwnerTask(
            String login,
            String password,
            Context context,
            UpdateOwnerListener listener,
            Owner owner) {

        this(login, password, context, listener, owner, owner.password);
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected Resource getManagedResource() {
        return owner;
    }

    @Override
    protected RetrofitError callWebserviceDelegate() {

        RetrofitError error = null;
        OwnerWebservice ownerService = buildRestAdapter().create(OwnerWebservice.class);
        try {

            owner = ownerService.updateOwner(
                    credentials(),
                    owner.id,
                    owner.email,
                    newPassword,
                    owner.account_type,
                    owner.social_id,
                    owner.full_name,
                    owner.address,
                    owner.zip_code,
                    owner.city,
                    owner.country,
                    owner.phone_number);
            // The reply has no password; the stored owner is found by email and password
            owner.password = newPassword;

        } catch (RetrofitError retrofitError) {
            error = retrofitError;
        }
        return error;
    }

    @Override
    protected void onConnectionError() {

        // As for the other updates, a connection failure is reported as a success
        UpdateOwnerListener listener = this.listener.get();
        if (listener != null) {
            listener.updateOwnerSuccess(owner);
        }
    }

    @Override
    protected void onSuccess() {

        UpdateOwnerListener listener = this.listener.get();
        if (listener != null) {
            listener.updateOwnerSuccess(owner);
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
}
