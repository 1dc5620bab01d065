// Stand-in for Simple Facebook's listeners.OnFriendsListener: d_() = onThinking, a(List) = onComplete (handed
// on to a(Object)), a(String) = onFail, a(Throwable) = onException.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public class OnFriendsListener {
    public void d_() {
    }

    public void a(List<Profile> response) {
        a((Object) response);
    }

    public void a(Object response) {
    }

    public void a(String reason) {
    }

    public void a(Throwable throwable) {
    }
}
