/*
 * Implements every logout callback as an empty method, so logout events are ignored; the
 * LoginManager it stores is read by none of them.
 */
package com.ellevan.network;

import com.sromku.simple.fb.listeners.OnLogoutListener;

public class LogoutListener implements OnLogoutListener {
	final LoginManager manager;

	public LogoutListener(LoginManager lm) {
		manager = lm;
	}

	@Override
	public final void onLogout() {

	}

	@Override
	public final void onThinking() {

	}

	@Override
	public final void onFail(String msg) {

	}

	@Override
	public final void onException(Throwable error) {

	}
}
