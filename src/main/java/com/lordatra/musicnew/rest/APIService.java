/*
 * Declares one Retrofit GET of /json/ whose response is typed as Country.
 */
package com.lordatra.musicnew.rest;

import com.lordatra.musicnew.pojo.Country;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIService {

    @GET("/json/")
    Call<Country> GetCountry();
}
