package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.model.Setting;
import com.ellevan.init.Init;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.network.LoginManager;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;

/**
 * The welcome LoginActivity shows (layout login, tag "LoginFragment") until the welcome is done:
 * sign in through LoginManager, or go on without. Both end the welcome and open HomeActivity.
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
    return v;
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
