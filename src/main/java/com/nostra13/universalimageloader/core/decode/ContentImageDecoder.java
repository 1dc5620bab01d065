package com.nostra13.universalimageloader.core.decode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * The library's decoder, which also takes the rotation of content:// images from the media store's
 * orientation column (the library reads EXIF only from files).
 */
public class ContentImageDecoder extends BaseImageDecoder {
    private final Context context;

    public ContentImageDecoder(Context context) {
        super(false);
        this.context = context;
    }

    @Override
    protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo)
            throws IOException {
        ImageFileInfo info = super.defineImageSizeAndRotation(imageStream, decodingInfo);
        String uri = decodingInfo.getImageUri();
        if (!decodingInfo.shouldConsiderExifParams() || !uri.startsWith("content://")) {
            return info;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        // If the query returns a null cursor or no rows, the base decoder's info is kept, and an
        // opened cursor is always closed.
        if (cursor == null) {
            return info;
        }
        try {
            // The orientation value becomes the rotation, with no horizontal flip.
            return cursor.moveToFirst() ? new ImageFileInfo(info.imageSize, new ExifInfo(cursor.getInt(0), false)) : info;
        } finally {
            cursor.close();
        }
    }
}
