/*
 * Reads the main owner from the local database only, adapting the provider's callbacks to a
 * DAOListener supplied by the caller. The wrapping listener is registered on the DAO before the
 * read starts and unregistered once it reports success or error.
 */
package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.listeners.ProviderListener;
import com.zalveza.tkmbusiness.datatasks.DataTask;

public class OwnerDAO extends DAO {

    public OwnerDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Get the Main Owner from the local database.
     * @param ownerDAOListener
     */
    public void readLocalOnly(DAOListener ownerDAOListener) {

        ProviderListener readerListener = new ProviderListener() {

            @Override
            public void onSuccess(Object object) {
                removeProviderListener(this);
                ownerDAOListener.onSuccess(object);
            }

            @Override
            public void onError() {
                removeProviderListener(this);
                ownerDAOListener.onError();
            }

            @Override
            public void onEnded() {
                // onEnded is forwarded without unregistering; removal happens only in onSuccess
                // and onError.
                ownerDAOListener.onEnded();
            }
        };
        saveProviderListener(readerListener);
        OwnerProvider.read(ctx, readerListener, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY);
    }
}
