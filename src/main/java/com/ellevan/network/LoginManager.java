/*
 * Keeps a Facebook login and a Parse login in step, treating the user as logged in only when both
 * exist. login picks which missing step to run: a Facebook login via FacebookLoginListener, which
 * then calls loginWithParse, or loginWithParse directly when only the Parse user is absent.
 */
package com.ellevan.network;

import android.app.Activity;

import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.listener.OnProfileListener;
import com.ellevan.model.Profile;

import java.util.Arrays;

public class LoginManager {
	private static LoginManager instance;

	private LoginManager() {

	}

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * True only when SimpleFacebook.isLogin() is true and there is a current ParseUser.
	 */
	public static boolean isLoggedIn(Activity activity) {
		SimpleFacebook.getInstance(activity);
		return SimpleFacebook.isLogin() && ParseUser.getCurrentUser() != null;
	}

	public final void login(final Activity activity,
			final OnLoginListener loginListener) {
		// Uses a fresh OnProfileListener when the caller gives none.
		login(activity, loginListener, new OnProfileListener());
	}

	public final void login(final Activity activity,
			final OnLoginListener loginListener,
			final OnProfileListener profileListener) {
		// When both logins already exist, success and the cached Profile.get() are reported at
		// once with no network call.
		if (isLoggedIn(activity)) {
			loginListener.onLoginSuccess();
			profileListener.onProfileLoaded(Profile.get());
		} else {
			SimpleFacebook.getInstance(activity);
			if (!SimpleFacebook.isLogin()) {

				SimpleFacebook.getInstance(activity);
				SimpleFacebook.login(new FacebookLoginListener(this, activity,
						profileListener, loginListener));

			} else {
				// When isLogin() is true but there is no current ParseUser, the profile is reported and
				// ParseLoginCallback completes the flow.
				if (ParseUser.getCurrentUser() == null) {
					profileListener.onProfileLoaded(Profile.get());
					loginWithParse(activity, loginListener);
				}
			}
		}
	}

	final void loginWithParse(final Activity activity,
			final OnLoginListener loginListener) {
		// Asks Parse for the public_profile permission only; ParseLoginCallback reports the
		// outcome to loginListener.
		ParseFacebookUtils.logIn(Arrays.asList("public_profile"), activity,
				new ParseLoginCallback(this, loginListener));
	}
}
