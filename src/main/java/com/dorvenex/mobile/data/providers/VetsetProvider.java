/*
 * Read-only helpers that start tasks for vetsets: a paged list around a location, and a single
 * vetset by id. Both build the task with the login and password from UserPrefUtils and hand it to
 * TaskManager.start. Only the single read has a short overload, which defaults to NORM_PRIORITY
 * and NETWORK_FIRST.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.tasks.ReadVetsetTask;
import com.dorvenex.mobile.data.tasks.ReadVetsetsTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class VetsetProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadVetsetsTask.ReadVetsetsListener listener, int priority,
                            DataTask.DataStrategy strategy, int page, int pageSize,
                            float latitude, float longitude, int radius) {
        // page, pageSize, latitude, longitude and radius pass to the task unchanged. Coordinates
        // are float, not double, and nothing here checks their ranges.
        DataTask task = new ReadVetsetsTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, page, pageSize, latitude, longitude, radius);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadVetsetTask.ReadVetsetListener listener, int id) {
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, id);
    }

    public static void read(Context context, ReadVetsetTask.ReadVetsetListener listener, int priority,
                            DataTask.DataStrategy strategy, int id) {
        DataTask task = new ReadVetsetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }

}
