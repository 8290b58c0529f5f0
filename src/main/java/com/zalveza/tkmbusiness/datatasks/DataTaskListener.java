/*
 * Receives a DataTask's outcome on the main thread; ended always precedes any error callback.
 */
package com.zalveza.tkmbusiness.datatasks;

public interface DataTaskListener {

    void webserviceError(DataTask task, boolean noNetwork, int code, String reason);

    void authenticationError(DataTask task);

    void ended(DataTask task);

    void resourceDoesNotExist(DataTask task);
}
