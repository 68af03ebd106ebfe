package com.lordatra.musicnew.rest;

import com.lordatra.musicnew.extras.Config;

import retrofit2.Retrofit;

public class MNCdnRestClient {

    private static API apiService;

    public static API getApiService() {
        if (apiService == null) {
            // The genres file sits on the CDN host, at its root rather than under artists/
            Retrofit retrofit = RestClient.newBuilder(Config.CDN_DOMAIN.replace("artists/", "")).build();

            apiService = retrofit.create(API.class);
        }
        return apiService;
    }
}
