package com.ellevan.network;

import android.app.Activity;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.SimpleOnLoginListener;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.listener.OnProfileListener;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.Profile;

/**
 * Continues after the Facebook step. Every failure path reports through
 * loginListener.onLoginError.
 */
class FacebookLoginListener extends SimpleOnLoginListener {

	final LoginManager manager;
	final Activity activity;
	final OnProfileListener profileListener;
	final OnLoginListener loginListener;

	FacebookLoginListener(LoginManager lm, final Activity a,
			final OnProfileListener pl, final OnLoginListener ll) {
		manager = lm;
		activity = a;
		profileListener = pl;
		loginListener = ll;
	}

	@Override
	public final void onLogin(SimpleFacebook sf) {
		OctoryClient.sendFacebookRequest();
		OctoryClient.getInstance(activity);
		OctoryClient.logEventObject("MediaStoreInfo",
				PlaceNameProvider.toMediaInfo(PlaceNameProvider
						.getInstance(activity).getMediaCount()));
		// The profile request is issued before the Parse login starts.
		Profile.request(sf, profileListener);
		manager.loginWithParse(activity, loginListener);
	}

	@Override
	public final void onNotAcceptingPermissions(Permission.Type fa) {
		loginListener.onLoginError("not accepting permissions:" + fa);
	}

	@Override
	public final void onException(Throwable el) {

		// getMessage may be null, giving "Exception:null".
		loginListener.onLoginError("Exception:" + el.getMessage());
	}

	@Override
	public final void onFail(String msg) {
		loginListener.onLoginError(msg);
	}
}
