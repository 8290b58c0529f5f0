package com.dorvenex.mobile.business.model;

/**
 * Carries every field of a Reminder, so that it converts back to one that can be updated or
 * deleted.
 */
public class ReminderBusinessModel {

    public int id;
    public int syncstatus;
    public String type;
    public String comment;
    public String end_date;
    public int pet;
    public int recurrence;
}
