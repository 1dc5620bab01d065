// Stand-in for drupalfit's DrupalManager (not served), a sign-in client on Retrofit 1: the Drupal services
// endpoint (the stand-in server) and its OAuth2 manager. c() = get(), a(String) = setEndpoint,
// a(DrupalOAuth2Manager) = setOAuth2Manager, b() = build(), a() = getOAuth2Manager(), a(Context) = setContext.
package drupalfit;

import android.content.Context;

import retrofit.Callback;
import retrofit.RestAdapter;

public class DrupalManager {
    private static DrupalManager instance;

    private String endpoint;
    private DrupalOAuth2Manager oauth2Manager;
    private DrupalService service;

    public static synchronized DrupalManager c() {
        if (instance == null) instance = new DrupalManager();
        return instance;
    }

    public DrupalManager a(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public DrupalManager a(DrupalOAuth2Manager oauth2Manager) {
        this.oauth2Manager = oauth2Manager;
        return this;
    }

    public DrupalManager b() {
        service = new RestAdapter.Builder().setEndpoint(endpoint).build().create(DrupalService.class);
        return this;
    }

    public DrupalOAuth2Manager a() {
        return oauth2Manager;
    }

    /**
     * Nothing here needs the context.
     */
    public void a(Context context) {
    }

    public void getProfile(String accessToken, Callback<DrupalService.User> callback) {
        service.getProfile(accessToken, callback);
    }
}
