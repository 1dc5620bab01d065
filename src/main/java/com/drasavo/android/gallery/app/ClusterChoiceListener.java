/*
 * Handles a click in a dialog list by looking up the clicked row's entry in items and passing it
 * to the runner as a cluster type.
 */
package com.drasavo.android.gallery.app;

import android.content.DialogInterface;

import java.util.List;

class ClusterChoiceListener implements DialogInterface.OnClickListener
{
    final GalleryActionBar bar;
    final GalleryActionBar.ClusterRunner runner;
    final List items;

    ClusterChoiceListener(GalleryActionBar bar, GalleryActionBar.ClusterRunner runner, List items)
    {
        this.bar = bar;
        this.runner = runner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The entry at index which must be an Integer, or the cast throws, and which must lie
        // within the bounds of items.
        runner.selectCluster((Integer)items.get(which));
    }
}
