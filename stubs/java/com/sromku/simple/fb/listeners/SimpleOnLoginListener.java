// Stand-in for Simple Facebook's listeners.SimpleOnLoginListener: a(SimpleFacebook) = onLogin,
// a(Permission.Type) = onNotAcceptingPermissions, a(Throwable) = onException, a(String) = onFail.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;

public class SimpleOnLoginListener {
    public void a(SimpleFacebook facebook) {
    }

    public void a(Permission.Type type) {
    }

    public void a(Throwable throwable) {
    }

    public void a(String reason) {
    }
}
