/*
 * Declares Retrofit's authenticated REST calls on weight measures: create, read one, list one
 * pet's measures, update and delete. Each call takes the Authorization header value as its first
 * argument. Create and update send value, date and pet as form fields, and the other calls put the
 * measure id in the path.
 */
package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Weightmeasure;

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
 * REST calls on weight measures.
 */
public interface WeightmeasureWebservice {

    @FormUrlEncoded
    @POST("/weightmeasures")
    Weightmeasure createWeightmeasure(@Header("Authorization") String credentials, @Field("value") int value,
                                      @Field("date") String date, @Field("pet") int pet);

    @GET("/weightmeasures/{id}")
    Weightmeasure readWeightmeasure(@Header("Authorization") String credentials, @Path("id") int id);

    @GET("/weightmeasures")
    List<Weightmeasure> readWeightmeasures(@Header("Authorization") String credentials, @Query("pet") int petId);

    /**
     * Sends the same three form fields as create, for the measure whose id is in the path.
     */
    @FormUrlEncoded
    @PUT("/weightmeasures/{id}")
    Weightmeasure updateWeightmeasure(@Header("Authorization") String credentials, @Path("id") int id,
                                      @Field("value") int value, @Field("date") String date, @Field("pet") int pet);

    @DELETE("/weightmeasures/{id}")
    Weightmeasure deleteWeightmeasure(@Header("Authorization") String credentials, @Path("id") int id);
}
