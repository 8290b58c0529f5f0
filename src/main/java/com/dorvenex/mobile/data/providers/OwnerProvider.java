/*
 * Static helpers that start TaskManager tasks for the owner account: read, create, update, and a
 * lost-password request. Most short overloads delegate with NORM_PRIORITY and LOCAL_ONLY. Create
 * instead defaults to MAX_PRIORITY with NETWORK_REQUIRED. lostPassword has no overload and always
 * uses NORM_PRIORITY with NETWORK_REQUIRED. Credentials normally come from UserPrefUtils, but one
 * read overload takes them from the caller.
 */
package com.dorvenex.mobile.data.providers;

import android.content.Context;

import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.OwnerLostPasswordTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.UpdateOwnerTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public final class OwnerProvider {

    // ------------------ READ ------------------ //

    public static void read(Context context, ReadOwnerTask.ReadOwnerListener listener) {
        // No id is passed: which owner is read is left to the task and the credentials it
        // receives.
        read(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY);
    }

    public static void read(Context context, ReadOwnerTask.ReadOwnerListener listener, int priority,
                            DataTask.DataStrategy strategy) {
        DataTask task = new ReadOwnerTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener);
        TaskManager.start(task, priority, strategy);
    }

    /**
     * Reads the owner with the given credentials instead of the stored ones.
     */
    public static void read(Context context, ReadOwnerTask.ReadOwnerListener listener, int priority,
                            DataTask.DataStrategy strategy, String emailString, String passwordString) {
        // UserPrefUtils is not consulted here, so the stored login plays no part; the two strings
        // reach the task as given.
        DataTask task = new ReadOwnerTask(emailString, passwordString, context, listener);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ CREATE ------------------ //

    public static void create(Context context, CreateOwnerTask.CreateOwnerListener listener, Owner owner) {
        // This default differs from the other short overloads: MAX_PRIORITY (10) and
        // NETWORK_REQUIRED, instead of NORM_PRIORITY (5) and LOCAL_ONLY.
        create(context, listener, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, owner);
    }

    public static void create(Context context, CreateOwnerTask.CreateOwnerListener listener, int priority,
                              DataTask.DataStrategy strategy, Owner owner) {
        // The stored credentials are still read and passed, although the account data being
        // created travels in the owner argument.
        DataTask task = new CreateOwnerTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, owner);
        TaskManager.start(task, priority, strategy);
    }


    // ------------------ UPDATE ------------------ //

    public static void update(Context context, UpdateOwnerTask.UpdateOwnerListener listener, Owner owner, String newPassword) {
        update(context, listener, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, owner, newPassword);
    }

    public static void update(Context context, UpdateOwnerTask.UpdateOwnerListener listener, int priority,
                              DataTask.DataStrategy strategy, Owner owner, String newPassword) {
        // newPassword travels separately from the Owner object; the task is still built with the
        // currently stored password.
        DataTask task = new UpdateOwnerTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, owner, newPassword);
        TaskManager.start(task, priority, strategy);
    }

    // ------------------- LOST PASSWORD ------------------ //

    public static void lostPassword(Context context, OwnerLostPasswordTask.OwnerLostPasswordListener listener, String email, String locale) {
        // The email names the account and may differ from the stored login, which is passed too.
        // The locale goes to the task unchanged. Priority and strategy are fixed, with no overload
        // to change them.
        DataTask task = new OwnerLostPasswordTask(UserPrefUtils.getLogin(context), UserPrefUtils.getPassword(context), context, listener, email, locale);
        TaskManager.start(task, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED);
    }

}
