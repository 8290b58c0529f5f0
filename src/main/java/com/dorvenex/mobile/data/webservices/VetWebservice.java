package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Vet;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST calls on vets; no credentials are needed.
 */
public interface VetWebservice {

    @GET("/vets/{id}")
    Vet readVet(@Path("id") int id);

    @GET("/vets")
    List<Vet> readVets(@Query("vetset") int vetsetId);
}
