/*
 * Extends the Universal Image Loader downloader with a lazily created shared instance and a method
 * that streams an image from its URI straight into a file, reporting success as a boolean instead
 * of throwing.
 */
package com.ellevan.media;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageDownloader8 extends BaseImageDownloader {
    static ImageDownloader8 instance;

    private ImageDownloader8(final Context context) {
        super(context);
    }

    /**
     * The first caller's Context is kept, and contexts passed on later calls are ignored.
     */
    public static ImageDownloader8 getInstance(final Context context) {
        if (null == instance) {
            instance = new ImageDownloader8(context);
        }
        return instance;
    }

    /**
     * Copies all content of the requested image into the given file.
     *
     * @param imageUri Uri of requested image
     * @return true, if the file was successfully copied; false otherwise
     */
    public boolean saveToFile(final String imageUri, final File to) {
        final InputStream response;
        boolean result = false;
        try {
            // If the stream cannot be opened, the method returns false without creating or
            // touching the target file.
            response = getStream(imageUri, null);
        } catch (final Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            try {
                // If the file cannot be opened, the outer catch handles it and the outer finally
                // still closes the input; otherwise the output is closed first, then the input.
                final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to), 32768);
                try {
                    result = IoUtils.copyStream(response, bos, new IoUtils.CopyListener() {
                        @Override
                        public final boolean onBytesCopied(int total, int total2) {
                            // Returning true lets the copy continue, so it stops only at end of
                            // stream or on an error.
                            return true;
                        }
                    });
                } finally {
                    IoUtils.closeSilently(bos);
                }
            } finally {
                IoUtils.closeSilently(response);
            }
        } catch (final Exception e) {
            // On an exception during copying, result is never assigned, so false is returned and
            // the file keeps whatever bytes were already written.
            e.printStackTrace();
        }
        return result;
    }

}
