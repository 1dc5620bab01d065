// Stand-in for drupalfit's DrupalService (not served): the profile of the user an OAuth2 token belongs to,
// GET <endpoint>/user/me?access_token=... on the stand-in server.
package drupalfit;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DrupalService {
    @GET("/user/me")
    void getProfile(@Query("access_token") String accessToken, Callback<User> callback);

    class User {
        public String uid;
        public String name;
        public String mail;
    }
}
