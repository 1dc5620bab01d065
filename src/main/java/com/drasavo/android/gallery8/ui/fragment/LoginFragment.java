package com.drasavo.android.gallery8.ui.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.model.Setting;
import com.ellevan.init.Init;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.network.LoginManager;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.LoginActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The welcome LoginActivity shows (layout login, tag "LoginFragment") until the welcome is done:
 * sign in through LoginManager, or go on without. Both end the welcome and open HomeActivity.
 * When AccountManager opens LoginActivity, the own account can log in here too.
 */
public class LoginFragment extends Fragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.login_welcome, container, false);
    v.findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        LoginManager.getInstance().login(getActivity(), new SimpleOnLoginListener() {
          @Override
          public void onLoginSuccess() {
            goOn();
          }
        });
      }
    });
    v.findViewById(R.id.login_go_on).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        goOn();
      }
    });
    // Started by AccountManager (AuthenticatorService): the own account logs in through OctoryClient.
    if (getActivity().getIntent().hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)) {
      v.findViewById(R.id.login_account).setVisibility(View.VISIBLE);
      v.findViewById(R.id.login_account_sign_in).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          logIn(((TextView) v.findViewById(R.id.login_user)).getText().toString(),
              ((TextView) v.findViewById(R.id.login_password)).getText().toString());
        }
      });
    }
    return v;
  }

  /**
   * Adds the account through OctoryClient; its intent's extras are LoginActivity's result, which
   * finish() hands to AccountManager.
   */
  final void logIn(final String user, final String password) {
    final LoginActivity activity = (LoginActivity) getActivity();
    OctoryClient.getInstance(activity).login(activity, user, password, new Callback<OctoryClient.Sign>() {
      @Override
      public void success(final OctoryClient.Sign sign, final Response response) {
        activity.result = sign.intent.getExtras();
        activity.finish();
      }

      @Override
      public void failure(final RetrofitError error) {
        Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Marks the welcome done (the place worker waits for hasWelcomeProvision; later starts skip
   * this screen) and opens HomeActivity with LoginActivity's extras, as LoginActivity does.
   */
  final void goOn() {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Setting.passive("hasWelcomeProvision");
    Init.isFromTourActivity = true;
    Intent intent = new Intent();
    intent.setClass(activity, HomeActivity.class);
    Bundle bundle = activity.getIntent().getExtras();
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
    activity.finish();
  }
}
