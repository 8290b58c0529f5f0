/*
 * Retrofit interface for owner accounts: sign-up, reading the signed-in owner, updating an owner
 * by id and asking for a lost password reset. createOwner and lostPassword send no Authorization
 * header, so they work before any login exists.
 */
package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Owner;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * REST calls on owners. Null fields are left out of the form.
 */
public interface OwnerWebservice {

    /**
     * Sends the account fields as a form with no credentials and returns the owner the server
     * created.
     */
    @FormUrlEncoded
    @POST("/owners")
    Owner createOwner(@Field("email") String email, @Field("password") String password,
                      @Field("account_type") String account_type, @Field("social_id") String social_id,
                      @Field("full_name") String full_name, @Field("address") String address,
                      @Field("zip_code") String zip_code, @Field("city") String city,
                      @Field("country") String country, @Field("phone_number") String phone_number);

    /**
     * Reads the owner the credentials belong to, so no id is needed.
     */
    @GET("/owners/me")
    Owner readOwner(@Header("Authorization") String credentials);

    /**
     * UpdateOwnerTask fills password with the new password, or the current one when it does not
     * change.
     */
    @FormUrlEncoded
    @PUT("/owners/{id}")
    Owner updateOwner(@Header("Authorization") String credentials, @Path("id") int id,
                      @Field("email") String email, @Field("password") String password,
                      @Field("account_type") String account_type, @Field("social_id") String social_id,
                      @Field("full_name") String full_name, @Field("address") String address,
                      @Field("zip_code") String zip_code, @Field("city") String city,
                      @Field("country") String country, @Field("phone_number") String phone_number);

    /**
     * The reply carries nothing; only its status matters.
     */
    @FormUrlEncoded
    @POST("/owners/lost_password")
    Response lostPassword(@Field("email") String email, @Field("locale") String locale);
}
