package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.providers.DistinguishingsignProvider;
import com.dorvenex.mobile.listeners.ProviderListener;
import com.zalveza.tkmbusiness.datatasks.DataTask;

public class DistinguishingSignDAO extends DAO {

    public DistinguishingSignDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Get the distinguishing signs for the corresponding pet from the local database.
     * @param daoListener
     * @param petId
     */
    public void readDistinguishingSignsLocally(DAOListener daoListener, int petId) {

        ProviderListener readerListener = buildReaderListener(daoListener);
        saveProviderListener(readerListener);

        DistinguishingsignProvider.readByPetId(ctx, readerListener, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, petId);
    }

    /**
     * Get the distinguishing signs for the corresponding pet from the server.
     * @param daoListener
     * @param petId
     */
    public void readDistinguishingSignsOnNetwork(DAOListener daoListener, int petId) {

        ProviderListener readerListener = buildReaderListener(daoListener);
        saveProviderListener(readerListener);

        DistinguishingsignProvider.readByPetId(ctx, readerListener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, petId);
    }

    /**
     * Build the reader listener on distinguishing signs.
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
