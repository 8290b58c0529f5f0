/*
 * Callbacks through which DAO reads report a result, an error, and completion.
 */
package com.dorvenex.mobile.dao.listener;

public interface DAOListener {
    public void onSuccess(Object object);
    public void onError();
    public void onEnded();
}
