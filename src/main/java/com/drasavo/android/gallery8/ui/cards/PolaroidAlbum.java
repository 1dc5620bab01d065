/*
 * A PolaroidCard variant for albums, with card type 1 and the album_polaroid layout.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;

import com.drasavo.android.gallery8.R;

public class PolaroidAlbum extends PolaroidCard {

  public PolaroidAlbum(Context context, int layoutResId) {
    super(context, layoutResId);
    // Runs after the PolaroidCard constructor and overrides its type 0 and card_polaroid layout.
    setType(1);
    setCardLayout(R.layout.album_polaroid);
  }
}
