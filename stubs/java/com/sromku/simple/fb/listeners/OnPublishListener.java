// Stand-in for Simple Facebook's listeners.OnPublishListener: d_() = onThinking, a(Object) = onComplete with
// the new Graph id, b() = after onComplete, a(String) = onFail, a(Throwable) = onException.
package com.sromku.simple.fb.listeners;

public class OnPublishListener {
    public void d_() {
    }

    public void a(Object response) {
    }

    public void b() {
    }

    public void a(String reason) {
    }

    public void a(Throwable throwable) {
    }
}
