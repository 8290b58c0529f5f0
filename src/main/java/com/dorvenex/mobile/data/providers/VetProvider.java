/*
 * Read-only helpers that start tasks listing vets, reading one vet by id, or listing the vets of
 * one vetset. Unlike the pet-data providers, the short overloads default to NETWORK_FIRST with
 * NORM_PRIORITY. Every task carries the login and password from UserPrefUtils.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.data.tasks.ReadVetsTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class VetProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadVetsTask.ReadVetsListener listener) {
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST);
    }

    public static void read(Context context, ReadVetsTask.ReadVetsListener listener, int priority,
                            DataTask.DataStrategy strategy) {
        // No filter argument is passed: ReadVetsTask gets only credentials, context and listener,
        // unlike the vetset-scoped form below.
        DataTask task = new ReadVetsTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadVetTask.ReadVetListener listener, int id) {
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, id);
    }

    public static void read(Context context, ReadVetTask.ReadVetListener listener, int priority,
                            DataTask.DataStrategy strategy, int id) {
        DataTask task = new ReadVetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------ READ MANY OF VETSET ------------------ //

    public static void readVets(Context context, ReadVetsTask.ReadVetsListener listener, int priority,
                            DataTask.DataStrategy strategy, int vetsetId) {
        // Uses the same task class as the unfiltered list, selected by its extra vetsetId
        // argument. There is no short overload, so priority and strategy must always be given.
        DataTask task = new ReadVetsTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, vetsetId);
        TaskManager.start(task, priority, strategy);
    }


}
