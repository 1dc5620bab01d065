// Stand-in for cardslib's CardThumbnail (a fork): the card's image, from a
// resource or a URL, loaded through the card's ImageLoader.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardThumbnail extends BaseCard {

  int resId = -1;
  String url;

  public CardThumbnail(Context context) {
    super(context);
  }

  public void setDrawableResource(int resId) {
    this.resId = resId;
  }

  public void setUrlResource(String url) {
    this.url = url;
  }

  /** Loads the image into the view; without an ImageLoader the view loads it itself. */
  public void show(ImageView view) {
    if (resId >= 0) {
      if (parentCard.imageLoader != null) {
        parentCard.imageLoader.loadImage(resId, view);
      } else {
        view.setImageResource(resId);
      }
    } else if (url != null) {
      if (parentCard.imageLoader != null) {
        parentCard.imageLoader.loadImage(url, view);
      } else {
        view.setImageURI(Uri.parse(url));
      }
    }
  }
}
