// Stand-in for Couchbase Lite's auth.FacebookAuthorizer: signs a replication in to the sync gateway with the
// Facebook token registered for an email and site (POST <db>/_facebook, as Sync Gateway; it answers with a
// session cookie).
package com.couchbase.lite.auth;

import java.util.HashMap;
import java.util.Map;

public class FacebookAuthorizer {
    private static final Map<String, String> accessTokens = new HashMap<String, String>();

    private final String email;

    public FacebookAuthorizer(String email) {
        this.email = email;
    }

    public static synchronized String registerAccessToken(String accessToken, String email, String origin) {
        accessTokens.put(email + " " + origin, accessToken);
        return email;
    }

    /**
     * The body of the sign-in request for the given database URL.
     */
    public Map<String, Object> loginParameters(String site) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        synchronized (FacebookAuthorizer.class) {
            parameters.put("access_token", accessTokens.get(email + " " + site));
        }
        parameters.put("email", email);
        parameters.put("remote_url", site);
        return parameters;
    }
}
