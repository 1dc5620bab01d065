/*
 * Entry activity that also serves as an account authenticator screen. It starts app
 * initialization, then either forwards straight to HomeActivity, carrying its extras, when the
 * welcome provision setting is true, or shows the login layout. Activity results go to the
 * Facebook helper and the login fragment. finish reports the result field, or a cancel, back to
 * the account manager request exactly once.
 */
package com.drasavo.android.gallery8.app;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.activeandroid.app.Settings;
import com.activeandroid.model.Setting;
import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.init.Init;
import com.ellevan.stats.StatsFragmentActivity;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.LoginFragment;

public class LoginActivity extends StatsFragmentActivity {

	private AccountAuthenticatorResponse authenticatorResponse = null;

	/**
	 * Set from outside this class before finish; finish sends it as the authenticator result.
	 */
	public Bundle result = null;

	private LoginFragment loginFragment;

	private SimpleFacebook facebook;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The response is present only when the account manager started this activity;
		// onRequestContinued tells it the request is in progress.
		authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (authenticatorResponse != null) {
			authenticatorResponse.onRequestContinued();
		}

		Init.initialize(this);
		Init.start();

		// The setting defaults to false, so without a stored value the login layout is shown.
		if (Setting.getBoolean("hasWelcomeProvision", false)) {

			Init.isFromTourActivity = false;

			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, HomeActivity.class);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Extras such as launch data pass on unchanged to HomeActivity.
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.login);
			// The fragment must be in the login layout under the tag "LoginFragment"; on the
			// forwarding branch this field stays null.
			loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		facebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper is fetched in onResume, so a result that arrives earlier skips it.
		if (facebook != null) {
			SimpleFacebook.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		loginFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return new Settings();
	}

	@Override
	public void finish() {

		// A null result is reported as a cancel; clearing the response makes a second finish call
		// report nothing.
		if (authenticatorResponse != null) {
			// send the result bundle back if set, otherwise send an error.
			if (result != null) {
				authenticatorResponse.onResult(result);
			} else {
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			authenticatorResponse = null;
		}
		super.finish();
	}

}
