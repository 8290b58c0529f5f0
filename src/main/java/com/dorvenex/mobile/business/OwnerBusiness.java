/*
 * Builds an OwnerBusinessModel from local storage as a chain of asynchronous reads: the stored
 * owner only when a login exists, then that owner's pets, then one reminder read for each pet.
 * RemindersCollector counts the reminder reads still out and hands the filled model to the
 * BusinessListener as onSuccess then onTaskEnd. A failed owner or pets read ends the chain with
 * onError then onTaskEnd instead. A failed reminder read only leaves that pet's reminder list
 * empty.
 */
package com.dorvenex.mobile.business;

import android.content.Context;

import com.dorvenex.mobile.business.listener.BusinessListener;
import com.dorvenex.mobile.business.model.OwnerBusinessModel;
import com.dorvenex.mobile.business.model.PetBusinessModel;
import com.dorvenex.mobile.business.model.ReminderBusinessModel;
import com.dorvenex.mobile.converter.ReminderConverter;
import com.dorvenex.mobile.dao.OwnerDAO;
import com.dorvenex.mobile.dao.PetDAO;
import com.dorvenex.mobile.dao.ReminderDAO;
import com.dorvenex.mobile.dao.listener.DAOListener;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the owner, the owner's pets and each pet's reminders from the local databases. Without a
 * login the pets of owner 0 are read. The DAOs keep the task listeners alive, so this object must
 * be kept by its caller until the read ends.
 */
public class OwnerBusiness {

    private static final int NO_OWNER_ID = 0;

    private Context ctx;
    /**
     * The three DAOs are made once per OwnerBusiness and reused, so one reminder DAO serves every
     * pet's read in a single retrieveOwner.
     */
    private OwnerDAO ownerDAO;
    private PetDAO petDAO;
    private ReminderDAO reminderDAO;

    public OwnerBusiness(Context ctx) {
        this.ctx = ctx;
        ownerDAO = new OwnerDAO(ctx);
        petDAO = new PetDAO(ctx);
        reminderDAO = new ReminderDAO(ctx);
    }

    /**
     * Gives the listener an OwnerBusinessModel whose pets keep the order of the pets read task.
     */
    public void retrieveOwner(final BusinessListener listener) {
        // The stored login decides where the owner id comes from: the local owner record, or the
        // fixed NO_OWNER_ID.
        if (UserPrefUtils.hasLogin(ctx)) {
            ownerDAO.readLocalOnly(new DAOListener() {

                @Override
                public void onSuccess(Object object) {
                    // The cast assumes the owner DAO answers with an Owner; its id then picks the
                    // pets to read.
                    retrievePets(listener, ((Owner) object).id);
                }

                @Override
                public void onError() {
                    // The owner read failed, so no pets are read and the chain ends here, with
                    // onError before onTaskEnd as BusinessListener expects.
                    listener.onError();
                    listener.onTaskEnd();
                }

                // Left empty because the chain reports its own end through onTaskEnd once the last
                // step is done, not when one DAO task ends.
                @Override
                public void onEnded() {
                }
            });
        } else {
            retrievePets(listener, NO_OWNER_ID);
        }
    }

    private void retrievePets(final BusinessListener listener, int ownerId) {
        petDAO.readPetsLocally(new DAOListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object object) {
                // The cast assumes the pets DAO answers with a List of Pet.
                retrieveReminders(listener, (List<Pet>) object);
            }

            @Override
            public void onError() {
                listener.onError();
                listener.onTaskEnd();
            }

            @Override
            public void onEnded() {
            }
        }, ownerId);
    }

    /**
     * Pets are converted before any reminder read starts, so the model keeps the pets read order
     * whatever order the reminder answers come back in.
     */
    private void retrieveReminders(BusinessListener listener, List<Pet> pets) {
        OwnerBusinessModel owner = new OwnerBusinessModel();
        owner.pets = new ArrayList<PetBusinessModel>();
        for (Pet pet : pets) {
            owner.pets.add(parsePet(pet));
        }

        RemindersCollector collector = new RemindersCollector(listener, owner);
        // With no pets no reminder read starts and petDone is never called, so the owner is
        // delivered here with an empty pets list; without this the listener would never hear back.
        if (owner.pets.isEmpty()) {
            collector.end();
        }
        // The collector's count was fixed from owner.pets before this loop, so an answer that
        // arrives while the loop still runs cannot bring it to zero early.
        for (PetBusinessModel pet : owner.pets) {
            reminderDAO.readRemindersLocalOnly(collector.listenerFor(pet), pet.id);
        }
    }

    /**
     * Copies five fields and gives each pet its own empty, mutable reminders list for the
     * collector to fill.
     */
    private static PetBusinessModel parsePet(Pet pet) {
        PetBusinessModel petBM = new PetBusinessModel();
        petBM.id = pet.id;
        petBM.name = pet.name;
        petBM.kind = pet.kind;
        petBM.picture = pet.picture;
        petBM.birth_date = pet.birth_date;
        petBM.reminders = new ArrayList<ReminderBusinessModel>();
        return petBM;
    }

    /**
     * Delivers the owner once every pet's reminders have come back. A pet whose reminders cannot be
     * read is listed without them.
     */
    private static class RemindersCollector {

        private BusinessListener listener;
        private OwnerBusinessModel owner;
        /**
         * Reminder reads not yet answered; end runs when it falls to zero.
         */
        private int remaining;

        RemindersCollector(BusinessListener listener, OwnerBusinessModel owner) {
            this.listener = listener;
            this.owner = owner;
            // Example: 3 pets give remaining 3, and the owner is delivered on the third answer.
            this.remaining = owner.pets.size();
        }

        DAOListener listenerFor(final PetBusinessModel pet) {
            return new DAOListener() {

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object object) {
                    // Each Reminder is converted and added in the order the DAO returned them, to
                    // the list of the pet this listener was made for.
                    for (Reminder reminder : (List<Reminder>) object) {
                        pet.reminders.add(ReminderConverter.parseDTOToBM(reminder));
                    }
                    petDone();
                }

                @Override
                public void onError() {
                    // An error still counts as an answer, so one unreadable pet cannot hold back
                    // the delivery of the whole owner.
                    petDone();
                }

                @Override
                public void onEnded() {
                }
            };
        }

        /**
         * Example with 2 pets: the first answer takes remaining to 1, the second to 0 and calls
         * end. Only the exact value zero triggers end, so it runs once as long as each listener
         * answers once.
         */
        private void petDone() {
            remaining--;
            if (remaining == 0) {
                end();
            }
        }

        /**
         * Called either from petDone or directly when there are no pets; it sends onSuccess first,
         * then onTaskEnd.
         */
        void end() {
            listener.onSuccess(owner);
            listener.onTaskEnd();
        }
    }
}
