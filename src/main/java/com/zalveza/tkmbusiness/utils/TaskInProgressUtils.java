/*
 * Counts tasks in progress in a private SharedPreferences file, so the value outlives the process,
 * and stores the time the count last changed. increment and decrement each commit a fresh
 * timestamp and then the new count. count first clears a counter left untouched for more than two
 * days. Callers share the single instance returned by getInstance.
 */
package com.zalveza.tkmbusiness.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Utility class with thread-safe counter used to increment or decrement the
 * number of task in progress
 */
public class TaskInProgressUtils {

    private final static String TKM_BUSINESS_SHARED_PREFERENCES_NAME = "TKM_BUSINESS_SHARED_PREFERENCES_NAME";
    private final static String TKM_BUSINESS_TASKS_NUMBER_NAME = "TKM_BUSINESS_TASKS_NUMBER_NAME";
    private final static String TKM_BUSINESS_LAST_UPDATE_TIMESTAMP_NAME = "TKM_BUSINESS_LAST_UPDATE_TIMESTAMP_NAME";

    private static final int DEFAULT_TASKS_NUMBER_VALUE = 0;
    /**
     * 2 days x 24 h x 3,600 s x 1,000 ms = 172,800,000.
     */
    private static final long TWO_DAYS_IN_MILLISECONDS = 172800000L;


    private static TaskInProgressUtils instance = null;

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized TaskInProgressUtils getInstance(Context context) {

        if (instance == null) {
            instance = new TaskInProgressUtils(context);
        }

        return instance;
    }

    private SharedPreferences preferences;

    private TaskInProgressUtils(Context context) {
        preferences = context.getSharedPreferences(TKM_BUSINESS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void increment() {
        updateTimeStamp();
        int previousValue = preferences.getInt(TKM_BUSINESS_TASKS_NUMBER_NAME, DEFAULT_TASKS_NUMBER_VALUE);

        int newValue = ++previousValue;

        preferences.edit().putInt(TKM_BUSINESS_TASKS_NUMBER_NAME, newValue).commit();
    }

    private void updateTimeStamp() {
        preferences.edit().putLong(TKM_BUSINESS_LAST_UPDATE_TIMESTAMP_NAME, new Date().getTime()).commit();
    }
    public synchronized void decrement() {
        updateTimeStamp();

        int previousValue = preferences.getInt(TKM_BUSINESS_TASKS_NUMBER_NAME, DEFAULT_TASKS_NUMBER_VALUE);

        int newValue = --previousValue;

        // Floors at zero, so a decrement with no matching increment leaves 0 rather than -1.
        if(newValue<0){
            newValue=0;
        }

        preferences.edit().putInt(TKM_BUSINESS_TASKS_NUMBER_NAME, newValue).commit();
    }

    public synchronized int count() {

        // A counter not updated for two days is considered stale
        if(calculateTimeSinceLastUpdatedTask()>TWO_DAYS_IN_MILLISECONDS){
            // The reset writes no timestamp, so later calls keep resetting until an increment or
            // decrement records a new time.
            resetTasksNumber();
        }

        return preferences.getInt(TKM_BUSINESS_TASKS_NUMBER_NAME, DEFAULT_TASKS_NUMBER_VALUE);
    }

    private long calculateTimeSinceLastUpdatedTask() {
        long nowTime =  new Date().getTime();
        // With no stored timestamp the default is now, which gives 0 elapsed and no reset.
        long lastUpdatedTaskTime = preferences.getLong(TKM_BUSINESS_LAST_UPDATE_TIMESTAMP_NAME, nowTime);
        return nowTime-lastUpdatedTaskTime;
    }

    private void resetTasksNumber() {
        preferences.edit().putInt(TKM_BUSINESS_TASKS_NUMBER_NAME, DEFAULT_TASKS_NUMBER_VALUE).commit();
    }
}
