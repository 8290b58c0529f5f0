/*
 * Base class for the DAOs. It holds a context and a synchronized list of provider listeners, which
 * subclasses add before a provider call and remove when it reports its result.
 */
package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.listeners.ProviderListener;

import java.util.ArrayList;
import java.util.List;

public class DAO {

    protected Context ctx;
    /**
     * Keeps each in-flight listener referenced until it reports success or error.
     */
    private List<ProviderListener> providerListeners;

    public DAO(Context ctx) {
        this.ctx = ctx;
        providerListeners = new ArrayList<>();
    }

    protected synchronized void saveProviderListener(ProviderListener providerListener) {
        this.providerListeners.add(providerListener);
    }

    protected synchronized void removeProviderListener(ProviderListener providerListener) {
        this.providerListeners.remove(providerListener);
    }
}
