/*
 * Lazily creates and caches one API client based at Config.DOMAIN plus a slash, unless
 * musicnew.server overrides that base.
 */
package com.lordatra.musicnew.rest;

import com.lordatra.musicnew.extras.Config;

import retrofit2.Retrofit;

public class MNRestClient {

    private static API apiService;

    public static API getApiService() {
        if (apiService == null) {
            Retrofit retrofit = RestClient.newBuilder(Config.DOMAIN + "/").build();

            apiService = retrofit.create(API.class);
        }
        return apiService;
    }
}
