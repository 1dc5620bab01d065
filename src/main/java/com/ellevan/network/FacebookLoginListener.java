/*
 * Carries a Facebook login result into the rest of the login flow: on success it records
 * analytics, requests the profile and then signs into Parse through LoginManager, while each
 * failure path reports through OnLoginListener.onLoginError.
 */
package com.ellevan.network;

import android.app.Activity;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.SimpleOnLoginListener;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.listener.OnProfileListener;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.Profile;

class FacebookLoginListener extends SimpleOnLoginListener {

	final LoginManager manager;
	final Activity activity;
	final OnProfileListener profileListener;
	final OnLoginListener loginListener;

	FacebookLoginListener(LoginManager manager, final Activity activity,
			final OnProfileListener profileListener, final OnLoginListener loginListener) {
		this.manager = manager;
		this.activity = activity;
		this.profileListener = profileListener;
		this.loginListener = loginListener;
	}

	@Override
	public final void onLogin(SimpleFacebook facebook) {
		// Runs in this order on success: the OctoryClient calls first, then the profile request,
		// then the Parse login, whose own callback reports success to loginListener.
		OctoryClient.sendFacebookRequest();
		OctoryClient.getInstance(activity);
		OctoryClient.logEventObject("MediaStoreInfo",
				PlaceNameProvider.toMediaInfo(PlaceNameProvider
						.getInstance(activity).getMediaCount()));
		Profile.request(facebook, profileListener);
		manager.loginWithParse(activity, loginListener);
	}

	@Override
	public final void onNotAcceptingPermissions(Permission.Type permission) {
		// Failure messages are a prefix plus detail, e.g. a refused permission type gives "not
		// accepting permissions:" followed by that type.
		loginListener.onLoginError("not accepting permissions:" + permission);
	}

	@Override
	public final void onException(Throwable error) {

		loginListener.onLoginError("Exception:" + error.getMessage());
	}

	@Override
	public final void onFail(String msg) {
		loginListener.onLoginError(msg);
	}
}
