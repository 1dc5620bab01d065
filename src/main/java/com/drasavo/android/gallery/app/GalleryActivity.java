/*
 * Contract for the activity hosting the gallery, exposing its app services, state stack, GL root
 * and action bar.
 */
package com.drasavo.android.gallery.app;

import com.drasavo.android.gallery.ui.GLRoot;

public interface GalleryActivity extends GalleryContext
{
    public GalleryApp getGalleryApp();

    public StateManager getStateManager();

    public GLRoot getGLRoot();

    public GalleryActionBar getGalleryActionBar();
}
