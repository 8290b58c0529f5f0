package com.dorvenex.mobile.data.webservices;

import com.dorvenex.mobile.data.resources.Vetset;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST calls on vetsets; no credentials are needed.
 */
public interface VetsetWebservice {

    @GET("/vetsets/{id}")
    Vetset readVetset(@Path("id") int id);

    /**
     * Vetsets within radius metres of the point, one page of them (pages start at 1).
     */
    @GET("/vetsets")
    Page readVetsets(@Query("page") int page, @Query("page_size") int pageSize, @Query("latitude") float latitude,
                     @Query("longitude") float longitude, @Query("radius") int radius);
}
