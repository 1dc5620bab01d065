/*
 * Configures the shared Universal Image Loader engine and exposes display helpers over it. The
 * private constructor, reached through getInstance(Context), builds default display options from
 * resources and the platform version and initializes the engine with them. It also prepares a
 * second, fixed option set kept in displayOptions. displayImage with only a URI and a view relies
 * on the engine defaults, while displayImageWithOptions and the listener overload pass
 * displayOptions through displayAware.
 */
package com.ellevan.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ContentImageDecoder;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ellevan.R;

public class ImageLoader8 {
    private static ImageLoader8 instance;
    private DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;

    private ImageLoader8(final Context context) {
        Bitmap.Config bitmapConfig = null;
        try {
            // The resource string must exactly name a Bitmap.Config constant: "RGB_565" gives
            // RGB_565, while an unknown name such as "rgb565" throws IllegalArgumentException and
            // falls back to ARGB_8888.
            bitmapConfig = Bitmap.Config.valueOf(context.getResources()
                    .getString(R.string.bitmap_config));
        } catch (final IllegalArgumentException e) {
            bitmapConfig = null;
        }
        if (null == bitmapConfig) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        ImageScaleType imageScaleType = null;
        try {
            // The scale type follows the same pattern and falls back to EXACTLY when the name
            // matches no constant.
            imageScaleType = ImageScaleType.valueOf(context
                    .getResources().getString(R.string.image_scale_type));
        } catch (final IllegalArgumentException e) {
            imageScaleType = null;
        }
        if (null == imageScaleType) {
            imageScaleType = ImageScaleType.EXACTLY;
        }

        final boolean considerExifParams;
        final boolean cacheInMemory;
        // On API 10 and older, the default options turn off memory caching and EXIF orientation
        // handling; newer versions turn both on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            considerExifParams = cacheInMemory = false;
        } else {
            considerExifParams = cacheInMemory = true;
        }
        DisplayImageOptions defaultOptions;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(new ColorDrawable(android.R.color.transparent));
        builder.cacheInMemory(cacheInMemory);
        // The default options never cache on disk, unlike displayOptions below.
        builder.cacheOnDisk(false);
        builder = builder.bitmapConfig(bitmapConfig);
        builder.imageScaleType(imageScaleType);
        builder.considerExifParams(considerExifParams);
        defaultOptions = builder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        // The engine uses one loading thread per available processor, for example 4 on a quad-core
        // device.
        int maxThreads = Runtime.getRuntime().availableProcessors();
        configBuilder.threadPoolSize(maxThreads);
        configBuilder.diskCacheFileCount(100);

        // When the same URI is decoded at a new size, that size replaces the earlier one in the
        // memory cache instead of both being kept.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.imageDecoder(new ContentImageDecoder(context));
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        // Verbose engine logging is turned on only when the app is built as debuggable.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            configBuilder.writeDebugLogs();
        }

        // The engine is the library-wide singleton, so this configuration applies to every use of
        // ImageLoader.getInstance() in the process.
        final ImageLoader engine = ImageLoader.getInstance();
        // build() fills every setting left unset with the library defaults
        engine.init(configBuilder.build());
        // displayOptions ignores the resource settings and the API-level switch: it always caches
        // in memory and on disk, uses ARGB_8888 and EXACTLY, and applies EXIF orientation.
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.showImageOnLoading(new ColorDrawable(android.R.color.transparent));
        builder2.cacheInMemory(true);
        builder2.cacheOnDisk(true);
        builder2 = builder2.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder2.imageScaleType(ImageScaleType.EXACTLY);
        builder2.considerExifParams(true);
        displayOptions = builder2.build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Get singleton
     *
     * @param context - current context
     * @return singleton ImageLoader8
     */
    public static ImageLoader8 getInstance(final Context context) {
        if (null == instance) {
            instance = new ImageLoader8(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static ImageLoader8 getInstance() {
        return instance;
    }

    public final void displayImage(final String uri, final ImageView imageView) {
        // Null options make the engine fall back to the defaultOptions configured in the
        // constructor.
        imageLoader.displayImage(uri, new ImageViewAware(imageView), null, null);
    }

    private void displayAware(final String uri, final ImageAware imageAware,
                              final ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageAware, displayOptions, listener);
    }

    public final void displayImageWithOptions(final String uri, final ImageView imageView) {
        displayAware(uri, new ImageViewAware(imageView), null);
    }

    public final void displayImage(final String uri, final ImageView imageView,
                                   final ImageLoadingListener listener) {
        displayAware(uri, new ImageViewAware(imageView), listener);
    }

}
