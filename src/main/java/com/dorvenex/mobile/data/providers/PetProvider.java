/*
 * Static helpers that wrap each pet operation (list by owner, read one, create, update, delete) in
 * a task and start it through TaskManager. Short overloads supply NORM_PRIORITY and LOCAL_ONLY and
 * delegate to full ones that take priority and strategy explicitly. Each full overload builds its
 * task with the login and password read from UserPrefUtils at that moment. Only the list read
 * writes a debug log line before starting its task.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;
import android.util.Log;

import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreatePetTask;
import com.dorvenex.mobile.data.tasks.DeletePetTask;
import com.dorvenex.mobile.data.tasks.ReadPetTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class PetProvider {

    // ------------------ READ MANY ------------------ //

    public static void read(Context context, ReadPetsTask.ReadPetsListener listener, int ownerId) {
        // Pets are listed by owner id, whereas the other list reads in this package are keyed by
        // pet id. This overload and the single-pet read share the shape (Context, listener, int)
        // and are told apart only by listener type.
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, ownerId);
    }

    public static void read(Context context, ReadPetsTask.ReadPetsListener listener, int priority,
                            DataTask.DataStrategy strategy, int ownerId) {
        DataTask task = new ReadPetsTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, ownerId);
        // Logs the task and listener through their toString before TaskManager.start, so the entry
        // is written even if starting fails.
        Log.d(null, "??? PetProvider startTask : " + task + " & Listener = " + listener);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ READ ONE ------------------ //

    public static void read(Context context, ReadPetTask.ReadPetListener listener, int id) {
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, id);
    }

    public static void read(Context context, ReadPetTask.ReadPetListener listener, int priority,
                            DataTask.DataStrategy strategy, int id) {
        // id is the pet's own id, passed unchanged; no range check is made here.
        DataTask task = new ReadPetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, id);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ CREATE ONE ------------------ //

    public static void create(Context context, CreatePetTask.CreatePetListener listener, Pet pet) {
        create(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, pet);
    }

    public static void create(Context context, CreatePetTask.CreatePetListener listener,
                              int priority, DataTask.DataStrategy strategy, Pet pet) {
        // The Pet object is handed over as given; the provider neither checks nor keeps it.
        DataTask task = new CreatePetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, pet);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ UPDATE ONE ------------------ //

    public static void update(Context context, UpdatePetTask.UpdatePetListener listener, Pet pet) {
        update(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, pet);
    }

    public static void update(Context context, UpdatePetTask.UpdatePetListener listener,
                              int priority, DataTask.DataStrategy strategy, Pet pet) {
        DataTask task = new UpdatePetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, pet);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------- DELETE ONE ------------------//

    public static void delete(Context context, DeletePetTask.DeletePetListener listener, Pet pet) {
        // Like create and update, delete defaults to LOCAL_ONLY; use the five-argument overload
        // when another strategy is needed.
        delete(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, pet);
    }

    public static void delete(Context context, DeletePetTask.DeletePetListener listener,
                              int priority, DataTask.DataStrategy strategy, Pet pet) {
        DataTask task = new DeletePetTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, pet);
        TaskManager.start(task, priority, strategy);
    }
}
