/*
 * Contract for the application object that gallery code uses. It supplies the data manager, image
 * and download caches and thread pool, along with a content resolver, main looper, resources and
 * an Android context.
 */
package com.drasavo.android.gallery.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.drasavo.android.gallery.data.DataManager;
import com.drasavo.android.gallery.data.DownloadCache;
import com.drasavo.android.gallery.data.ImageCacheService;
import com.drasavo.android.gallery.util.ThreadPool;

public interface GalleryApp
{
    public DataManager getDataManager();

    public ImageCacheService getImageCacheService();

    public DownloadCache getDownloadCache();

    public ThreadPool getThreadPool();

    // Gets a ContentResolver.
    public ContentResolver getContentResolver();

    // Gets a Looper.
    public Looper getMainLooper();

    // Gets the Resources instance.
    public Resources getResources();

    // Gets an Android context.
    public Context getAndroidContext();
}
