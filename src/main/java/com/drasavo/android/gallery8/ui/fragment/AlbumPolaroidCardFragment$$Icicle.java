/*
 * Writes the fragment's zoomLevel into a Bundle under BASE_KEY plus "mLevelValue" and reads it
 * back, chaining to a no-op parent helper; save returns the same bundle, and restore returns null
 * for a null bundle without touching the fragment.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.os.Bundle;

import icepick.StateHelper;

public class AlbumPolaroidCardFragment$$Icicle implements StateHelper<Bundle> {
  private static final String BASE_KEY = "com.drasavo.android.gallery8.ui.fragment.AlbumPolaroidCardFragment$$Icicle.";
  private final StateHelper<Bundle> parent = (StateHelper<Bundle>) StateHelper.NO_OP;

  @Override
  public Bundle restoreInstanceState(Object o, Bundle state) {
    AlbumPolaroidCardFragment target = (AlbumPolaroidCardFragment) o;
    if (state == null) {
      return null;
    }
    // If the key is absent, getInt yields 0, which replaces the default of 20000.
    target.zoomLevel = state.getInt(BASE_KEY + "mLevelValue");

    return parent.restoreInstanceState(target, state);
  }

  @Override
  public Bundle saveInstanceState(Object o, Bundle state) {
    AlbumPolaroidCardFragment target = (AlbumPolaroidCardFragment) o;
    parent.saveInstanceState(target, state);
    state.putInt(BASE_KEY + "mLevelValue", target.zoomLevel);
    return state;
  }
}
