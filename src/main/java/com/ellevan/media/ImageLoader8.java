package com.ellevan.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ContentImageDecoder;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ellevan.R;

public class ImageLoader8 {
    private static ImageLoader8 instance;
    private DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;

    private ImageLoader8(final Context context) {
        Bitmap.Config bitmapConfig = null;
        try {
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
        if (Build.VERSION.SDK_INT <= 10) {
            considerExifParams = cacheInMemory = false;
        } else {
            considerExifParams = cacheInMemory = true;
        }
        DisplayImageOptions defaultOptions;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.a = new ColorDrawable(android.R.color.transparent);
        builder.b = cacheInMemory;
        builder.c = false;
        builder = builder.a(bitmapConfig);
        builder.d = imageScaleType;
        builder.e = considerExifParams;
        defaultOptions = builder.a();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        int maxThreads = Runtime.getRuntime().availableProcessors();
        if (configBuilder.c != null
                || configBuilder.d != null) {
            L.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.g = maxThreads;
        if (configBuilder.o != null
                || configBuilder.l > 0) {
            L.c("discCache(), discCacheSize() and discCacheFileCount calls overlap each other");
        }
        configBuilder.l = 0;
        configBuilder.m = 100;

        configBuilder.i = true;
        configBuilder.r = new ContentImageDecoder(context);
        configBuilder.s = defaultOptions;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            configBuilder.t = true;
        }

        final ImageLoader engine = ImageLoader.a();
        // Fill every setting left unset with the library defaults
        if (configBuilder.c == null) {
            configBuilder.c = DefaultConfigurationFactory.a(configBuilder.g, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.e = true;
        }
        if (configBuilder.d == null) {
            configBuilder.d = DefaultConfigurationFactory.a(configBuilder.g, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.f = true;
        }
        if (configBuilder.o == null) {
            if (configBuilder.p == null) {
                configBuilder.p = DefaultConfigurationFactory.a();
            }
            configBuilder.o = DefaultConfigurationFactory.a(configBuilder.b, configBuilder.p, configBuilder.l, configBuilder.m);
        }
        if (configBuilder.n == null) {
            configBuilder.n = DefaultConfigurationFactory.a(configBuilder.k);
        }
        if (configBuilder.i) {
            configBuilder.n = new FuzzyKeyMemoryCache<>(configBuilder.n, MemoryCacheUtils.a());
        }
        if (configBuilder.q == null) {
            configBuilder.q = DefaultConfigurationFactory.a(configBuilder.b);
        }
        if (configBuilder.r == null) {
            configBuilder.r = DefaultConfigurationFactory.a(configBuilder.t);
        }
        if (configBuilder.s == null) {
            configBuilder.s = DisplayImageOptions.b();
        }
        engine.a(new ImageLoaderConfiguration(configBuilder, (byte) 0));
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.a = new ColorDrawable(android.R.color.transparent);
        builder2.b = true;
        builder2.c = true;
        builder2 = builder2.a(Bitmap.Config.ARGB_8888);
        builder2.d = ImageScaleType.EXACTLY;
        builder2.e = true;
        displayOptions = builder2.a();
        imageLoader = ImageLoader.a();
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

    public static ImageLoader8 getInstance() {
        return instance;
    }

    public final void displayImage(final String uri, final ImageView imageView) {
        imageLoader.a(uri, new ImageViewAware(imageView), null, null);
    }

    private void displayAware(final String uri, final ImageAware imageAware,
                              final ImageLoadingListener listener) {
        imageLoader.a(uri, imageAware, displayOptions, listener);
    }

    public final void displayImageWithOptions(final String uri, final ImageView imageView) {
        displayAware(uri, new ImageViewAware(imageView), null);
    }

    public final void displayImage(final String uri, final ImageView imageView,
                                   final ImageLoadingListener listener) {
        displayAware(uri, new ImageViewAware(imageView), listener);
    }

}
