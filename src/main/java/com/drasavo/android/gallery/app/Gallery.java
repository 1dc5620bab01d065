package com.drasavo.android.gallery.app;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.ellevan.media.PlaceNameProvider;
import com.drasavo.android.gallery.R;
import com.drasavo.android.gallery.data.DataManager;
import com.drasavo.android.gallery.data.DownloadCache;
import com.drasavo.android.gallery.data.ImageCacheService;
import com.drasavo.android.gallery.ui.GLRoot;
import com.drasavo.android.gallery.util.ThreadPool;

/**
 * Hosts the gallery's state stack under GalleryActionBar: the cluster drop-down starts a state
 * for the chosen cluster of the top media set, and the search item searches the cards.
 */
public class Gallery extends SherlockFragmentActivity implements GalleryActivity, GalleryActionBar.ClusterRunner
{
    private final StateManager stateManager = new StateManager();
    private final GLRoot glRoot = new GLRoot();
    private GalleryActionBar galleryActionBar;

    private final GalleryApp galleryApp = new GalleryApp() {
        private final DataManager dataManager = new DataManager();
        private final ImageCacheService imageCacheService = new ImageCacheService();
        private final DownloadCache downloadCache = new DownloadCache();
        private final ThreadPool threadPool = new ThreadPool();

        public DataManager getDataManager() { return dataManager; }
        public ImageCacheService getImageCacheService() { return imageCacheService; }
        public DownloadCache getDownloadCache() { return downloadCache; }
        public ThreadPool getThreadPool() { return threadPool; }
        public ContentResolver getContentResolver() { return Gallery.this.getContentResolver(); }
        public Looper getMainLooper() { return Gallery.this.getMainLooper(); }
        public Resources getResources() { return Gallery.this.getResources(); }
        public Context getAndroidContext() { return Gallery.this; }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PlaceNameProvider.getInstance(this);
        galleryActionBar = new GalleryActionBar(this);
        selectCluster(1);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        menu.add(0, R.id.action_search, 0, R.string.search).setIcon(R.drawable.ic_action_search)
                .setActionView(new SearchView(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        galleryActionBar.setupSearch(new Menu(menu));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A recent query picked from the search view's suggestions comes back as a search intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            galleryActionBar.submitQuery(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    public void selectCluster(int clusterType)
    {
        Bundle data = new Bundle();
        data.putString("media-path", FilterUtils.newClusterPath(DataManager.getTopSetPath(3), clusterType));
        stateManager.startState(data);
        galleryActionBar.showClusterMenu(clusterType, this);
    }

    /**
     * Search results show under the search entry of the drop-down.
     */
    public void prepareSearch()
    {
        galleryActionBar.showClusterMenu(64, this);
    }

    public Context getContext() { return this; }
    public GalleryApp getGalleryApp() { return galleryApp; }
    public StateManager getStateManager() { return stateManager; }
    public GLRoot getGLRoot() { return glRoot; }
    public GalleryActionBar getGalleryActionBar() { return galleryActionBar; }
}
