// Stand-in for the gallery's thread pool (part of its renderer framework): nothing calls a member of it.
package com.drasavo.android.gallery.util;

public class ThreadPool {
}
