/*
 * Static helpers that turn each weight-measure operation into a task started by TaskManager: list
 * by pet id, read one by id, create, update and delete. Each short overload applies NORM_PRIORITY
 * and LOCAL_ONLY and forwards to a full overload taking both explicitly. The full overloads read
 * the login and password from UserPrefUtils on every call and pass them with the context and
 * listener into the task. The class holds no fields, so calls share nothing but the stored
 * preferences.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.DeleteWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask;
import com.dorvenex.mobile.data.tasks.UpdateWeightmeasureTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class WeightmeasureProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadWeightmeasuresTask.ReadWeightmeasuresListener listener, int petId) {
        // The short list read forwards to readByPetId; the full list form is not named read. It
        // shares the shape (Context, listener, int) with the single read, and only the listener
        // type picks between them.
        readByPetId(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, petId);
    }

    public static void readByPetId(Context context, ReadWeightmeasuresTask.ReadWeightmeasuresListener listener, int priority,
                                   DataTask.DataStrategy strategy, int petId) {
        // The petId selects whose measures are listed. It is not checked here, so any int,
        // including 0, goes to the task.
        DataTask task = new ReadWeightmeasuresTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, petId);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadWeightmeasureTask.ReadWeightmeasureListener listener, int id) {
        // Here the int is the measure's own id rather than a pet id.
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, id);
    }

    public static void read(Context context, ReadWeightmeasureTask.ReadWeightmeasureListener listener, int priority,
                            DataTask.DataStrategy strategy, int id) {
        DataTask task = new ReadWeightmeasureTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ CREATE ONE ------------------ //

    public static void create(Context context, CreateWeightmeasureTask.CreateWeightmeasureListener listener, Weightmeasure weightmeasure) {
        // NORM_PRIORITY is 5 and LOCAL_ONLY is the default strategy; the five-argument overload
        // lets callers change both.
        create(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, weightmeasure);
    }

    public static void create(Context context, CreateWeightmeasureTask.CreateWeightmeasureListener listener,
                              int priority, DataTask.DataStrategy strategy, Weightmeasure weightmeasure) {
        // The Weightmeasure is handed to the task as given; this method neither validates nor
        // keeps it.
        DataTask task = new CreateWeightmeasureTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, weightmeasure);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ UPDATE ONE ------------------ //

    public static void update(Context context, UpdateWeightmeasureTask.UpdateWeightmeasureListener listener, Weightmeasure weightmeasure) {
        update(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, weightmeasure);
    }

    public static void update(Context context, UpdateWeightmeasureTask.UpdateWeightmeasureListener listener,
                              int priority, DataTask.DataStrategy strategy, Weightmeasure weightmeasure) {
        // Credentials come from UserPrefUtils at this moment, so an update started after a logout
        // or login change carries the new stored values.
        DataTask task = new UpdateWeightmeasureTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, weightmeasure);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------- DELETE ONE ------------------//

    public static void delete(Context context, DeleteWeightmeasureTask.DeleteWeightmeasureListener listener, Weightmeasure weightmeasure) {
        delete(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, weightmeasure);
    }

    public static void delete(Context context, DeleteWeightmeasureTask.DeleteWeightmeasureListener listener,
                              int priority, DataTask.DataStrategy strategy, Weightmeasure weightmeasure) {
        // Delete needs the full Weightmeasure object rather than only its id, unlike the single
        // read.
        DataTask task = new DeleteWeightmeasureTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, weightmeasure);
        TaskManager.start(task, priority, strategy);
    }
}
