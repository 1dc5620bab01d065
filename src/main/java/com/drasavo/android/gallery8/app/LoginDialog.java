/*
 * Runs the listener's success callback at once when a user is logged in; otherwise asks with a
 * dialog. Yes starts LoginManager's login with the same listener and closes the dialog; No, or a
 * touch outside, closes it without calling the listener.
 */
package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.network.LoginManager;

public class LoginDialog {

	public static void requireLogin(final Activity activity, final OnLoginListener listener) {
		final LoginManager manager = LoginManager.getInstance();
		if (LoginManager.isLoggedIn(activity)) {
			listener.onLoginSuccess();
		} else {
			final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(activity);

			builder.withTitle("sign-in?").withMessage("Sign-in can enable more features").withButton1Text("Yes").withButton2Text("No, thanks").isCancelableOnTouchOutside(true).withTitleColor("#EE000000").withDividerColor("#33000000").withMessageColor("#EE000000").withDialogColor("#88FFFFFF").setButton1Click(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					manager.login(activity, listener);
					builder.dismiss();
				}
			}).setButton2Click(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					builder.dismiss();
				}
			}).show();
		}
	}

}
