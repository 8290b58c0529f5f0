package com.dorvenex.mobile.converter.listener;

/**
 * Listener on Converter Tasks and Sub-Tasks.
 */
public interface ConverterListener {

    /**
     * Callback called when the Task/Sub-Task is successful
     * @param object Result
     */
    public void onSuccess(Object object);

    /**
     * Callback called when the Task/Sub-Task has ended.
     */
    public void onEnded();
}
