package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.listeners.ProviderListener;
import com.zalveza.tkmbusiness.datatasks.DataTask;

public class PetDAO extends DAO {

    public PetDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Get the pets of the Main Owner from the local database.
     * @param daoListener
     * @param ownerId
     */
    public void readPetsLocally(DAOListener daoListener, int ownerId) {

        ProviderListener readerListener = buildReaderListener(daoListener);
        saveProviderListener(readerListener);

        PetProvider.read(ctx, readerListener, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, ownerId);
    }

    /**
     * Get the pets of the Main Owner from the server.
     * @param daoListener
     * @param ownerId
     */
    public void readPetsOnNetwork(DAOListener daoListener, int ownerId) {

        ProviderListener readerListener = buildReaderListener(daoListener);
        saveProviderListener(readerListener);

        PetProvider.read(ctx, readerListener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, ownerId);
    }

    /**
     * Build the reader listener on pets.
     * @param daoListener
     * @return provider listener.
     */
    private ProviderListener buildReaderListener(final DAOListener daoListener) {

        return new ProviderListener() {

            @Override
            public void onSuccess(Object object) {
                removeProviderListener(this);
                daoListener.onSuccess(object);
            }

            @Override
            public void onError() {
                removeProviderListener(this);
                daoListener.onError();
            }

            @Override
            public void onEnded() {
                daoListener.onEnded();
            }
        };
    }
}
