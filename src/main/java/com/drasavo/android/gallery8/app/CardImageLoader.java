/*
 * Implements the card library's image-loading hook by handing each URL to ImageLoader8, which
 * shows it in the given ImageView. One shared instance is created on the first getInstance call
 * and keeps that call's context for every later load. peekInstance reads that instance without
 * creating one.
 */
package com.drasavo.android.gallery8.app;

import android.content.Context;
import android.widget.ImageView;

import com.ellevan.media.ImageLoader8;

import it.gmariotti.cardslib.library.internal.base.ImageLoader;

/**
 * Loads card images into ImageViews through ImageLoader8.
 *
 * @see ImageLoader
 */
public class CardImageLoader implements ImageLoader {

	private CardImageLoader(Context context) {
		this.context = context;
	}

	private Context context;

	private static CardImageLoader instance;

	public static CardImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new CardImageLoader(context);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has been called once.
	 */
	public static CardImageLoader peekInstance() {
		return instance;
	}

	@Override
	public final void loadImage(int resId, ImageView imageView) {
	}

	/**
	 * Any URL starting with "http", so https as well, takes the options-based display call; any
	 * other string, such as a local path, goes through plain displayImage. Nothing happens when
	 * ImageLoader8 gives no loader.
	 */
	@Override
	public final void loadImage(String url, ImageView imageView) {
		// Use imageloader; remote URLs and local paths are loaded differently
		ImageLoader8 loader = ImageLoader8.getInstance(context);
		if (loader != null) {
			if (url.startsWith("http")) {
				loader.displayImageWithOptions(url, imageView);
			} else {
				loader.displayImage(url, imageView);
			}
		}

	}

}
