// Stand-in for Simple Facebook's listeners.OnLogoutListener.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();

    void onThinking();

    void onFail(String reason);

    void onException(Throwable throwable);
}
