// Stand-in for Simple Facebook (a sign-in service on the Facebook SDK 3.x stand-in): login signs a local
// user in (com.facebook.Session), and the profile, friends and publish calls are Graph requests to the
// stand-in Graph server.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.listeners.SimpleOnLoginListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static here, while Simple Facebook calls them on the instance that getInstance
 * returns; such calls still compile against this class.
 */
public class SimpleFacebook {
    private static SimpleFacebook instance;
    private static Activity activity;
    private static final List<String> granted = new ArrayList<String>();

    /**
     * Also opens a session whose token was cached by an earlier login.
     */
    public static SimpleFacebook getInstance(Activity caller) {
        if (instance == null) instance = new SimpleFacebook();
        activity = caller;
        if (Session.getActiveSession() == null && caller != null) Session.setActiveSession(new Session(caller));
        Session session = Session.getActiveSession();
        if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) open(session);
        return instance;
    }

    private static void open(Session session) {
        session.openForRead(null);
        if (!granted.contains("public_profile")) granted.add("public_profile");
    }

    public static boolean isLogin() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public static String getAccessToken() {
        Session session = Session.getActiveSession();
        return session != null ? session.getAccessToken() : null;
    }

    public static List<String> getGrantedPermissions() {
        return granted;
    }

    /**
     * The session opens at once and onLogin follows with only public_profile granted, while Simple
     * Facebook shows the Facebook login and waits for the user.
     */
    public static void login(SimpleOnLoginListener listener) {
        if (Session.getActiveSession() == null) Session.setActiveSession(new Session(activity));
        open(Session.getActiveSession());
        listener.onLogin(instance);
    }

    public static void logout(OnLogoutListener listener) {
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        granted.clear();
        listener.onLogout();
    }

    /**
     * No Facebook activity is started here, so there is no result to take.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Each permission goes into the local list and is reported as granted without asking the user,
     * unlike Simple Facebook, which requests it from Facebook.
     */
    public static void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        for (Permission permission : permissions) {
            if (!granted.contains(permission.value)) granted.add(permission.value);
        }
        listener.onSuccess();
    }

    public static void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        graph("me", properties, "GET", null, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() != null) {
                    listener.onProfileResponse(instance, new Profile(response.getGraphObject().getInnerJSONObject()));
                } else {
                    // A failed request only prints the error, so the listener is never told, while
                    // Simple Facebook reports failures through the listener's onFail.
                    response.getError().printStackTrace();
                }
            }
        });
    }

    public static void getFriends(Profile.Properties properties, final OnFriendsListener listener) {
        listener.onThinking();
        graph("me/friends", properties, "GET", null, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() == null) {
                    listener.onFail(String.valueOf(response.getError().getMessage()));
                    return;
                }
                List<Profile> friends = new ArrayList<Profile>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    friends.add(new Profile(data.optJSONObject(i)));
                }
                listener.onComplete(friends);
            }
        });
    }

    /**
     * The invite dialog of Facebook is not part of this stand-in.
     */
    public static void invite(String message, OnInviteListener listener, String data) {
    }

    public static void publish(String target, Photo photo, OnPublishListener listener) {
        post(target + "/photos", photo.params, listener);
    }

    public static void publish(String target, Video video, OnPublishListener listener) {
        post(target + "/videos", video.params, listener);
    }

    public static void publish(String target, Album album, OnPublishListener listener) {
        post(target + "/albums", album.params, listener);
    }

    private static void post(String path, Map<String, Object> params, final OnPublishListener listener) {
        listener.onThinking();
        graph(path, null, "POST", params, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() == null) {
                    listener.onFail(String.valueOf(response.getError().getMessage()));
                    return;
                }
                listener.onComplete(response.getGraphObject().getInnerJSONObject().optString("id"));
                listener.afterComplete();
            }
        });
    }

    private static void graph(String path, Profile.Properties properties, String method, Map<String, Object> params,
            Request.Callback callback) {
        Map<String, Object> parameters = params != null ? params : new LinkedHashMap<String, Object>();
        if (properties != null) parameters.put("fields", properties.toString());
        new Request(Session.getActiveSession(), path, parameters, method, callback).executeAsync();
    }
}
