package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.listeners.ProviderListener;
import com.zalveza.tkmbusiness.datatasks.DataTask;

public class WeightMeasureDAO extends DAO {

    public WeightMeasureDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Get the weight measurements of the corresponding pet from the local database.
     * @param weightMeasuresListener
     * @param petId
     */
    public void readWeightMeasureLocally(DAOListener weightMeasuresListener, int petId) {

        ProviderListener readerListener = buildWeightProviderListener(weightMeasuresListener);

        saveProviderListener(readerListener);

        WeightmeasureProvider.readByPetId(ctx, readerListener, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, petId);
    }

    /**
     * Get the weight measurements of the corresponding pet from the server.
     * @param weightMeasuresListener
     * @param petId
     */
    public void readWeightMeasureOnNetwork(DAOListener weightMeasuresListener, int petId) {

        ProviderListener readerListener = buildWeightProviderListener(weightMeasuresListener);

        saveProviderListener(readerListener);

        WeightmeasureProvider.readByPetId(ctx, readerListener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, petId);
    }

    /**
     * Build the reader listener on weight measurements.
     * @param weightMeasuresListener
     * @return provider listener.
     */
    private ProviderListener buildWeightProviderListener(final DAOListener weightMeasuresListener) {

        return new ProviderListener() {

            @Override
            public void onSuccess(Object object) {
                removeProviderListener(this);
                weightMeasuresListener.onSuccess(object);
            }

            @Override
            public void onError() {
                removeProviderListener(this);
                weightMeasuresListener.onError();
            }

            @Override
            public void onEnded() {
                weightMeasuresListener.onEnded();
            }
        };
    }
}
