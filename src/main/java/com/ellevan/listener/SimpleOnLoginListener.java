package com.ellevan.listener;

/**
 * Simplified implementation of the {@link OnLoginListener} containing only those methods
 * in which interest might be had.
 *
 */
public class SimpleOnLoginListener implements OnLoginListener {

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginError(final String text) {

    }
}
