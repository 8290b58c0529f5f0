/*
 * Retrofit interface for distinguishing signs: create, read by id, list by pet, update and delete,
 * each sending the credentials in the Authorization header. Create and update send pet and value
 * as form fields.
 */
package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Distinguishingsign;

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
 * REST calls on distinguishing signs.
 */
public interface DistinguishingsignWebservice {

    /**
     * Posts pet and value as form fields; the server's created sign is the return value.
     */
    @FormUrlEncoded
    @POST("/distinguishingsigns")
    Distinguishingsign createDistinguishingsign(@Header("Authorization") String credentials, @Field("pet") int pet,
                                                @Field("value") String value);

    @GET("/distinguishingsigns/{id}")
    Distinguishingsign readDistinguishingsign(@Header("Authorization") String credentials, @Path("id") int id);

    /**
     * Lists the signs of one pet, passed as the pet query parameter.
     */
    @GET("/distinguishingsigns")
    List<Distinguishingsign> readDistinguishingsigns(@Header("Authorization") String credentials, @Query("pet") int petId);

    /**
     * The id goes in the path; value and pet are form fields.
     */
    @FormUrlEncoded
    @PUT("/distinguishingsigns/{id}")
    Distinguishingsign updateDistinguishingsign(@Header("Authorization") String credentials, @Path("id") int id,
                                                @Field("value") String value, @Field("pet") int pet);

    /**
     * The delete call still returns a Distinguishingsign parsed from the reply.
     */
    @DELETE("/distinguishingsigns/{id}")
    Distinguishingsign deleteDistinguishingsign(@Header("Authorization") String credentials, @Path("id") int id);
}
