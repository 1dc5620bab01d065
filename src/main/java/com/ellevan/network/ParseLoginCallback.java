/*
 * Reports the outcome of the Parse login to the OnLoginListener and, after success, sends an
 * asynchronous Graph me request whose MeCallback saves the Facebook id and name on the current
 * ParseUser.
 */
package com.ellevan.network;

import com.facebook.Request;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.ellevan.listener.OnLoginListener;

class ParseLoginCallback
		implements
			LogInCallback {
	final LoginManager manager;
	final OnLoginListener listener;

	ParseLoginCallback(LoginManager m, OnLoginListener l) {
		manager = m;
		listener = l;
	}

	@Override
	public final void done(ParseUser user, ParseException exception) {
		if (exception == null) {
			listener.onLoginSuccess();
			Request.newMeRequest(ParseFacebookUtils.getSession(), new MeCallback(this))
					.executeAsync();
			
		} else {
			listener.onLoginError(exception.getMessage());
		}
	}
}
