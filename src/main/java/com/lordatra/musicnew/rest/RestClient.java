/*
 * Builds the Retrofit API clients. getApiService lazily makes one cached client for
 * Config.BASE_API whose OkHttp interceptor adds client_id to every request URL. newBuilder
 * supplies the setup shared by this client and the other REST clients: the base-address override,
 * Gson conversion and main-thread callbacks.
 */
package com.lordatra.musicnew.rest;

import android.os.Handler;
import android.os.Looper;

import com.lordatra.musicnew.extras.Config;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private static API apiService;

    public static API getApiService() {
        if (apiService == null) {
            // The catalogue needs client_id on every request, so it is added here once
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // addQueryParameter appends after any existing query, so /tracks?q=a becomes
                    // /tracks?q=a&client_id= followed by the configured id.
                    HttpUrl url = request.url().newBuilder().addQueryParameter("client_id", Config.BASE_CLIENT_ID).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }).build();

            Retrofit retrofit = newBuilder(Config.BASE_API).client(client).build();

            apiService = retrofit.create(API.class);
        }
        return apiService;
    }

    /**
     * The musicnew.server setting, when set, replaces the given base address. Callbacks are
     * delivered on the main thread, where the callers touch their views.
     */
    static Retrofit.Builder newBuilder(String baseUrl) {
        // The system property is read whenever a builder is made, but each cached API keeps the
        // base it was built with, so setting the property later leaves existing clients unchanged.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("musicnew.server", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                });
    }
}
