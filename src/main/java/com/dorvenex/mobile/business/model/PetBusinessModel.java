/*
 * Flat pet record for screens: five fields copied from a Pet, plus its reminders.
 */
package com.dorvenex.mobile.business.model;

import java.util.List;

public class PetBusinessModel {

    public int id;
    public String name;
    public String kind;
    public String picture;
    public String birth_date;
    public List<ReminderBusinessModel> reminders;
}
