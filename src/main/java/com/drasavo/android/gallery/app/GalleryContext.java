package com.drasavo.android.gallery.app;

import android.content.Context;

/**
 * Gives gallery screens their Android context.
 */
public interface GalleryContext
{
    public Context getContext();
}
