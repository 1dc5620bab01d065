/*
 * Callback contract for a login attempt: success, or an error with message text.
 */
package com.ellevan.listener;

public interface OnLoginListener {
    public void onLoginSuccess();
    public void onLoginError(String text);
}
