package com.dorvenex.mobile.business.listener;

/**
 * Listener on business reads.
 */
public interface BusinessListener {

    /**
     * Called once, after onSuccess or onError.
     */
    public void onTaskEnd();

    public void onError();

    public void onSuccess(Object result);
}
