/*
 * Retrofit interface for reminders: create, read by id, list by pet, update and delete, each
 * sending the credentials in the Authorization header. Create and update send pet, type, end_date,
 * comment and recurrence as form fields.
 */
package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Reminder;

import java.util.List;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST calls on reminders.
 */
public interface ReminderWebservice {

    /**
     * Recurrence is an int, so it is always sent, unlike the string fields.
     */
    @FormUrlEncoded
    @POST("/reminders")
    Reminder createReminder(@Header("Authorization") String credentials, @Field("pet") int pet,
                            @Field("type") String type, @Field("end_date") String end_date,
                            @Field("comment") String comment, @Field("recurrence") int recurrence);

    @GET("/reminders/{id}")
    Reminder readReminder(@Header("Authorization") String credentials, @Path("id") int id);

    /**
     * Lists one pet's reminders, with the pet id as a query parameter.
     */
    @GET("/reminders")
    List<Reminder> readReminders(@Header("Authorization") String credentials, @Query("pet") int petId);

    /**
     * The id goes in the path while the pet is a form field, so an update can move a reminder to
     * another pet.
     */
    @FormUrlEncoded
    @PUT("/reminders/{id}")
    Reminder updateReminder(@Header("Authorization") String credentials, @Path("id") int id, @Field("pet") int pet,
                            @Field("type") String type, @Field("end_date") String end_date,
                            @Field("comment") String comment, @Field("recurrence") int recurrence);

    /**
     * Deletes by id and parses the reply into a Reminder.
     */
    @DELETE("/reminders/{id}")
    Reminder deleteReminder(@Header("Authorization") String credentials, @Path("id") int id);
}
