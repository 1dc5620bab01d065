// Stand-in for Simple Facebook (a sign-in service on the Facebook SDK 3.x stand-in): login signs a local
// user in (com.facebook.Session), and the profile, friends and publish calls are Graph requests to the
// stand-in Graph server. Shrunk names as the app calls them: a(Activity) = getInstance, c() = isLogin,
// b() = the access token, d() = getGrantedPermissions, a(listener) = login / logout, a(props, listener) =
// getProfile / getFriends, a(target, entity, listener) = publish, a(Permission[], listener) =
// requestNewPermissions, a(int, int, Intent) = onActivityResult.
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

public class SimpleFacebook {
    private static SimpleFacebook instance;
    private static Activity activity;
    private static final List<String> granted = new ArrayList<String>();

    public static SimpleFacebook getInstance(Activity a) {
        return a(a);
    }

    /**
     * Also opens a session whose token was cached by an earlier login.
     */
    public static SimpleFacebook a(Activity a) {
        if (instance == null) instance = new SimpleFacebook();
        activity = a;
        if (Session.getActiveSession() == null && a != null) Session.setActiveSession(new Session(a));
        Session session = Session.getActiveSession();
        if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) open(session);
        return instance;
    }

    private static void open(Session session) {
        session.openForRead(null);
        if (!granted.contains("public_profile")) granted.add("public_profile");
    }

    public static boolean c() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public static String b() {
        Session session = Session.getActiveSession();
        return session != null ? session.getAccessToken() : null;
    }

    public static List<String> d() {
        return granted;
    }

    public static void a(SimpleOnLoginListener listener) {
        if (Session.getActiveSession() == null) Session.setActiveSession(new Session(activity));
        open(Session.getActiveSession());
        listener.a(instance);
    }

    public static void a(OnLogoutListener listener) {
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        granted.clear();
        listener.a();
    }

    /**
     * No Facebook activity is started here, so there is no result to take.
     */
    public static void a(int requestCode, int resultCode, Intent data) {
    }

    public static void a(Permission[] permissions, OnNewPermissionsListener listener) {
        for (Permission permission : permissions) {
            if (!granted.contains(permission.J)) granted.add(permission.J);
        }
        listener.b();
    }

    public static void a(Profile.Properties properties, final OnProfileListener listener) {
        graph("me", properties, "GET", null, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() != null) {
                    listener.a(instance, new Profile(response.getGraphObject().getInnerJSONObject()));
                } else {
                    response.getError().printStackTrace();
                }
            }
        });
    }

    public static void getFriends(Profile.Properties properties, OnFriendsListener listener) {
        a(properties, listener);
    }

    public static void a(Profile.Properties properties, final OnFriendsListener listener) {
        listener.d_();
        graph("me/friends", properties, "GET", null, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() == null) {
                    listener.a(String.valueOf(response.getError().getMessage()));
                    return;
                }
                List<Profile> friends = new ArrayList<Profile>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    friends.add(new Profile(data.optJSONObject(i)));
                }
                listener.a(friends);
            }
        });
    }

    /**
     * The invite dialog of Facebook is not part of this stand-in.
     */
    public static void invite(String message, OnInviteListener listener, String data) {
    }

    public static void a(String target, Photo photo, OnPublishListener listener) {
        publish(target + "/photos", photo.params, listener);
    }

    public static void a(String target, Video video, OnPublishListener listener) {
        publish(target + "/videos", video.params, listener);
    }

    public static void a(String target, Album album, OnPublishListener listener) {
        publish(target + "/albums", album.params, listener);
    }

    private static void publish(String path, Map<String, Object> params, final OnPublishListener listener) {
        listener.d_();
        graph(path, null, "POST", params, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getGraphObject() == null) {
                    listener.a(String.valueOf(response.getError().getMessage()));
                    return;
                }
                listener.a((Object) response.getGraphObject().getInnerJSONObject().optString("id"));
                listener.b();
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
