/*
 * Retrofit client for photo posting on the shared base URL. getService builds the OkHttp and
 * Jackson adapter once and returns the same PostPhotoService afterwards. post uploads an image and
 * answers with a PhotoPath. getOriginal and getThumb then stream a stored image back by filename.
 */
package com.ellevan.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.squareup.okhttp.OkHttpClient;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public class OctoryPostPhotoClient {
    public static final String endpoint = OctoryClient.baseUrl;
    private static PostPhotoService service;

    public static PostPhotoService getService() {
        if (service == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            OkClient okClient = new OkClient(okHttpClient);
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setErrorHandler(new ErrorHandler())
                    .setClient(okClient)
                    .setConverter(new JacksonConverter())
                    .build()
                    .create(PostPhotoService.class);
        }
        return service;
    }

    /**
     * Prints each failure and passes it on unchanged, so callers see the original RetrofitError.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorHandler implements retrofit.ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            cause.printStackTrace();
            return cause;
        }
    }

    public interface PostPhotoService {
        /**
         * Multipart upload carrying the file in the userfile part and the access token as a text
         * part.
         */
        @Multipart
        @POST("/post_photo")
        public void post(
                @Part("userfile") TypedFile photoFile,
                @Part("access_token") String accessToken,
                Callback<PhotoPath> callback
        );

        /**
         * Streaming download, so the callback must read the Response body itself instead of
         * getting a converted object.
         */
        @GET("/post_photo/o/filename/{filename}")
        @Streaming
        public void getOriginal(@Path("filename") String filename, Callback<Response> callback);

        @GET("/post_photo/thumb/filename/{filename}")
        @Streaming
        public void getThumb(@Path("filename") String filename, Callback<Response> callback);
    }

    /**
     * Answer to post, with one field for the thumbnail and one for the full image; the field names
     * follow the JSON keys.
     */
    @Keep
    @KeepClassMembers
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PhotoPath {
        public String thumb;
        public String o;
    }

}
