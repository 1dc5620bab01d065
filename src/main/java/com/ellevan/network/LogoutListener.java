package com.ellevan.network;

import com.sromku.simple.fb.listeners.OnLogoutListener;

/**
 * All callbacks are no-ops and the held LoginManager is unused.
 */
public class LogoutListener implements OnLogoutListener {
	final LoginManager manager;

	public LogoutListener(LoginManager lm) {
		manager = lm;
	}

	@Override
	public final void a() {

	}

	@Override
	public final void d_() {

	}

	@Override
	public final void a(String msg) {

	}

	@Override
	public final void a(Throwable error) {

	}
}
