// Stand-in for the cardslib fork's ImageLoader: what a card hands its thumbnail images to.
package it.gmariotti.cardslib.library.internal.base;

import android.widget.ImageView;

public interface ImageLoader {

  void a(int resId, ImageView imageView);

  void a(String url, ImageView imageView);
}
