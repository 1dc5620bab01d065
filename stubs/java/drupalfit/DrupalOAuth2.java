// Stand-in for drupalfit's DrupalOAuth2 (not served): the OAuth2 token endpoint, POST <oauth2 url>/token.
package drupalfit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DrupalOAuth2 {
    @FormUrlEncoded
    @POST("/token")
    void token(@Field("grant_type") String grantType, @Field("username") String username,
            @Field("password") String password, @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret, Callback<Credential> callback);

    class Credential {
        public String access_token;
        public String token_type;
        public long expires_in;
        public String refresh_token;
    }
}
