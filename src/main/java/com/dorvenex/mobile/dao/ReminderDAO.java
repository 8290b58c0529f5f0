/*
 * Reads a pet's reminders either from the local database alone or, for the network variant, as a
 * two-step chain: a local read first captures the stored reminders, and its success starts a
 * network read. When the server list arrives, the application's reminder manager is told each
 * stored reminder was deleted and each received one was added, the received reminders go to
 * analytics, and the caller gets the server list. Each provider listener is registered on the DAO
 * before its read and unregistered on success or error.
 */
package com.dorvenex.mobile.dao;

import android.content.Context;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.listeners.ProviderListener;
import com.dorvenex.mobile.utils.AnalyticsTools;
import com.zalveza.tkmbusiness.datatasks.DataTask;

import java.util.List;

public class ReminderDAO extends DAO {

    public ReminderDAO(Context ctx) {
        super(ctx);
    }

    /**
     * Get the reminders of the corresponding pet from the local database.
     * @param remindersListener
     * @param petId
     */
    public void readRemindersLocalOnly(DAOListener remindersListener, int petId) {

        ProviderListener localReaderListener = new ProviderListener() {

            @Override
            public void onSuccess(Object object) {
                removeProviderListener(this);
                remindersListener.onSuccess(object);
            }

            @Override
            public void onError() {
                removeProviderListener(this);
                remindersListener.onError();
            }

            @Override
            public void onEnded() {
                remindersListener.onEnded();
            }
        };

        saveProviderListener(localReaderListener);

        ReminderProvider.readByPetId(ctx, localReaderListener, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, petId);
    }

    /**
     * Get the reminders of the corresponding pet from the server.
     * @param remindersListener
     * @param petId
     */
    public void readRemindersOnNetwork(final DAOListener remindersListener, final int petId) {

        // Intermediate listener fed by readRemindersLocalOnly; the network read is started only
        // from its onSuccess, so a failed local read never reaches the server.
        DAOListener localReaderListener = new DAOListener() {

            @Override
            public void onSuccess(Object object) {

                // The local result is cast to a list of reminders; a provider returning another
                // type would throw ClassCastException here.
                final List<Reminder> existingReminders = (List<Reminder>) object;

                ProviderListener onNetworkRemindersListener = new ProviderListener() {

                    @Override
                    public void onSuccess(Object object) {
                        removeProviderListener(this);
                        // The caller receives the server list itself, not the stored one or a
                        // merge of both.
                        List<Reminder> onNetworkReminders = (List<Reminder>)object;
                        // The local reminders are replaced only once the server's list has arrived
                        removeExistingRemindersFromApplication(existingReminders);
                        addRemindersToApplication(onNetworkReminders);
                        remindersListener.onSuccess(onNetworkReminders);
                    }

                    @Override
                    public void onError() {
                        removeProviderListener(this);
                        remindersListener.onError();
                    }

                    @Override
                    public void onEnded() {
                        remindersListener.onEnded();
                    }
                };

                saveProviderListener(onNetworkRemindersListener);

                //On network
                ReminderProvider.readByPetId(ctx, onNetworkRemindersListener, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, petId);
            }

            // A local read failure goes straight to the caller as onError.
            @Override
            public void onError() {
                remindersListener.onError();
            }

            // Left empty, so the caller's onEnded comes only from the network listener; when the
            // local read fails, the caller gets onError but no onEnded.
            @Override
            public void onEnded() {
            }
        };

        // First read local only
        readRemindersLocalOnly(localReaderListener, petId);
    }

    /**
     * Remove existing reminders in the application.
     * @param existingReminders
     */
    private void removeExistingRemindersFromApplication(List<Reminder> existingReminders) {

        // With an empty stored list nothing is deleted, but the received list is still added
        // afterwards.
        for (Reminder currentReminder : existingReminders) {
            CevaApplication.getReminderManager().onReminderDeletedFromServer(ctx, currentReminder);
        }
    }

    /**
     * Add reminders to the application.
     * @param reminders
     */
    private void addRemindersToApplication(List<Reminder> reminders) {

        for (Reminder currentReminder : reminders) {
            CevaApplication.getReminderManager().onReminderAddedFromServer(ctx, currentReminder);
        }

        // Called even when the server list is empty.
        AnalyticsTools.countRemindersAndSendToAnalytics(ctx, reminders);
    }

}
