/*
 * Builds one Retrofit PlaceService on the shared base URL, using OkHttp and Jackson, on first use
 * and reuses it afterwards. Its single call looks up places for a latitude and longitude and hands
 * the raw Response to the callback.
 */
package com.ellevan.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;
import retrofit.http.Path;

public class OctoryPlaceClient {
    public static final String endpoint = OctoryClient.baseUrl;
    private static PlaceService service;

    public static PlaceService getService() {
        if (service == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            OkClient okClient = new OkClient(okHttpClient);
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setErrorHandler(new ErrorHandler())
                    .setClient(okClient)
                    .setConverter(new JacksonConverter())
                    .build()
                    .create(PlaceService.class);
        }
        return service;
    }

    /**
     * Prints each failure and returns it unchanged to the callback's failure method.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorHandler implements retrofit.ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            cause.printStackTrace();
            return cause;
        }
    }

    public interface PlaceService {

        /**
         * The coordinates go into the URL path. The callback gets the undecoded Response, so
         * callers parse the body themselves.
         */
        @GET("/place/index/latitude/{latitude}/longitude/{longitude}")
        public void getPlaces(
                @Path("latitude") Double latitude,
                @Path("longitude") Double longitude,
                Callback<Response> callback
        );

    }
}
