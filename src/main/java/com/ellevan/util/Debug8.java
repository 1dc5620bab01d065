package com.ellevan.util;

public final class Debug8 {
    private Debug8() {
    }

    /**
     * A place lookup by these coordinates failed.
     */
    public static void log(double latitude, double longitude) {
        Log8.debug("no location at", latitude, longitude);
    }

    /**
     * Logs who called the method that calls this.
     */
    public static void logCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Log8.debug("called from", stack.length > 2 ? stack[2] : null);
    }
}
