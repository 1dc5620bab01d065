package com.ellevan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public final class Resources8 {
    private Resources8() {
    }

    /**
     * android.resource://package/id, which loads the resource as an image or stream.
     */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
