// Stand-in for the cardslib fork's ImageLoader: what a card hands its thumbnail images to.
package it.gmariotti.cardslib.library.internal.base;

import android.widget.ImageView;

public interface ImageLoader {

  void loadImage(int resId, ImageView imageView);

  void loadImage(String url, ImageView imageView);
}
