package com.drasavo.android.gallery8;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main (not a test): boots the app under Robolectric through {@link AppStart}. */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTestHeader() + ": " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // Robolectric's main thread never ends, and exec:java waits for it: leave through System.exit.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
