// Stand-in for the Facebook SDK 3.x Session (a sign-in service): a local signed-in user. Opening signs the
// local user in with the token of the setting "graph.token"; the token is kept in SharedPreferences, as the
// SDK's token cache, so a new Session finds it (CREATED_TOKEN_LOADED).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    private static Session activeSession;

    private final SharedPreferences cache;
    private SessionState state;
    private String accessToken;

    public static class OpenRequest {
    }

    public Session(Context context) {
        cache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
        accessToken = cache.getString("token", null);
        state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void openForRead(OpenRequest request) {
        if (accessToken == null) {
            accessToken = Request.setting("graph.token");
            cache.edit().putString("token", accessToken).commit();
        }
        state = SessionState.OPENED;
    }

    public void closeAndClearTokenInformation() {
        cache.edit().remove("token").commit();
        accessToken = null;
        state = SessionState.CLOSED;
    }
}
