// Stand-in for Simple Facebook's listeners.OnNewPermissionsListener.
package com.sromku.simple.fb.listeners;

public class OnNewPermissionsListener {
    public void onThinking() {
    }

    public void onSuccess() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }

    public void onNotAcceptingPermissions() {
    }
}
