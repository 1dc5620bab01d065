// Stand-in for drupalfit's DrupalManager (not served), a sign-in client on Retrofit 1: the Drupal services
// endpoint (the stand-in server) and its OAuth2 manager.
package drupalfit;

import android.content.Context;

import retrofit.Callback;
import retrofit.RestAdapter;

public class DrupalManager {
    private static DrupalManager instance;

    private String endpoint;
    private DrupalOAuth2Manager oauth2Manager;
    private DrupalService service;

    public static synchronized DrupalManager get() {
        if (instance == null) instance = new DrupalManager();
        return instance;
    }

    public DrupalManager setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public DrupalManager setOAuth2Manager(DrupalOAuth2Manager oauth2Manager) {
        this.oauth2Manager = oauth2Manager;
        return this;
    }

    public DrupalManager build() {
        service = new RestAdapter.Builder().setEndpoint(endpoint).build().create(DrupalService.class);
        return this;
    }

    public DrupalOAuth2Manager getOAuth2Manager() {
        return oauth2Manager;
    }

    /**
     * Nothing here needs the context.
     */
    public void setContext(Context context) {
    }

    public void getProfile(String accessToken, Callback<DrupalService.User> callback) {
        service.getProfile(accessToken, callback);
    }
}
