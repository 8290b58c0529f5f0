/*
 * Static entry points that wrap each Distinguishingsign operation in a data task and start it
 * through TaskManager.start: list by pet, read one by id, create, update and delete. Each
 * operation has a short overload that fills in Thread.NORM_PRIORITY and
 * DataTask.DataStrategy.LOCAL_ONLY and delegates to a full overload taking an explicit priority
 * and strategy. Every full overload reads the login and password from UserPrefUtils at call time,
 * so each task carries whatever credentials are stored when it is built. The class keeps no state
 * between calls.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.tasks.CreateDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.DeleteDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignsTask;
import com.dorvenex.mobile.data.tasks.UpdateDistinguishingsignTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class DistinguishingsignProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadDistinguishingsignsTask.ReadDistinguishingsignsListener listener, int petId) {
        // The short list read and the short single read both take (Context, listener, int) and are
        // told apart only by listener type. Here the int is a pet id; in the single read it is a
        // record id. A bare null listener would make the call ambiguous and fail to compile.
        readByPetId(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY,petId);
    }

    public static void readByPetId(Context context, ReadDistinguishingsignsTask.ReadDistinguishingsignsListener listener, int priority,
                                   DataTask.DataStrategy strategy, int petId) {
        // Credentials are looked up here, not cached, so a change to the stored login affects only
        // tasks built afterwards. The listener and pet id go to the task unchanged.
        DataTask task = new ReadDistinguishingsignsTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, petId);
        // The full list overload is named readByPetId, not read, so callers who need a priority or
        // strategy must use that name.
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadDistinguishingsignTask.ReadDistinguishingsignListener listener, int id) {
        // Defaults are NORM_PRIORITY (5) and LOCAL_ONLY. Call the five-argument form to choose
        // another strategy.
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, id);
    }

    public static void read(Context context, ReadDistinguishingsignTask.ReadDistinguishingsignListener listener, int priority,
                            DataTask.DataStrategy strategy, int id) {
        // id is passed as given: nothing here checks it, so 0 or a negative value reaches the task
        // unchanged.
        DataTask task = new ReadDistinguishingsignTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ CREATE ONE ------------------ //

    public static void create(Context context, CreateDistinguishingsignTask.CreateDistinguishingsignListener listener,
                              Distinguishingsign distinguishingsign) {
        create(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, distinguishingsign);
    }

    public static void create(Context context, CreateDistinguishingsignTask.CreateDistinguishingsignListener listener,
                              int priority, DataTask.DataStrategy strategy, Distinguishingsign distinguishingsign) {
        // The whole Distinguishingsign object is handed to the task; this method does no checking
        // of it first.
        DataTask task = new CreateDistinguishingsignTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, distinguishingsign);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ UPDATE ONE ------------------ //

    public static void update(Context context, UpdateDistinguishingsignTask.UpdateDistinguishingsignListener listener,
                              Distinguishingsign distinguishingsign) {
        update(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, distinguishingsign);
    }

    public static void update(Context context, UpdateDistinguishingsignTask.UpdateDistinguishingsignListener listener,
                              int priority, DataTask.DataStrategy strategy, Distinguishingsign distinguishingsign) {
        DataTask task = new UpdateDistinguishingsignTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, distinguishingsign);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------- DELETE ONE ------------------//

    public static void delete(Context context, DeleteDistinguishingsignTask.DeleteDistinguishingsignListener listener,
                              Distinguishingsign distinguishingsign) {
        delete(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, distinguishingsign);
    }

    public static void delete(Context context, DeleteDistinguishingsignTask.DeleteDistinguishingsignListener listener,
                              int priority, DataTask.DataStrategy strategy, Distinguishingsign distinguishingsign) {
        // Delete takes the full object rather than an id, unlike read-one, so the caller must
        // already hold the record.
        DataTask task = new DeleteDistinguishingsignTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, distinguishingsign);
        TaskManager.start(task, priority, strategy);
    }
}
