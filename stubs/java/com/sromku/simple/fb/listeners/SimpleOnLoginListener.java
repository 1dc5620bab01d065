// Stand-in for Simple Facebook's listeners.SimpleOnLoginListener.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;

public class SimpleOnLoginListener {
    public void onLogin(SimpleFacebook facebook) {
    }

    public void onNotAcceptingPermissions(Permission.Type type) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }
}
