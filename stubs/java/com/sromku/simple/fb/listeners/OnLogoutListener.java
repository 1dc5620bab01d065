// Stand-in for Simple Facebook's listeners.OnLogoutListener: a() = onLogout, d_() = onThinking,
// a(String) = onFail, a(Throwable) = onException.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void a();

    void d_();

    void a(String reason);

    void a(Throwable throwable);
}
