/*
 * Tags each line with the simple class name of the first stack frame outside com.ellevan.util,
 * starts it with that frame's method name, and then adds each value after a space. A Throwable
 * among the values also gets its stack trace logged as a separate line.
 */
package com.ellevan.util;

import android.util.Log;

/**
 * Logs under the calling class's name, with the calling method and the values given.
 */
public final class Log8 {
    private Log8() {
    }

    public static void debug(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void trace() {
        debug();
    }

    public static void logEvent() {
        debug();
    }

    public static void error(Object value) {
        print(Log.ERROR, value);
    }

    // The caller is the first frame outside this package.
    static StackTraceElement caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            // Skipping the whole package also skips helpers such as Debug8 that call Log8, so the
            // tag names their caller.
            if (!element.getClassName().startsWith("com.ellevan.util.")) {
                return element;
            }
        }
        return null;
    }

    private static void print(int priority, Object... values) {
        StackTraceElement caller = caller();
        // With no such frame, the tag falls back to "Log8" and the message has no method prefix.
        String tag = caller == null ? "Log8" : caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
        StringBuilder message = new StringBuilder(caller == null ? "" : caller.getMethodName() + "()");
        for (Object value : values) {
            message.append(' ').append(value);
        }
        Log.println(priority, tag, message.toString());
        for (Object value : values) {
            if (value instanceof Throwable) {
                Log.println(priority, tag, Log.getStackTraceString((Throwable) value));
            }
        }
    }
}
