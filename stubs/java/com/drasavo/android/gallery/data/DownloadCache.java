// Stand-in for the gallery's download cache (part of its renderer framework): nothing calls a member of it.
package com.drasavo.android.gallery.data;

public class DownloadCache {
}
