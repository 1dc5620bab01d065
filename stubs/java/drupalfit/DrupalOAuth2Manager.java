// Stand-in for drupalfit's DrupalOAuth2Manager (not served): the OAuth2 password grant against the stand-in
// server.
package drupalfit;

import android.content.Context;

import retrofit.Callback;
import retrofit.RestAdapter;

public class DrupalOAuth2Manager {
    private final DrupalOAuth2 service;
    private final String clientId;
    private final String clientSecret;

    DrupalOAuth2Manager(String endpoint, String clientId, String clientSecret) {
        this.service = new RestAdapter.Builder().setEndpoint(endpoint).build().create(DrupalOAuth2.class);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void requestToken(Context context, String username, String password,
            Callback<DrupalOAuth2.Credential> callback) {
        service.token("password", username, password, clientId, clientSecret, callback);
    }

    public static class Builder {
        private String endpoint;
        private String clientId;
        private String clientSecret;

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public DrupalOAuth2Manager build() {
            return new DrupalOAuth2Manager(endpoint, clientId, clientSecret);
        }
    }
}
