/*
 * Retrofit client for the drop-photo endpoints on the shared base URL. getService builds one
 * OkHttp-backed RestAdapter with Jackson conversion on first use and returns the same
 * DropPhotoService afterwards. Every interface call is asynchronous and reports through a Callback
 * typed with one of the nested response classes. Those classes ignore unknown JSON fields and keep
 * their public fields through shrinking. postThumbs answers with a DroppedPhoto whose id and token
 * fields match the parameters postOriginal takes.
 */
package com.ellevan.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public class OctoryDropPhotoClient {
    public static final String endpoint = OctoryClient.baseUrl;
    /**
     * Created by the first getService call and reused by every later one.
     */
    private static DropPhotoService service;

    public static DropPhotoService getService() {
        if (service == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            OkClient okClient = new OkClient(okHttpClient);
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setErrorHandler(new ErrorHandler())
                    .setClient(okClient)
                    .setConverter(new JacksonConverter())
                    .build()
                    .create(DropPhotoService.class);
        }
        return service;
    }

    /**
     * Prints each Retrofit failure and returns it unchanged, so the callback's failure method
     * receives the original RetrofitError.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorHandler implements retrofit.ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            cause.printStackTrace();
            return cause;
        }
    }

    /**
     * Body type for calls whose response content is not read, such as delete.
     */
    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Empty {
    }

    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Error {
        public String error;
        public boolean status;
    }

    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DroppedPhoto {
        /**
         * Kept as the raw string from the JSON, not parsed into a date.
         */
        public String expire_time;
        public Long id;
        public String token;
    }

    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RegResponse {
        public String token;
    }

    public interface DropPhotoService {
        /**
         * Form-encoded POST that names the photo only by its token.
         */
        @FormUrlEncoded
        @POST("/drop_photo/delete")
        public void delete(@Field("token") String token, Callback<Empty> callback);

        /**
         * All four values, the access token included, are path segments, so they all appear in the
         * request URL.
         */
        @GET("/drop_photo/index/latitude/{latitude}/longitude/{longitude}/accuracy/{accuracy}/access_token/{access_token}")
        public void listPickablePhotos(
                @Path("latitude") Double latitude, @Path("longitude") Double longitude,
                @Path("accuracy") Float accuracy, @Path("access_token") String accessToken,
                Callback<List<PickablePhoto>> callback);

        /**
         * Multipart upload of the device position and accuracy, the photo's own position, a Long
         * date, the place name, the story and the image in the userfile part.
         */
        @Multipart
        @POST("/drop_photo/thumbs")
        public void postThumbs(
                @Part("access_token") String accessToken,
                @Part("privacy") String privacy,
                @Part("latitude") Double latitude, @Part("longitude") Double longitude, @Part("accuracy") Double accuracy,
                @Part("photo_lat") Double photoLat, @Part("photo_lng") Double photoLng, @Part("photo_acc") Double photoAcc,
                @Part("date") Long date, @Part("place_name") String placeName,
                @Part("story") String story,
                @Part("userfile") TypedFile file,
                Callback<DroppedPhoto> callback
        );

        @GET("/drop_photo/original/filename/{filename}/token/{token}")
        @Streaming
        public void getOriginal(@Path("filename") String filename, @Path("token") String token, Callback<Response> callback);

        /**
         * Answers with a RegResponse whose token fits the token path segment of getOriginal.
         */
        @FormUrlEncoded
        @POST("/drop_photo/reg")
        public void regDownload(@Field("filename") String filename, @Field("access_token") String accessToken, Callback<RegResponse> callback);

        @GET("/drop_photo/thumbs/filename/{filename}")
        @Streaming
        public void getThumbs(@Path("filename") String filename, Callback<Response> callback);

        /**
         * Sends the image in the userfile part, tied to an id and a token, and answers with a
         * DroppedPhoto.
         */
        @Multipart
        @POST("/drop_photo/original")
        public void postOriginal(@Part("id") Long id, @Part("token") String token, @Part("userfile") TypedFile file, Callback<DroppedPhoto> callback
        );
    }

    /**
     * One entry of listPickablePhotos. Field names match the JSON keys exactly, snake_case
     * included.
     */
    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PickablePhoto {
        public Long id;
        public Double latitude, longitude, accuracy, dist;
        public String place_name, filename, expire_time;
        public String status, story;
        public Long date;
        public String uid;
        public String privacy;
        public Double photo_lat, photo_lng, photo_acc;
    }

}
