/*
 * Retrofit interface for pets: create, read by id, list by owner, update and delete, each sending
 * the credentials in the Authorization header. Create and update pass every value as its own part;
 * numbers and booleans go as text through TypedString and the picture as a TypedFile.
 */
package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Pet;

import java.util.List;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * REST calls on pets. Creates and updates are multipart, so the picture goes as a file part;
 * null parts are left out.
 */
public interface PetWebservice {

    /**
     * Takes the same parts as updatePet but no id; the server's created pet is returned.
     */
    @Multipart
    @POST("/pets")
    Pet createPet(@Header("Authorization") String credentials, @Part("name") TypedString name,
                  @Part("kind") TypedString kind, @Part("picture") TypedFile picture,
                  @Part("breed") TypedString breed, @Part("breed_group") TypedString breed_group,
                  @Part("birth_date") TypedString birth_date, @Part("gender") TypedString gender,
                  @Part("neutered") TypedString neutered, @Part("tatoo") TypedString tatoo,
                  @Part("electronic_id") TypedString electronic_id, @Part("comment") TypedString comment,
                  @Part("vet") TypedString vet, @Part("owner") TypedString owner);

    /**
     * Reads one pet by the id in the path.
     */
    @GET("/pets/{id}")
    Pet readPet(@Header("Authorization") String credentials, @Path("id") int id);

    /**
     * Lists the pets of the owner id given as the owner query parameter.
     */
    @GET("/pets")
    List<Pet> readPets(@Header("Authorization") String credentials, @Query("owner") int ownerId);

    /**
     * UpdatePetTask passes a null picture when the pet's picture is not an existing local file, so
     * that part is left out of the request.
     */
    @Multipart
    @PUT("/pets/{id}")
    Pet updatePet(@Header("Authorization") String credentials, @Path("id") int id, @Part("name") TypedString name,
                  @Part("kind") TypedString kind, @Part("picture") TypedFile picture,
                  @Part("breed") TypedString breed, @Part("breed_group") TypedString breed_group,
                  @Part("birth_date") TypedString birth_date, @Part("gender") TypedString gender,
                  @Part("neutered") TypedString neutered, @Part("tatoo") TypedString tatoo,
                  @Part("electronic_id") TypedString electronic_id, @Part("comment") TypedString comment,
                  @Part("vet") TypedString vet, @Part("owner") TypedString owner);

    /**
     * Deletes by id; the reply is still parsed into a Pet.
     */
    @DELETE("/pets/{id}")
    Pet deletePet(@Header("Authorization") String credentials, @Path("id") int id);
}
