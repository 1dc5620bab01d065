// Stand-in for the gallery's GL root view (part of its renderer framework): only the render-thread lock.
package com.drasavo.android.gallery.ui;

import java.util.concurrent.locks.ReentrantLock;

public class GLRoot {
    private final ReentrantLock renderLock = new ReentrantLock();

    public void lockRenderThread() {
        renderLock.lock();
    }

    public void unlockRenderThread() {
        renderLock.unlock();
    }
}
