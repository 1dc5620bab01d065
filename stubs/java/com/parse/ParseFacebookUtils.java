// Stand-in for ParseFacebookUtils (not served): a plain sign-in. It logs the local Facebook user (the
// stand-in Session and its Graph "me") in to the real Parse server as a Parse user named by the Facebook id,
// and signs that user up on the first login.
package com.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Collection;

public final class ParseFacebookUtils {
    public static Session getSession() {
        return Session.getActiveSession();
    }

    public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("ParseFacebookLogIn") {
            public void run() {
                ParseUser user = null;
                ParseException error = null;
                Response me = Request.newMeRequest(getSession(), null).executeAndWait();
                try {
                    if (me.getGraphObject() == null) throw new ParseException(me.getError());
                    String id = new GraphUser(me.getGraphObject().getInnerJSONObject()).getId();
                    try {
                        user = ParseUser.logIn(id, getSession().getAccessToken());
                    } catch (ParseException e) {
                        if (e.getCode() != ParseException.OBJECT_NOT_FOUND) throw e;
                        user = new ParseUser();
                        user.setUsername(id);
                        user.setPassword(getSession().getAccessToken());
                        user.signUp();
                    }
                } catch (ParseException e) {
                    error = e;
                }
                final ParseUser result = user;
                final ParseException exception = error;
                handler.post(new Runnable() {
                    public void run() {
                        callback.done(result, exception);
                    }
                });
            }
        }.start();
    }
}
