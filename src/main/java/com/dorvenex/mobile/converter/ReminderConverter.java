/*
 * Copies reminders field by field between the stored Reminder and ReminderBusinessModel, so
 * screens work with plain objects and the way back yields a Reminder tied to the reminder
 * database.
 */
package com.dorvenex.mobile.converter;

import android.content.Context;

import com.dorvenex.mobile.business.model.ReminderBusinessModel;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.resources.Reminder;

public class ReminderConverter {

    public static ReminderBusinessModel parseDTOToBM(Reminder reminder) {
        ReminderBusinessModel reminderBM = new ReminderBusinessModel();
        reminderBM.id = reminder.id;
        reminderBM.syncstatus = reminder.syncstatus;
        reminderBM.type = reminder.type;
        reminderBM.comment = reminder.comment;
        reminderBM.end_date = reminder.end_date;
        reminderBM.pet = reminder.pet;
        reminderBM.recurrence = reminder.recurrence;
        return reminderBM;
    }

    /**
     * The sync status is kept, so a reminder not yet created on the server stays a creation.
     */
    public static Reminder parseBMToDTO(Context ctx, ReminderBusinessModel reminderBM, int petId) {
        // The new Reminder is built around the reminder database for ctx, which the business model
        // does not carry.
        Reminder reminder = new Reminder(ReminderDatabase.getInstance(ctx));
        reminder.id = reminderBM.id;
        reminder.syncstatus = reminderBM.syncstatus;
        reminder.type = reminderBM.type;
        reminder.comment = reminderBM.comment;
        reminder.end_date = reminderBM.end_date;
        reminder.recurrence = reminderBM.recurrence;
        // The pet comes from petId rather than reminderBM.pet, so a caller can set or change the
        // reminder's pet while converting.
        reminder.pet = petId;
        return reminder;
    }
}
