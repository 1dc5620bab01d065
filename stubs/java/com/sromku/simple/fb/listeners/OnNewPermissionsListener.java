// Stand-in for Simple Facebook's listeners.OnNewPermissionsListener: d_() = onThinking, b() = onSuccess,
// a(String) = onFail, a(Throwable) = onException, c() = onNotAcceptingPermissions.
package com.sromku.simple.fb.listeners;

public class OnNewPermissionsListener {
    public void d_() {
    }

    public void b() {
    }

    public void a(String reason) {
    }

    public void a(Throwable throwable) {
    }

    public void c() {
    }
}
