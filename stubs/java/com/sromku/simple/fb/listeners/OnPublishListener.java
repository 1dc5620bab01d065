// Stand-in for Simple Facebook's listeners.OnPublishListener: onComplete gets the new Graph id, and
// afterComplete follows it.
package com.sromku.simple.fb.listeners;

public class OnPublishListener {
    public void onThinking() {
    }

    public void onComplete(Object response) {
    }

    public void afterComplete() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
