// Stand-in for Simple Facebook's listeners.OnFriendsListener: onComplete(List) hands the friends on to
// onComplete(Object).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public class OnFriendsListener {
    public void onThinking() {
    }

    public void onComplete(List<Profile> response) {
        onComplete((Object) response);
    }

    public void onComplete(Object response) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
